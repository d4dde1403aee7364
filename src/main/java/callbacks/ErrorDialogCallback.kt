package callbacks

import app.dialog.ErrorAlertDialog
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.mobile.MainActivity

/**
 * Error alert callback of a screen; [kind] picks what the screen does once the alert closes.
 */
class ErrorDialogCallback(@JvmField val target: Any, @JvmField val kind: Int) : ErrorAlertDialog.ErrorCallback {

    override fun onError(errorType: ErrorType?) {
        when (kind) {
            // The phone main screen stays as it is; the alert is only logged, as on the TV main
            // activity.
            13 -> EventHub.getInstance().log((target as MainActivity).javaClass.simpleName, "Error Alert received: $errorType")
            else -> throw UnsupportedOperationException("ErrorDialogCallback kind $kind")
        }
    }
}
