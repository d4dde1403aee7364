/*
 * Handles the three buttons of OohBlockingAlert's dialog. The dialog is reached through a Ref that
 * is filled after this listener is built. Try-again and device-info both dismiss the dialog and
 * clear the Ref, while network settings leaves it open.
 */
package app.dialog

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import app.wiring.DispatchRunnable
import com.symerex.client.connect.core.AppManager
import kotlin.jvm.internal.Ref

class OohAlertClickListener(
    @kotlin.jvm.JvmField val oohAlert: Ref.ObjectRef<BaseAlertDialog>,
    @kotlin.jvm.JvmField val owner: OohBlockingAlert,
    @kotlin.jvm.JvmField val refreshToken: (Runnable?) -> Unit,
) : BaseAlertDialog.ButtonClickListener {
    override fun onButtonClick(which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEUTRAL -> {
                (oohAlert.element as OohBlockingAlert.OohBlockingDialog?)?.dialog?.dismiss()
                oohAlert.element = null
                // Retries with the action saved on the alert, which stays null if no non-null
                // action was ever passed.
                refreshToken.invoke(owner.pendingAction)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                AppManager.lifecycle.getCurrentActivity()?.startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 0)
            }
            DialogInterface.BUTTON_POSITIVE -> {
                (oohAlert.element as OohBlockingAlert.OohBlockingDialog?)?.dialog?.dismiss()
                oohAlert.element = null
                val errorDialog = LoginErrorHelper()
                // An empty error code leaves the error code line out of the details.
                errorDialog.showErrorDialog(null, "", DispatchRunnable(3, owner, refreshToken, owner.pendingAction))
            }
        }
    }
}
