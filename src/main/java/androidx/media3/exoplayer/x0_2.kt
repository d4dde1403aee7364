package androidx.media3.exoplayer

import android.app.Activity
import app.dialog.AlertPresenter
import app.dialog.BaseAlertDialog
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginError
import com.symerex.client.connect.core.login.LoginStatus

/**
 * Runnable whose action is picked by b, with up to three captured values in c, d and e. Each
 * branch casts them to its own types, so pairing a b with the wrong values fails with a
 * ClassCastException when the runnable runs.
 */
class x0_2(
    @JvmField val b: Int,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val e: Any?,
) : Runnable {
    override fun run() {
        when (b) {
            // Kinds 0-3 were media3 lambdas R8 merged in (media source, drm, renderer events,
            // PlayerView surface); no call site here builds them.
            4 ->
                (c as LoginController).showHSNLoginFailureAlert(d as LoginError, e as (LoginStatus) -> Unit)
            else -> {
                val alert = c as BaseAlertDialog
                val displayer = d as AlertPresenter
                val activity = e as Activity?
                EventHub.getInstance().log("Alert", "Re-posting alert to main thread: $alert")
                displayer.show(alert, activity)
            }
        }
    }
}
