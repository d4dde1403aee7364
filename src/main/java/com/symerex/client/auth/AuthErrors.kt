/*
 * Converts failed OkHttp or Retrofit responses into `ErrorWrapper` by parsing the error body with
 * Gson. It falls back to an empty `ErrorWrapper` when the call succeeded, the body is missing or
 * empty, or the body is not valid JSON. It also classifies ignorable auth codes and copies an
 * error into the core `ErrorWrapper` type. `AuthErrors` exposes the same extensions as static
 * methods for Java callers.
 */
package com.symerex.client.auth

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.symerex.platform.identity.dto.ErrorWrapper
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response as RetrofitResponse
import com.symerex.platform.core.dto.ErrorWrapper as CoreErrorWrapper

private const val TAG = "Auth"

/**
 * The match is a case-insensitive substring match. For example, `"strmgr409-x"` matches, and so
 * does `"AM-1101"`, because it contains `"AM-110"`.
 */
internal fun ErrorWrapper.isIgnorableAuthError(): Boolean =
    errorCode.contains("STRMGR409", ignoreCase = true) ||
            errorCode.contains("AM-110", ignoreCase = true) ||
            errorCode.contains("STRMGR412", ignoreCase = true)

/**
 * Only code, message and details are copied. Any other field of the core wrapper keeps its
 * default.
 */
internal fun ErrorWrapper.toCoreErrorWrapper(): CoreErrorWrapper = CoreErrorWrapper().also { new ->
    new.errorCode = errorCode
    new.message = message
    new.details = details
}

internal fun Response.fromResponse(): ErrorWrapper = if (!isSuccessful) {
    // `peekBody` copies at most 4096 bytes without consuming the original body. A longer body is
    // parsed only up to that limit.
    parseErrorBody(body = peekBody(byteCount = 4 * 1024))
} else ErrorWrapper()

private fun parseErrorBody(body: ResponseBody): ErrorWrapper {
    val parsed: ErrorWrapper? = try {
        // `use` closes the reader. Gson returns null for empty input, and that case falls to the
        // check below.
        body.charStream().use { reader ->
            GsonBuilder().create().fromJson(reader, ErrorWrapper::class.java)
        }
    } catch (e: JsonParseException) {
        AuthController.log.e(TAG, "exception while parsing response body : $body : $e")
        ErrorWrapper()
    }

    return if (parsed == null) {
        AuthController.log.d(TAG, "empty response body")
        ErrorWrapper()
    } else parsed
}

internal fun HttpException.fromHttpException(): ErrorWrapper {
    // An exception without a Retrofit response gives an empty wrapper.
    val errorWrapper = response()?.fromRetrofitResponse() ?: ErrorWrapper()

    return errorWrapper
}

internal fun RetrofitResponse<*>.fromRetrofitResponse(): ErrorWrapper {
    val errorBody = errorBody()
    // Both checks are needed: success or a missing error body each yield an empty wrapper.
    return if (!isSuccessful && errorBody != null) {
        parseErrorBody(body = errorBody)
    } else ErrorWrapper()
}

/** The error as the MOBI error body, for matching it against the "logout_on_errors" config. */
internal fun ErrorWrapper.responseBody(): CoreErrorWrapper = toCoreErrorWrapper()

/**
 * The error bodies of failed auth calls, parsed as ErrorWrapper (empty when the call did not
 * fail or the body cannot be read).
 */
object AuthErrors {
    @JvmStatic fun fromResponse(response: Response): ErrorWrapper = response.fromResponse()
    @JvmStatic fun fromHttpException(e: HttpException): ErrorWrapper = e.fromHttpException()
    @JvmStatic fun fromRetrofitResponse(response: RetrofitResponse<*>): ErrorWrapper = response.fromRetrofitResponse()
    @JvmStatic fun toCoreErrorWrapper(errorWrapper: ErrorWrapper): CoreErrorWrapper = errorWrapper.toCoreErrorWrapper()
    @JvmStatic fun isIgnorableAuthError(errorWrapper: ErrorWrapper): Boolean = errorWrapper.isIgnorableAuthError()
}
