package com.symerex.client.connect.core.sequencer.task

import rx.functions.Cancellable

/** Cancels the task when its rx1 completable is cancelled */
internal class TaskCanceller(val task: SequencerTask) : Cancellable {
    /**
     * Lets disposing the emitter's subscription stop the running task.
     */
    override fun cancel() {
        task.cancel()
    }
}
