/*
 * Builds a parenthesised error label from a base code plus optional parts. recordError copies the
 * HTTP status, and for MobiErrorException also its error code, into the fields. describe() then
 * appends each field that still differs from its unset marker (-1, or empty). Other exception
 * types leave the fields unchanged.
 */
package app.errors

import com.symerex.client.rest.MobiErrorException
import retrofit2.HttpException
import java.util.Locale

class ErrorCodeBuilder(val code: String) {

    @JvmField var subcode = -1
    var httpCode = -1
    var requestId = -1L
    var errorCode = ""
    var attempt = -1

    fun recordError(error: Throwable) {
        when (error) {
            is HttpException -> httpCode = error.code()
            is MobiErrorException -> {
                httpCode = error.getHttpErrorCode()
                errorCode = error.getErrorCode()
            }
        }
    }

    /**
     * Parts are appended in a fixed order: subcode, HTTP code, attempt, request id, error code.
     * For example, code "E", subcode 7 and httpCode 404 give "(E-007-404)", and requestId 255
     * would add "-0xff".
     */
    fun describe(): String {
        var errorCode = code
        if (subcode != -1) {
            errorCode = errorCode + String.format("-%03d", subcode)
        }
        if (httpCode != -1) {
            errorCode = "$errorCode-$httpCode"
        }
        if (attempt != -1) {
            errorCode = "$errorCode-[$attempt]"
        }
        if (requestId != -1L) {
            errorCode = errorCode + String.format("-0x%x", requestId)
        }
        if (this.errorCode.isNotEmpty()) {
            errorCode = "$errorCode-[${this.errorCode.uppercase(Locale.ROOT)}]"
        }
        // An empty code with nothing else set returns "" without parentheses.
        if (errorCode.isNotEmpty()) {
            errorCode = "(" + errorCode + ")"
        }
        return errorCode
    }

}
