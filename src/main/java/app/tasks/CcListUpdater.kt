package app.tasks

import talsara.TalsaRaController

/**
 * Main-thread step of a merged callback; [kind] selects the behaviour. Only the kinds whose
 * behaviour is known from their call sites are written; any other kind throws.
 */
class CcListUpdater(private val kind: Int, private val target: Any, private val arg: Any) : Runnable {
    override fun run() {
        when (kind) {
            // Thumbnails started loading before any bubble was attached: one with images is attached.
            11 -> (target as TalsaRaController).attachView(true)
            // Fling settle step: follows the scroller while it runs, then the scroll goes idle.
            10 -> {
                val runner = target as app.ui.VerticalScroller.FlingRunner
                val owner = arg as app.ui.VerticalScroller
                if (runner.scroller.computeScrollOffset()) {
                    runner.currentX = runner.scroller.currX
                    owner.hostView.postOnAnimation(this)
                } else {
                    owner.setScrollState(androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE)
                }
            }
            // Playback refused while the player is still initializing (code 8): a toast, not a dialog.
            8 -> com.symerex.client.connect.core.ui.ToastHelper.show(target as android.content.Context,
                com.symerex.client.connect.core.media.MediaAlertHelper.getPlaybackErrorMessage(target as android.content.Context, arg as Throwable))
            // A blackout's overlay (MediaSession's showOverlay) goes over the player's video as its
            // blackout view, which holds back its resume until BlackoutCleanupTask removes it.
            9 -> {
                val player = target as app.player2.BasePlayer
                player.blackoutView = arg as android.view.View
                player.videoHolder.videoView?.addView(arg, -1, -1)
            }
            else -> throw UnsupportedOperationException("CcListUpdater kind $kind")
        }
    }
}
