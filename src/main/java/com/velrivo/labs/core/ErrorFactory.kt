/*
 * Declares how implementations turn a throwable or failure details into Error values, one method
 * per kind.
 */
package com.velrivo.labs.core

interface ErrorFactory {
    fun createErrorFromThrowable(t: Throwable): Error
    fun createApiError(code: Int, message: String?): Error
    fun createBusinessError(code: Int, message: String?): Error
    fun createInvalidResponseError(): Error
    fun createAuthenticationError(): Error
    fun createUnknownError(): Error
}
