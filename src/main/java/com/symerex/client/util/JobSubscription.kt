/*
 * Presents a coroutine Job as an RxJava 1 Subscription, where unsubscribing cancels the job.
 */
package com.symerex.client.util

import kotlinx.coroutines.Job
import rx.Subscription

internal class JobSubscription(private val job: Job) : Subscription {
    override fun isUnsubscribed() = job.isCancelled

    override fun unsubscribe() {
        job.cancel()
    }
}
