/*
 * Runs one of two dispatch actions chosen by kind: kind 2 reports a playback failure to a player's
 * listeners, and every other kind shows a blocking alert when the user is not in home.
 */
package app.wiring

import app.captions.PlaybackListener
import app.connect.component.ConnectComponentImpl
import app.dialog.OohBlockingAlert
import app.playback.tracking.PlaybackStats
import app.player2.BasePlayer
import com.symerex.client.connect.core.AppManager
import java.util.concurrent.CopyOnWriteArraySet
import stream.StreamInfo

class DispatchRunnable(
    val kind: Int,
    val target: Any,
    val payload: Any,
    val extra: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            // Kinds 0 and 1 were Fresco producer lambdas R8 merged in; no call site here builds them.

            2 -> {
                val player = target as BasePlayer
                val streamInfo = payload as StreamInfo
                val mediaInfo = extra as PlaybackStats
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
                // during a callback do not disturb this loop.
                for (listener in player.listeners as CopyOnWriteArraySet<PlaybackListener>) {
                    listener.onFailure(streamInfo, mediaInfo)
                }
            }

            else -> {
                // Any kind other than 2, including 0 and 1, lands in this branch.
                val blockingAlert = target as OohBlockingAlert
                val function = payload as (Runnable?) -> Unit
                val callback = extra as Runnable?
                val session = AppManager.appDependencies as ConnectComponentImpl
                val isUserInHome = session.profileManager.isUserInHome
                // When the user is in home, nothing is shown and callback is never handed to the
                // alert.
                if (!isUserInHome) {
                    blockingAlert.showBlockingAlert(function, callback)
                }
            }
        }
    }
}
