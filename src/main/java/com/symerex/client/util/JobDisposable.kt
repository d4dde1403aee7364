/*
 * Presents a coroutine Job as an RxJava 3 Disposable: disposing cancels the job, and it counts as
 * disposed once the job is cancelled.
 */
package com.symerex.client.util

import kotlinx.coroutines.Job
import io.reactivex.rxjava3.disposables.Disposable

internal class JobDisposable(private val job: Job) : Disposable {

    override fun isDisposed(): Boolean {
        return job.isCancelled
    }

    override fun dispose() {
        job.cancel()
    }
}
