/*
 * Adapts a callback-style task to an rx1 Completable by blocking the subscribing thread on a latch
 * until the task's listener fires.
 */
package com.symerex.client.connect.core.sequencer.task

import com.symerex.client.connect.core.log.EventHub
import rx.CompletableEmitter
import rx.functions.Action1
import platform.AppConfig
import transformers.DefaultTaskTransformer
import java.util.concurrent.CountDownLatch

/**
 * Runs a task for a completable emitter and blocks until the task reports its result.
 */
internal class TaskExecutor(
    private val task: SequencerTask,
    private val factory: DefaultTaskTransformer
) : Action1<Any?> {

    var error: Throwable? = null
    lateinit var latch: CountDownLatch

    override fun call(arg: Any?) {
        val emitter = arg as CompletableEmitter

        // An already completed task completes the emitter at once, without running again or
        // installing a canceller.
        if (task.isCompleted) {
            EventHub.getInstance().info("Sequence", "Task Already Completed: [${task.taskName}]")

            emitter.onCompleted()

            return
        } else {
            emitter.setCancellation(TaskCanceller(task))
        }

        // The latch is created before the listener is set and the task starts, so a result
        // delivered synchronously inside execute still counts down this latch.
        latch = CountDownLatch(1)

        task.setListener(LatchListener(task, this))

        EventHub.getInstance().info("Sequence", "Task Executing... [${task.taskName}]")

        task.execute()

        try {
            // interruptible Blocking await here
            latch.await()

            // error is read only after await, so the listener's write made before countDown is
            // visible here.
            if (error != null) {
                EventHub.getInstance()
                    .debug(
                        "Sequence",
                        "Exception for task: " + task + " exception: " + error
                    )
                // With ignoreTaskErrors set, a failed task is only logged and then reported as
                // completed, so the surrounding sequence carries on.
                if (!AppConfig.settings.ignoreTaskErrors) {
                    emitter.onError(error)

                    return
                }
            }
            emitter.onCompleted()
        } catch (e: InterruptedException) {
            // An interrupt while waiting ends the Completable with that exception; the task itself
            // is not cancelled here.
            emitter.onError(e)
        }
    }
}
