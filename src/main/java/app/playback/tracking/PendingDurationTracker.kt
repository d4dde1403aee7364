/*
 * Closes any pause or seek still open on the current session by adding its elapsed time to the
 * session's duration lists.
 */
package app.playback.tracking

import com.symerex.client.util.TimeUtils

class PendingDurationTracker() {
    var session: PlaybackStats? = null
    @JvmField
    var pauseStartTime = 0L
    @JvmField
    var seekStartTime = 0L
    fun flushPendingDurations() {
        // Without a session nothing is recorded and the start times stay set.
        val session = session ?: return
        // A start time of 0 means none is open. Resetting it to 0 keeps a second flush from adding
        // it again.
        if (this.pauseStartTime > 0L) {
            val pauseDuration = TimeUtils.getElapsedTime() - this.pauseStartTime
            session.pauseDurations.add(pauseDuration)
            this.pauseStartTime = 0L
        }
        if (this.seekStartTime > 0L) {
            val seekEventDuration =
                TimeUtils.getElapsedTime() - this.seekStartTime
            session.seekDurations.add(seekEventDuration)
            this.seekStartTime = 0L
        }
    }
}
