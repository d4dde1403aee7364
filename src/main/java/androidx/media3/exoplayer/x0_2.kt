package androidx.media3.exoplayer

import alerts.Alert
import alerts.AlertDisplayer
import android.app.Activity
import android.util.Pair
import android.view.SurfaceView
import androidx.media3.ui.PlayerView
import com.google.common.collect.ImmutableList
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginError
import renderer.RendererEvents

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
            0 -> {
                val owner = c as y0_2
                val builder = d as ImmutableList.Builder<*>
                val periodId = e as androidx.media3.exoplayer.source.i_2.b_2?
                val list = builder.build()
                owner.c.K(list, periodId)
            }
            1 -> {
                val listener = c as j1_2.a_2
                val pair = d as Pair<*, *>
                val exception = e as Exception?
                listener.`this$0`.h.G1(
                    pair.first as Int,
                    pair.second as androidx.media3.exoplayer.source.i_2.b_2?,
                    exception,
                )
            }
            2 -> {
                val dispatcher = c as RendererEvents.Dispatcher
                val format = d as androidx.media3.common.a_2?
                val evaluation = e as k_2?
                dispatcher.listener.onFormatChanged(format, evaluation)
            }
            3 ->
                PlayerView.e_2.a(
                    c as PlayerView.e_2?,
                    d as SurfaceView?,
                    e as Runnable?,
                )
            4 ->
                LoginController.onLoginError(c as LoginController?, d as LoginError?, e as Function1<*, *>?)
            else -> {
                val alert = c as Alert
                val displayer = d as AlertDisplayer
                val activity = e as Activity?
                EventHub.getInstance().log("Alert", "Re-posting alert to main thread: $alert")
                displayer.display(alert, activity)
            }
        }
    }
}
