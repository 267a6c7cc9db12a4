/*
 * Builds each Error subtype on request for code that works through the ErrorFactory interface. A
 * throwable without a message falls back to its toString, and the invalid-response and unknown
 * errors carry fixed text.
 */
package com.velrivo.labs.core

class DefaultErrorFactory : ErrorFactory {

    override fun createErrorFromThrowable(t: Throwable): Error = Error.UnknownError(t.message ?: t.toString())

    override fun createApiError(code: Int, message: String?): Error = Error.ApiError(code, message)

    override fun createBusinessError(code: Int, message: String?): Error = Error.BusinessError(code, message)

    override fun createInvalidResponseError(): Error = Error.InvalidResponseError("Invalid response")

    override fun createAuthenticationError(): Error = Error.AuthenticationError()

    override fun createUnknownError(): Error = Error.UnknownError("Unknown error")
}
