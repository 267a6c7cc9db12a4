/*
 * Defines the closed set of error kinds; ApiError and BusinessError default their code to 1, and
 * AuthenticationError carries no data.
 */
package com.velrivo.labs.core

sealed class Error {
    data class UnknownError(val message: String) : Error()
    data class ApiError(val code: Int = 1, val message: String? = null) : Error()
    data class BusinessError(val code: Int = 1, val message: String?) : Error()
    data class InvalidResponseError(val message: String) : Error()
    class AuthenticationError : Error()
}
