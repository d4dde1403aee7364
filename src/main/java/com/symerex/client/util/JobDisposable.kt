package com.symerex.client.util

import kotlinx.coroutines.Job
import mi.Disposable

internal class JobDisposable(private val job: Job) : Disposable {

    override fun isDisposed(): Boolean {
        // A job that completed normally does not count as disposed.
        return job.isCancelled
    }

    override fun dispose() {
        job.cancel()
    }
}
