/*
 * Turns playback engine callbacks into state-machine updates for the session, and passes the
 * remaining events to the optional MediaSession listener. Several handlers share the buffering
 * flag and bufferStartTime. onRelease sets both when buffering starts, onComplete reads the flag
 * to capture the initial seek position, and onResume clears it. Each controller() call builds a
 * fresh MediaControllerCompat to read the current PlaybackStateCompat. Exceptions in the playing
 * and buffering-start handlers are logged, not propagated.
 */
package app.session

import android.content.Context
import android.os.SystemClock
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import tracks.AudioTrack
import app.player2.EmptyPlaybackListener
import app.playback.tracking.PlaybackStats
import stream.StreamInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.mediaengine.PlayerState
import com.symerex.talsara.MobiTalsaRaProvider

class PlayerStatusCallback(val context: Context, val session: MediaSession, val listener: MediaSession.MediaSessionListener?) : EmptyPlaybackListener() {
    /**
     * Set by onRelease when buffering starts outside a paused state and cleared by onResume; while
     * it is true, onComplete treats the next playback report as following buffering.
     */
    var buffering = false
    /**
     * elapsedRealtime() in milliseconds at the last buffering start; it is monotonic, so
     * wall-clock changes do not affect it.
     */
    var bufferStartTime: Long = 0

    override fun onComplete() {
        EventHub.getInstance().verbose(TAG, "onPlaying state == {}", session.stateMachine.state)
        try {
            // A PAUSED marker on the session, which SessionCallback can store before a catchup
            // restart, is applied to the player here and then reset to PLAY so it takes effect
            // once; TV devices skip this.
            if (session.playerState === PlayerState.PAUSED && !AppManager.isTv()) {
                session.player!!.pause()
                session.playerState = PlayerState.PLAY
            }

            when (session.stateMachine.state) {
                State.STARTING_PLAYBACK -> {
                    // The engine's media time is recorded as lastSeekTimestamp only when buffering
                    // came first; updateTimeshift may then keep it as the cached timeshift start.
                    if (buffering) {
                        session.lastSeekTimestamp = session.player!!.mediaTime
                        updateTimeshift()
                        EventHub.getInstance().verbose(TAG, "initial playback position {}", session.lastSeekTimestamp)
                    }

                    listener?.onSessionEnded()
                }
                State.PLAYING -> {
                    if (buffering) {
                        val buffer: Long
                        buffer = (SystemClock.elapsedRealtime() - bufferStartTime) / 1000
                    }

                    val playbackStateCompat = controller().playbackState

                    // Resuming from a paused or buffering controller state pushes STATE_PLAYING to
                    // the session; any other controller state is left as it is.
                    if (playbackStateCompat.state == PlaybackStateCompat.STATE_PAUSED || playbackStateCompat.state == PlaybackStateCompat.STATE_BUFFERING) {
                        EventHub.getInstance().verbose(TAG, "onPlaying: player is resuming from pause/buffering state")
                        session.stateMachine.updatePlaybackState(null, null, 0L, PlaybackStateCompat.STATE_PLAYING)
                    }
                }
                else -> {
                }
            }

            // Every state branch reaches this, so the machine ends in PLAYING unless an earlier
            // call throws into the catch below.
            session.stateMachine.setStateInternal(State.PLAYING, true)
        } catch (e: Exception) {
            EventHub.getInstance().error(TAG, "onPlaying(): {}", e.message)
        }
    }

    override fun onBuffering(targetOffset: Long) {
        listener?.onPositionChanged(targetOffset)
    }

    override fun onTracksChanged(audioTracks: List<AudioTrack>, selectedTrack: AudioTrack) {
        listener?.onTracksChanged(audioTracks, selectedTrack)
    }

    override fun onStateChanged(bundle: PlaybackStats?) {
        listener?.onMetadataChanged(bundle)
    }

    override fun onSeek(pos: Int, buffered: Long) {
        listener?.onBufferUpdate(pos, buffered)
    }

    override fun onStop() {
        EventHub.getInstance().verbose(TAG, "onBuffering end")
    }

    override fun onFailure(streamInfo: StreamInfo, mediaInfo2: PlaybackStats) {
        listener?.onCuePoint(streamInfo, mediaInfo2)
    }

    override fun onResume() {
        EventHub.getInstance().verbose(TAG, "onStopped() {}, set mPlayer null if state is not RESTARTING_PLAYBACK", session.stateMachine.state)

        // Cleared first, so a later playback report is not taken as following a buffering phase.
        buffering = false
        val stateMachine = session.stateMachine
        // During RESTARTING_PLAYBACK the player and session data are kept for the restart; in any
        // other state they are dropped, the machine moves to STOPPED and the seek tied to this
        // session token is released.
        if (stateMachine.state != State.RESTARTING_PLAYBACK) {
            session.player = null
            session.session = null
            stateMachine.setState(State.STOPPED)
            MobiTalsaRaProvider.getInstance().releaseSeek(session.getMediaSessionToken())
        }
        // The listener is notified in both cases.
        listener?.onReady()
    }

    override fun onSourceChanged(s1: String, s2: String, l: Long) {
        EventHub.getInstance().verbose(TAG, "onError ({}, 0x{})", s1, java.lang.Long.toHexString(l))

        // The numeric code and both strings go to the state machine's error handling; the log
        // shows the code in hex, e.g. 255 as 0xff.
        session.stateMachine.onPlaybackError(l, s1, s2, true)
    }

    override fun onDrmKey(bytes: ByteArray) {
        listener?.onDataReceived(bytes)
    }

    override fun onPause() {
        EventHub.getInstance().verbose(TAG, "onEndOfMedia()")
        listener?.onEndOfMedia()
    }

    override fun onRelease() {
        try {

            val playbackStateCompat = controller().playbackState
            // A paused controller is not moved to BUFFERING, so the pause is not overwritten and
            // no buffering period is timed.
            if (playbackStateCompat.state != PlaybackStateCompat.STATE_PAUSED) {
                EventHub.getInstance().verbose(TAG, "onBuffering Start")
                bufferStartTime = SystemClock.elapsedRealtime()
                session.stateMachine.updatePlaybackState(null, null, 0L, PlaybackStateCompat.STATE_BUFFERING)
                buffering = true
            }

        } catch (e: Exception) {
            EventHub.getInstance().error(TAG, "onBufferingStart(): {}", e.message)
        }

    }

    override fun onRangeChanged(min: Long, max: Long) {
        listener?.onSeek(min, max)
    }

    override fun onPrepared() {
        EventHub.getInstance().verbose(TAG, "onPaused")
        val stateMachine = session.stateMachine
        if (stateMachine.state == State.PLAYING) {
            // Only PLAYING is reported as paused; in any other state this callback changes
            // nothing.
            stateMachine.updatePlaybackState(null, null, 0L, PlaybackStateCompat.STATE_PAUSED)
        }
    }

    private fun controller(): MediaControllerCompat {
        // A new controller is built on each call, bound to the session token, and reads the state
        // the session last published.
        return MediaControllerCompat(context, session.getMediaSessionToken())
    }

    private fun updateTimeshift() {
        // session.session must be non-null here or the !! throws; the catch in onComplete logs it.
        val settings = session.session
        // only live playback updates the timeshift cache
        if (settings!!.mediaType != MediaConstants.MEDIA_TYPE.LIVE) {
            return
        }
        val channelData = settings.primaryContent!!.channelData
        val timeshiftInfo = session.timeshiftHelper
        val cachedProgram = timeshiftInfo.program
        // A null or different cached program means the channel changed, so the cache takes the new
        // channel with the current lastSeekTimestamp as its start; for the same channel the
        // earlier start is kept.
        if (cachedProgram == null || cachedProgram != channelData) {
            // channel changed
            val initialSeekTime = session.lastSeekTimestamp
            timeshiftInfo.program = channelData
            timeshiftInfo.cachedStartTime = initialSeekTime
        }
    }

    companion object {
        private val TAG = "PlayerStatusCallback"
    }
}
