package com.symerex.client.connect.core.rest.retry

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RetryRuleRegistry
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * Retries the REST calls that have a rule in [RetryRuleRegistry], matched by the end of the URL
 * path; each attempt is a [RetryingCall]. Calls without a rule, or with no auth controller, run
 * once.
 */
class RetryInterceptor(context: AppManager?, private val controller: AuthController?) : Interceptor {
    private val rules = RetryRuleRegistry().rules.values.flatten()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val rule = rules.firstOrNull { request.url.encodedPath.endsWith(it.api) }
        if (rule == null || controller == null) {
            return chain.proceed(request)
        }
        // Type 2 (authentication) rules retry once; type 1 rules allow maxAttempts attempts.
        val attempts = if (rule.retryOption.type == 2) 2 else rule.retryOption.maxAttempts
        return RetryingCall(request, true, chain as RealInterceptorChain, controller).execute(attempts)
    }
}
