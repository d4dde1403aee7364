/*
 * Runs when an alert goes away. It clears the shared showing flag, notifies the caller and, for
 * fatal alerts, sends a close-app intent through LocalBroadcastManager. It then posts the next
 * alert queued on the presenter and unregisters the listeners added for keepScreenOn alerts.
 */
package app.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.AppManager

internal class AlertDismissListener(private val alertModel: BaseAlertDialog,
                                    private val owner: AlertPresenter,
                                    private val activity: Activity) : DialogInterface.OnDismissListener {


    override fun onDismiss(dialogInterface: DialogInterface) {
        PendingAlertState.dialogShowing = false
        // This step and the fatal broadcast below are skipped once AlertPresenter.dismiss has set
        // alertsEnabled to false, so a forced dismiss neither calls the caller's listener nor
        // closes the app.
        if (PendingAlertState.alertsEnabled && alertModel.dismissListener != null) {
            alertModel.dismissListener?.onDismiss(dialogInterface)
        }
        if (alertModel.fatal && PendingAlertState.alertsEnabled) {
            val intent = Intent("com.symerex.mobiconnect.CLOSE_APP")
            val localBroadcaster = LocalBroadcastManager.getInstance(activity)
            localBroadcaster.sendBroadcast(intent)
        }
        // The queued alert goes back through show 250 ms later on the main-thread handler. It is
        // passed with no activity, so show hands it to AlertManager's queue rather than displaying
        // it here.
        if (owner.pendingAlerts.isNotEmpty()) {
            // present the next queued alert
            owner.handler.postDelayed({ owner.pendingAlerts.poll()?.let { owner.show(it, null) } }, 250)
        }
        // Clearing both listener slots keeps them from force-dismissing a later alert.
        PendingAlertState.foregroundListener?.run { AppManager.lifecycle.removeListener(this) }
        PendingAlertState.foregroundListener = null
        PendingAlertState.networkListener?.run { owner.networkManager.removeNetworkChangeListener(this) }
        PendingAlertState.networkListener = null
        alertModel.dialog = null
        activity.applicationContext
    }

}
