package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.log.EventHub

/**
 * Ends the detection started by [task]: a fix or a final failure clears the running flag and
 * completes the task, so a failed detection never holds up the sequence. Without a last known
 * location the checker may fall back to the settings check and live updates.
 */
class LocationCheckCallback(
    private val checker: LocationChecker,
    private val task: LocationDetectionTask
) : LocationChecker.LocationCallback {

    override fun isFallbackAllowed(): Boolean = true

    override fun onSuccess() {
        LocationDetectionManager.refreshRunning = false
        task.taskComplete()
    }

    override fun onFailure(isFinalFailure: Boolean) {
        if (isFinalFailure) {
            EventHub.getInstance().debug("LocationCheck", "User location detection failed")
            LocationDetectionManager.refreshRunning = false
            task.taskComplete()
        }
    }
}
