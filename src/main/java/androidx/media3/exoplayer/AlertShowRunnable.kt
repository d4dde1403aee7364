package androidx.media3.exoplayer

import android.app.Activity
import app.dialog.AlertPresenter
import app.dialog.BaseAlertDialog
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginError
import com.symerex.client.connect.core.login.LoginStatus

/**
 * Runnable whose action is picked by kind, with up to three captured values in first, second and
 * third. Each branch casts them to its own types, so pairing a kind with the wrong values fails with a
 * ClassCastException when the runnable runs.
 */
class AlertShowRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            // Kinds 0-3 were media3 lambdas R8 merged in (media source, drm, renderer events,
            // PlayerView surface); no call site here builds them.
            4 ->
                (first as LoginController).showHSNLoginFailureAlert(second as LoginError, third as (LoginStatus) -> Unit)
            else -> {
                val alert = first as BaseAlertDialog
                val displayer = second as AlertPresenter
                val activity = third as Activity?
                EventHub.getInstance().log("Alert", "Re-posting alert to main thread: $alert")
                displayer.show(alert, activity)
            }
        }
    }
}
