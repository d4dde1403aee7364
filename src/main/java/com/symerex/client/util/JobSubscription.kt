package com.symerex.client.util

import kotlinx.coroutines.Job
import sk.Subscription2

internal class JobSubscription(private val job: Job) : Subscription2 {
    /**
     * Reports unsubscribed only once the job is cancelled, not after normal completion.
     */
    override fun isUnsubscribed() = job.isCancelled

    override fun unsubscribe() {
        job.cancel()
    }
}
