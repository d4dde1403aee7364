/*
 * Runs a subclass's suspending doWork on a coroutine in the default dispatcher and reports the
 * outcome through the task callbacks. execute stores the launched job so that cancel can stop it;
 * before execute, cancel does nothing. The completion handler sends a normal finish to
 * taskComplete and any failure other than cancellation to taskError.
 */
package com.symerex.client.connect.core.sequencer.task

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope

abstract class SuspendingCoreTask protected constructor(context: Context?) : SequencerTask(context) {
    private var job: Job? = null
    protected abstract suspend fun doWork()

    override fun cancel() {
        job?.cancel(null)
    }

    override fun execute() {
        job = GlobalScope.launch(Dispatchers.Default) {
            doWork()
        }.apply {
            invokeOnCompletion { cause ->
                if (cause != null) {
                    // A cancelled job is neither an error nor a completion
                    if (cause !is CancellationException) {
                        taskError(cause)
                    }
                } else {
                    taskComplete()
                }
            }
        }
    }
}
