package com.symerex.client.rest

import com.symerex.client.rest.diagcodes.DiagnosticCodeProvider
import retrofit2.HttpException
import java.io.IOException

object RestUtil {
    /** The diagnostic code of the failed REST call, from the error or its causes; null if none. */
    @JvmStatic
    fun diagnosticCode(error: Throwable?): Int? {
        var t = error
        while (t != null) {
            if (t is DiagnosticCodeProvider) t.diagnosticCode?.let { return it }
            if (t.cause === t) break
            t = t.cause
        }
        return null
    }

    /** True for network failures and for HTTP 5xx answers. */
    @JvmStatic
    fun isNetworkOrServerError(error: Throwable?): Boolean = when (error) {
        is HttpException -> error.code() >= 500
        is IOException -> true
        else -> false
    }
}
