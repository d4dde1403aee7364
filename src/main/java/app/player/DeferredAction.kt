/*
 * Runs one of two deferred actions chosen by kind: for 0 it reports an error on a LivePlayer
 * target, and for any other value it shows a toast on a Context target.
 */
package app.player

import android.content.Context
import app.player2.BasePlayer
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ui.ToastHelper

class DeferredAction(val target: Any, val message: String?, val duration: Long, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            // Kind 0 with a target that is not a LivePlayer fails here with ClassCastException.
            val player: BasePlayer = target as LivePlayer
            player.onInternalError(duration, message)
            EventHub.getInstance().mediaErrorInfo.update(player.mediaParams, player.mediaStats)
            player.dispatchMediaEvent(message, null, duration)
        } else {
            ToastHelper.showToast(target as Context, message, duration)
        }
    }
}
