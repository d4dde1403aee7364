package player

import app.player2.BasePlayer
import com.symerex.client.connect.core.AppManager
import io.reactivex.rxjava3.functions.Action

/**
 * Delayed step on [player]: kind 1 ends the external display block once the presentation
 * display has been gone for the delay, so the player may be started again.
 */
class BasePlayerAction(val player: BasePlayer, val kind: Int) : Action {
    override fun run() {
        when (kind) {
            1 -> {
                AppManager.setExternalDisplayBlocked(false)
                player.terminated = false
            }
            else -> throw UnsupportedOperationException("BasePlayerAction kind $kind")
        }
    }
}
