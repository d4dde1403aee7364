package androidx.media3.exoplayer

import app.dialog.BaseAlertDialog
import com.symerex.client.connect.core.location.LocationChecker

/**
 * Close handler of an alert; [selector] picks which use of the captured [target] it is.
 */
class CloseAction(val target: Any?, val selector: Int) : BaseAlertDialog.DismissListener {
    override fun onDismiss() {
        when (selector) {
            // The location error was closed without a retry: the location check ends as a final
            // failure.
            15 -> {
                val checker = target as LocationChecker
                checker.clearLocationSubscriptions()
                checker.callback?.onFailure(true)
            }
            else -> throw IllegalStateException("CloseAction dismiss $selector")
        }
    }
}
