/*
 * Runs one OkHttp request through the interceptor chain and retries it up to a given number of
 * attempts. execute drives attemptCall, which stamps the retry count header, proceeds and asks
 * shouldRetry whether the response is retryable; an IOException always counts as retryable.
 * retryCount is never reset, so the header keeps counting if execute runs again.
 */
package com.symerex.client.connect.core.rest.retry

import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthErrors
import com.symerex.client.connect.core.log.EventHub
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import java.io.IOException
import java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT

class RetryingCall(
    private val request: Request,
    private val retryEnabled: Boolean,
    private val chain: RealInterceptorChain,
    private val retryPolicy: AuthController
) : RetryOptionInterceptor.RetryBase() {

    private var response: Response? = null
    private var lastException: IOException? = null
    private var retryCount = 0
    /**
     * Returns true when the attempt is final; on IOException, response keeps its earlier value,
     * which execute has already cleared.
     */
    fun attemptCall(): Boolean {
        var willRetry: Boolean
        try {
            val request = this.request.addCountHeader()
            response = chain.proceed(request)
            willRetry = shouldRetry(response!!)
        } catch (ioException: IOException) {
            lastException = ioException
            willRetry = true
        }
        if (willRetry) {
            EventHub.getInstance().warn(
                "RetryOptionInterceptor",
                "need to retry call \"" + chain.request().url + "\" - due to response code: " + response?.code
            )
        }
        return !willRetry
    }

    private fun Request.addCountHeader(): Request {
        if (!retryEnabled) {
            return this
        }
        // The old header is removed first, so each attempt carries exactly one count: 0 on the
        // first, 1 on the second, and so on.
        val newHeaders = headers.newBuilder().apply {
            removeAll("x-symerex-client-retry-count")
            add("x-symerex-client-retry-count", "${retryCount}")
        }

        return newBuilder()
            .headers(newHeaders.build())
            .build().also {
                retryCount += 1
            }
    }

    private fun shouldRetry(response: Response): Boolean {
        val retryableStatusCodes = setOf(
            HTTP_CLIENT_TIMEOUT
        )

        // 408 is always retried, whatever the request.
        if (response.code in retryableStatusCodes) {
            return true
        }

        if (response.code >= 500) {
            // Without an Authorization header, a 5xx retries only for the two autologin token
            // paths, and a token refresh is final when the error code is IDM4013.
            if (request.header("Authorization") == null && request.header("authorization") == null) {
                return when {
                    request.url.toString().contains("/autologin/refresh/tokens.json") -> {
                        val source = AuthErrors.fromResponse(response)
                        !source.errorCode.equals("IDM4013")
                    }
                    request.url.toString().contains("/autologin/tokens.json") -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            val error = AuthErrors.fromResponse(response)
            // With authorization, a 5xx retries when the config does not mark the error
            // non-retryable, or when it is the IDM5003 profile message, unless the error is
            // ignorable.
            val shouldRetry = !retryPolicy.config.isNonRetryableError(error)
                    || (error.errorCode.equals("IDM5003", ignoreCase = true) && error.errorMessage.equals(
                "Exception in getting a valid mobi profile by email from Account Management",
                ignoreCase = true
            ))

            return shouldRetry && !AuthErrors.isIgnorableAuthError(error)
        }

        // Any other status, such as 404, is final.
        return false
    }

    /**
     * Attempts the call until an attempt is final or [attempts] have been made. A response that is
     * retried is closed first; the result is the last response, or the last attempt's IOException.
     */
    fun execute(attempts: Int): Response {
        // With attempts 3, two retryable failures raise made to 3, and the third outcome is
        // returned even if it is retryable; attempts of 1 or less allow one attempt.
        var made = 1
        while (!attemptCall() && made < attempts) {
            response?.close()
            response = null
            lastException = null
            made++
        }
        return response ?: throw lastException!!
    }
}
