package com.symerex.client.connect.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.symerex.client.connect.core.log.EventHub

/**
 * This class contains common functionality shared between various activity instances in this app.
 */
class CoreActivityDelegate(val coreActivity: ActivityEventHandler) {

    val logTag: String = CoreActivityDelegate::class.java.simpleName
    var dialogManager: AlertSubscriber? = null
    val activity: Activity

    @JvmField
    val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each received broadcast is forwarded to the activity with its action, which may be
            // null.
            EventHub.getInstance().debug(logTag, "Received Intent: " + intent.action)
            coreActivity.onRefreshAction(intent.action)
        }
    }

    init {
        // coreActivity must also be an Activity, or construction fails here.
        activity = coreActivity as Activity
        Handler(activity.mainLooper)
    }

    /**
     * Handles the results forwarded from the activity's onActivityResult.
     * @param requestCode - The requestCode passed in the onActivityResult.
     * @param resultCode - The resultCode passed in onActivityResult.
     * @param data - Intent passed in onActivityResult.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val itn: Intent
        when (requestCode) {
            // The location-settings result code is rebroadcast locally, keyed by its action name,
            // for listeners to read.
            30586 -> {
                EventHub.getInstance().debug(logTag, "Location Settings Request result code:" + resultCode)
                itn = Intent("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE")
                itn.putExtra("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE", resultCode)
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(itn)
                return
            }
            // Only the event is rebroadcast for this request; the result code and data are only
            // logged.
            9000 -> {
                EventHub.getInstance().debug(logTag, "GooglePlayServices result code:" + resultCode + " intent:" + data)
                itn = Intent("com.symerex.mobiconnect.PLAY_SERVICES_STATUS_UPDATE")
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(itn)
                return
            }
        }
    }
}
