/*
 * Hooks a ForceLoginMonitor listener into the login controller once during startup and reports
 * completion straight away; the task counts as done when anonymous mode is allowed.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.sequencer.task.SequencerTask

class FeatureFlagListenerTask : SequencerTask(null) {

    override fun execute() {
        // The static listener field stops a second listener from being registered if the task runs
        // again.
        if (ForceLoginMonitor.forceLoginListener == null) {
            val forceLoginListener = ForceLoginMonitor.ForceLoginListener()

            AppManager.component.loginController.registerListener(forceLoginListener)
            ForceLoginMonitor.forceLoginListener = forceLoginListener
        }

        taskComplete()
    }

    override fun isCompleted() =
        FeatureFlags.allowAnonymousMode || ForceLoginMonitor.forceLoginListener != null
}
