/*
 * Shows a blocking alert with try-again, device-info and network-settings buttons, and builds it
 * only while shown is false. It clears queued alerts first and wires OohAlertClickListener through
 * a Ref to the dialog it creates. It keeps the latest non-null action for retry.
 */
package app.dialog

import app.listeners.ShowActionHandler
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.RecordingDismissListener
import kotlin.jvm.internal.Ref

class OohBlockingAlert {
    @kotlin.jvm.JvmField
    var shown = false
    @kotlin.jvm.JvmField
    var pendingAction: Runnable? = null

    fun showBlockingAlert(
        refreshToken: (Runnable?) -> Unit,
        action: Runnable?,
    ) {
        // A null action keeps the earlier one, so later calls without an action still retry the
        // last request.
        if (action != null) {
            pendingAction = action
        }
        // Empty when the listener is built and filled just before show, so button clicks can reach
        // the dialog created after the listener.
        val oohAlert = Ref.ObjectRef<BaseAlertDialog>()
        // This class never sets shown. DismissActionHandler kind 0 sets it back to false.
        if (!shown) {
            BaseAlertDialog.sharedPresenter.pendingAlerts.clear()
            BaseAlertDialog.clearPending()
            val builder = SimpleAlertDialog.SimpleAlertBuilder()
            builder.titleId = R.string.enhanced_ooh_blocking_alert_title
            builder.messageId = R.string.enhanced_ooh_blocking_alert_message
            builder.positiveButtonTextId = R.string.device_info_label
            builder.neutralButtonTextId = R.string.try_again
            builder.negativeButtonTextId = R.string.network_settings
            builder.themeId = -3
            builder.buttonListener = OohAlertClickListener(oohAlert, this, refreshToken)
            builder.showListener = ShowActionHandler(this, 9)
            builder.dismissListener = RecordingDismissListener(this, 1)
            builder.withoutCancel()
            builder.hideTitle = false
            val alert: BaseAlertDialog = OohBlockingDialog(builder)
            oohAlert.element = alert
            alert.show(null)
        }
    }

    inner class OohBlockingDialog(builder: SimpleAlertDialog.SimpleAlertBuilder) : BaseAlertDialog(builder) {
        override fun isRetained(): Boolean = false
    }
}
