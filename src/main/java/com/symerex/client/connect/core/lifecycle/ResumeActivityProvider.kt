package com.symerex.client.connect.core.lifecycle

import android.app.Activity

/**
 * Supplies [OnResumeTaskHandler] with the activity returned by [AppLifecycle.currentActivity].
 */
internal class ResumeActivityProvider(private val lifecycle: AppLifecycle) : Function0<Activity?> {
    /**
     * May return null when no activity is current, so callers must handle a missing activity.
     */
    override fun invoke() = lifecycle.currentActivity()
}
