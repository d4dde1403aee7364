/*
 * Releases the executor's latch when a task finishes; on error it stores the throwable first, so
 * the thread woken by countDown reads it.
 */
package com.symerex.client.connect.core.sequencer.task

internal class LatchListener(
    private val task: SequencerTask,
    private val executor: TaskExecutor
) : BaseSequencerTask.Listener {
    override fun onCompleted() {
        executor.latch.countDown()
    }

    override fun onError(ex: Throwable) {
        executor.error = ex
        executor.latch.countDown()
    }
}
