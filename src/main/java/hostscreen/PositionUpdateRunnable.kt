package hostscreen

import app.details.DetailsActivity

/**
 * Shows the position playback stopped at, in seconds of [duration], on the details screen that
 * hosted the player.
 */
class PositionUpdateRunnable(val hostScreen: DetailsActivity, val position: Long, val duration: Long) : Runnable {
    override fun run() {
        hostScreen.updateProgress(position.toInt(), duration.toInt())
    }
}
