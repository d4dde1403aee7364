/*
 * Holds one listener for the whole process that sends the user back to login once they log out. On
 * logout the listener unregisters the stored instance from the login controller and clears the
 * companion field. It then triggers the activity resume path to restart the activity, so no
 * anonymous session goes on.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.LoginListenerHelper
import app.connect.component.ConnectComponentImpl

class ForceLoginMonitor {

    class ForceLoginListener : LoginListener {
        override fun onLoggedIn() {
            // Each completed login re-attaches this listener through LoginListenerHelper.
            LoginListenerHelper.attachListener(this)
        }

        override fun onLoggedOut() {
            EventHub.getInstance().debug("ForceLoginMonitor", "onLoggedOut() START")
            EventHub.getInstance().info("ForceLoginMonitor", "anonymous mode not allowed, restarting app to force login")

            // remove any listener
            forceLoginListener?.apply {
                (AppManager.component as ConnectComponentImpl).loginController.unregisterListener(this)
                forceLoginListener = null
            }

            // force restart activity
            AppManager.lifecycle.triggerActivityOnResume()

            EventHub.getInstance().debug("ForceLoginMonitor", "onLoggedOut() END")
        }
    }

    companion object {
        @JvmField
        var forceLoginListener: ForceLoginListener? = null
    }
}
