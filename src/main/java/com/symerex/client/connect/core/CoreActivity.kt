/*
 * Base activity that shows alerts while in the foreground and forwards permission and activity
 * results. onCreate builds a CoreActivityDelegate and registers its refresh receiver on the
 * app-local broadcast bus; onDestroy unregisters it and clears pending alerts. onResume subscribes
 * a fresh AlertSubscriber to AlertManager, which calls back into onAlert, and onPause drops it, so
 * alerts are delivered only between resume and pause.
 */
package com.symerex.client.connect.core

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.PermissionManager
import app.dialog.AlertManager
import app.dialog.BaseAlertDialog
import app.dialog.ErrorAlertDialog

/**
 * Base activity implementation that handles Alerts.
 */
abstract class CoreActivity : FragmentActivity(), ActivityEventHandler {

    val tag: String = CoreActivity::class.java.simpleName

    /**
     * Set in onCreate; every other lifecycle override here reads it, so none may run before
     * onCreate.
     */
    lateinit var activityDelegate: CoreActivityDelegate
    /**
     * Passed to ErrorAlertDialog.handleError in onAlert.
     */
    val alertCallback = androidx.media3.exoplayer.x_2(this, 13)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val delegate = CoreActivityDelegate(this)
        activityDelegate = delegate
        val intentFilter = IntentFilter().apply {
            addAction("com.symerex.vending.SUBSCRIPTION_CHANGED")
            addAction("com.symerex.mobiconnect.REFRESH_UI")
        }
        // Listens for SUBSCRIPTION_CHANGED and REFRESH_UI; DispatchRunnable id 0 sends the first
        // of these.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(delegate.activity).registerReceiver(delegate.refreshReceiver, intentFilter)
    }

    final override fun onRefreshAction(action: String) {}

    public final override fun onDestroy() {
        val delegate = activityDelegate
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(delegate.activity).unregisterReceiver(delegate.refreshReceiver)
        } catch (e: IllegalArgumentException) {
            EventHub.getInstance().debug(delegate.logTag, "RefreshReceiver is already unregistered")
        }
        BaseAlertDialog.clearPending()
        super.onDestroy()
    }

    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val delegate = activityDelegate
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, delegate.activity)
    }

    public final override fun onResume() {
        super.onResume()
        val delegate = activityDelegate
        // The old subscriber is unsubscribed first, so at most one AlertSubscriber from this
        // activity stays attached to AlertManager.
        delegate.dialogManager?.unsubscribe()
        delegate.dialogManager = null
        delegate.dialogManager = AlertSubscriber(delegate)
        AlertManager.getInstance().subscribe(delegate.dialogManager)
        delegate.coreActivity.logScreenView()
    }

    public final override fun onPause() {
        super.onPause()
        val delegate = activityDelegate
        // Dropping the subscriber on pause stops alerts from being shown while the activity is not
        // in the foreground.
        delegate.dialogManager?.unsubscribe()
        delegate.dialogManager = null
    }

    override fun onAlert(alert: BaseAlertDialog) {
        // Error alerts go through handleError with this activity and the callback; all other
        // alerts are shown directly.
        if (alert is ErrorAlertDialog) {
            alert.handleError(this, alertCallback)
        } else {
            alert.show(this)
        }
    }

    public final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded to the delegate after the framework's own handling.
        activityDelegate.handleActivityResult(requestCode, resultCode, data)
    }

    final override fun logScreenView() {

    }
}
