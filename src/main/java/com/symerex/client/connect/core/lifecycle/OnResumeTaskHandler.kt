/*
 * Collects runnables from any thread in a concurrent queue and later drains them on whichever
 * thread calls runPendingTasks.
 */
package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.symerex.client.connect.core.log.EventHub
import java.util.concurrent.ConcurrentLinkedQueue

class OnResumeTaskHandler(val activityProvider: Function0<Activity?>) {
    val pendingTasks = ConcurrentLinkedQueue<Runnable>()
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs and removes all queued tasks on the calling thread.
     */
    fun runPendingTasks() {
        EventHub.getInstance().debug("OnResumeTaskHandler", "Execute Pending onResume Tasks")
        while (!pendingTasks.isEmpty()) {
            // poll can return null if another thread empties the queue after the isEmpty check;
            // tasks added while draining also run in this loop.
            val operation = pendingTasks.poll()
            operation?.run()
        }
    }
}
