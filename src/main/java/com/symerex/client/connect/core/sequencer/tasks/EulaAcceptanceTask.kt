/*
 * Startup step for licence acceptance. isCompleted reads the active profile and a shared
 * preference, while execute writes acceptance to the admin profile and completes whether or not
 * that update succeeds.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.util.DeviceUtils

class EulaAcceptanceTask(val profileManager: ProfileManager,
                         val sharedPrefsManager: AppPreferences,
                         context: Context) : SequencerTask(context) {

    override fun isCompleted(): Boolean {
        var acceptedEula = false

        val activeProfile = profileManager.activeProfile
        activeProfile?.eula_accepted?.let {
            // toBoolean is true only for "true" in any letter case, so a stored value such as
            // "yes" counts as not accepted.
            acceptedEula = it.toBoolean()
        }

        // Either source is enough; this task reads the preference but never writes it.
        return acceptedEula || sharedPrefsManager.prefs.getBoolean("EULA_ACCEPTED", false)
    }

    override fun execute() {
        val adminProfile = profileManager.adminProfile
        if (adminProfile != null) {
            // The flag is set on the admin profile, not on the active profile that isCompleted
            // checks.
            adminProfile.eula_accepted = "true"
            profileManager.updateProfile(adminProfile).subscribe({
                taskComplete()
            }, {
                EventHub.getInstance().error("Startup Sequence", "Failed to update EULA status: $it")
                EventHub.getInstance().error("Startup Sequence", DeviceUtils.getStackTrace(it))
                // A failed update is logged and still completes the task, so this step does not
                // hold up startup.
                taskComplete()
            })
        } else {
           taskComplete()
        }
    }
}
