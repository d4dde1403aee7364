/*
 * Carries a login failure's user-facing message together with the server's error text, code and
 * HTTP status, and can turn itself back into a MobiErrorException. Instances come either from the
 * secondary constructor, which gives empty text and code with status -1, or from create, which
 * copies fields from an AuthenticationException. showDiagnosticCode changes this instance and
 * returns it for chaining.
 */
package com.symerex.client.connect.core.login

import com.symerex.client.auth.AuthErrors
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.rest.MobiErrorException
import com.symerex.platform.identity.dto.ErrorWrapper

data class LoginError(
    val message: String,
    val errorMessage: String,
    val code: String,
    val httpCode: Int,
    var shouldShowDiagnosticCode: Boolean = false,
    var exception: Exception? = null
) {

    constructor(message: String, exception: Exception) : this(
        message,
        "",
        "",
        -1,
        exception = exception
    )

    fun showDiagnosticCode(): LoginError {
        shouldShowDiagnosticCode = true
        return this
    }

    companion object {

        @JvmStatic
        fun create(
            message: String,
            exception: AuthenticationException
        ): LoginError {
            // A null error message or code from the exception becomes an empty string, so the
            // non-null fields always hold a value.
            return LoginError(
                message,
                exception.errorMessage ?: "",
                exception.errorCode ?: "",
                exception.httpCode,
                exception = exception
            )
        }

        @JvmStatic
        fun LoginError.toMobiErrorException() : MobiErrorException {

            val MobiWrapper = ErrorWrapper()
            MobiWrapper.setCode(code)
            MobiWrapper.setMessage(errorMessage)
            val coreWrapper = AuthErrors.toCoreErrorWrapper(MobiWrapper)
            return MobiErrorException(coreWrapper, null).httpErrorCode(httpCode)


        }
    }
}
