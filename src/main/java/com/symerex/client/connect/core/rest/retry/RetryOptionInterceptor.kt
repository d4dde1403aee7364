package com.symerex.client.connect.core.rest.retry

import rx.subjects.PublishSubject

/**
 * Retries of REST calls. A blocking retry publishes how long the user has to wait on
 * [retryWaitEvents]; RetryOptionUIHandler shows it as a toast while the app is started.
 */
class RetryOptionInterceptor {
    /** Base of one call's retry attempts (RetryingCall). */
    abstract class RetryBase

    companion object {
        @JvmField
        val retryWaitEvents: PublishSubject<Long> = PublishSubject.create()
    }
}
