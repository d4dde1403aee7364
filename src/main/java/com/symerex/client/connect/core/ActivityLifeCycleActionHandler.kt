/*
 * Runs each queued Action0 once, in the order it was added, when the observed lifecycle reaches
 * ON_RESUME, and then empties the queue. ON_DESTROY empties the queue without running anything.
 */
package com.symerex.client.connect.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.ArrayList

/**
 * A lifecycle observer which allow queuing actions that should be executed when an activity resumes.
 */
class ActivityLifeCycleActionHandler(@JvmField val lifecycle: Lifecycle) : LifecycleEventObserver {

    /**
     * Callers append actions here; this class only runs and clears them.
     */
    @JvmField
    val pendingActions = ArrayList<rx.functions.Action0>()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        when (event) {
            Lifecycle.Event.ON_RESUME -> synchronized(this) {
                pendingActions.forEach { it.call() }
                pendingActions.clear()
            }
            Lifecycle.Event.ON_DESTROY -> pendingActions.clear()
            else -> {}
        }
    }

}
