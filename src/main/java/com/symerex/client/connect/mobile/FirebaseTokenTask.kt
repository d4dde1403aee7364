/*
 * Logs at debug level whether a Firebase device registration token is present, never its value.
 * Nothing runs unless at least one FirebaseApp exists for the app context, so the lookup is
 * skipped before Firebase is set up.
 */
package com.symerex.client.connect.mobile

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks.BaseTask
import com.symerex.client.connect.core.log.EventHub

class FirebaseTokenTask : BaseTask() {
    override fun perform() {
        val appContext = AppManager.appContext
        if (FirebaseApp.getApps(appContext).isNotEmpty()) {
            val eventHub = EventHub.getInstance()
            // The token can be null before registration completes, and the log then reads null.
            val token: String? = FirebaseInstanceId.getInstance().token
            // The token itself is a credential and is kept out of the log.
            eventHub.debug("AppManager", "Firebase device registration token: " + (if (token == null) "null" else "<redacted>"))
        }
    }
}
