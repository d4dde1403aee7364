/*
 * Turns the player's position and the session's `State` into `PlaybackStateCompat` updates on the
 * media session. `setState` or `setStateInternal` change `state` on the main thread, then
 * `updateMediaSession` resets the seek timestamp and may publish. Publishing goes through
 * `sendPlaybackState` or the error path into `updatePlaybackState`. That method derives the
 * position and allowed actions, packs the extras and sets the session active or inactive. Errors
 * are logged, published as `STATE_ERROR`, and then the state drops to STOPPED without a second
 * publish.
 */
package app.session

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.crashlytics.Crashlytics

/**
 * Maintains state for a given MediaSession, and updates it.
 */
class SessionStateManager(@JvmField val session: MediaSession) {

    /**
     * Only `setStateInternal` should change this. Both the LOADING extra and the action set in
     * `updatePlaybackState` are read from it.
     */
    @JvmField
    var state = State.STOPPED

    /** Cleared when a new playback check starts; a seek in progress sets it. */
    @JvmField
    var seeking = false

    /**
     * `state` starts as STOPPED, so construction resets `lastSeekTimestamp` to -1 and publishes
     * `STATE_STOPPED` at once.
     */
    init {
        // setup the intial state
        updateMediaSession(true)
    }

    /**
     * Returns the position in ms, or -1 when the player is playing a URL other than the session's
     * primary content. Live and recording positions are relative to the program or recording
     * start, and other media use the raw player time.
     */
    fun getPlaybackPositionMs(): Long {
        val player = session.player
        val playerUrl = player?.mediaUrl
        if (playerUrl != session.session?.primaryContent?.contentId) {
            return -1
        }

        when (session.session?.mediaType) {
            MediaConstants.MEDIA_TYPE.LIVE -> {
                val programData = session.session?.getProgramData()
                if (programData != null && player != null) {
                    // Start times and player media time are in seconds here. For example, start
                    // 1000 and media time 1030 give 30000 ms. A player time before the start is
                    // clamped to 0.
                    val startTime = programData.start_time * 1000L
                    val playerTime = player.getMediaTime() * 1000L
                    val result = Math.max(0, playerTime - startTime)
                    EventHub.instance.verbose(TAG, "player time ${playerTime}ms program start time " +
                            "${startTime}ms media session time ${result}ms")
                    return result
                }
            }
            MediaConstants.MEDIA_TYPE.RECORDING -> {
                val recording = session.session?.getRecording()
                if (recording != null && player != null) {
                    val startTime = recording.recording_start_time * 1000L
                    val playerTime = player.getMediaTime() * 1000L
                    val result = Math.max(0, playerTime - startTime)
                    EventHub.instance.verbose(TAG, "player time ${playerTime}ms recording start " +
                            "time ${startTime}ms media session time ${result}ms")
                    return result
                }
            }
            else -> return player?.getMediaTime()?.times(1000) ?: -1
        }
        // Reached when live or recording data or the player is missing.
        return -1
    }

    /**
     * Returns whether the current media can seek.
     */
    fun isSeekable(): Boolean {
        // Both must hold: a null configuration or a null inner session yields false.
        return session.playbackConfiguration?.subtitlesEnabled == true &&
                session.session?.isSeekable() ?: false
    }

    /**
     * Updates session media playback state to reflect current media session state (playing vs.
     * paused etc.).
     *
     * @param errorCode An error code or success(0).
     * @param diagnosticCode optional diagnostic code that can be shown to the user (such as a media
     * server error code).
     */
    fun updatePlaybackState(
            message: String?,
            diagnosticCode: String?,
            errorCode: Long,
            playbackState: Int): Long {
        // These defaults stand when `session.session` is null: position -1 and only PLAY_FROM_URI.
        var playbackTime = -1L
        var actions = PlaybackStateCompat.ACTION_PLAY_FROM_URI
        session.session?.let { mediaSession ->
            val blackoutChecker = session.blackoutController

            // During a blackout a paused position is measured from the program start.
            playbackTime = if (blackoutChecker?.blackoutActive == true &&
                    playbackState == PlaybackStateCompat.STATE_PAUSED &&
                    mediaSession.getProgramData() != null) {
                // This is the blackout-and-paused branch. The live start minus the program start
                // is taken in seconds. For example, 5000 - 4700 = 300, which is reported as 300000
                // ms.
                val startTime = mediaSession.getProgramData()!!.start_time
                (MediaAlertHelper.getLiveStartPosition(session) - startTime) * 1000L
            } else {
                getPlaybackPositionMs()
            }
            // A STOPPED state offers only PLAY_FROM_URI, whatever the media type.
            if (state != State.STOPPED) {
                // Update available actions according to playback state and content type.
                var isReplayOrLive = when (mediaSession.mediaType) {
                    // Live content allows pausing only for catch-up, start-over or a
                    // timeshift-enabled channel.
                    MediaConstants.MEDIA_TYPE.LIVE -> mediaSession.isCatchupOrStartOver() ||
                            mediaSession.primaryContent?.channelData?.timeshiftEnabled ?: false
                    MediaConstants.MEDIA_TYPE.RECORDING -> true
                    MediaConstants.MEDIA_TYPE.VOD -> true
                    else -> false
                }
                actions =
                        if (isReplayOrLive)
                            PlaybackStateCompat.ACTION_PLAY_FROM_URI or
                                    PlaybackStateCompat.ACTION_PLAY_PAUSE or
                                    PlaybackStateCompat.ACTION_PAUSE or
                                    PlaybackStateCompat.ACTION_STOP
                        else
                            PlaybackStateCompat.ACTION_PLAY_FROM_URI or
                                    PlaybackStateCompat.ACTION_STOP
                // SEEK_TO is added on top of either action set, but only when `isSeekable` holds.
                if (isSeekable()) {
                    actions = actions or PlaybackStateCompat.ACTION_SEEK_TO
                }
            } else {
                actions = PlaybackStateCompat.ACTION_PLAY_FROM_URI
            }
        }

        EventHub.instance.verbose(TAG,
                "$session set media session playback state to $state " +
                "time ${playbackTime}ms")

        val bundle = Bundle()
        bundle.putLong("ERRORCODE", errorCode)
        // `lastSeekTimestamp` is reset to -1 by `updateMediaSession` whenever the state is not
        // PLAYING.
        bundle.putLong("INITIAL_POSITION_SECS", session.lastSeekTimestamp)

        val playerState = state
        // This is true for any state between STOPPED and PLAYING.
        bundle.putBoolean("LOADING", playerState != State.STOPPED &&
                playerState != State.PLAYING)
        diagnosticCode?.let {
            bundle.putString("DIAGNOSTIC_CODE", it)
        }
        if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
            session.player?.let {
                // The cause is attached only for the buffering state.
                bundle.putSerializable("BUFFERING_CAUSE", it.bufferingCause);
            }
        }

        val customActions = mutableListOf<PlaybackStateCompat.CustomAction>()
        val activeQueueItemId = MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong()
        // Controllers extrapolate the position from this elapsed-realtime stamp at the given speed
        // of 1.
        val reportedUpdateTime = SystemClock.elapsedRealtime()
        // This value is reported as the buffered position, fixed at 0.
        val playbackStateBandwidth = 0L
        val speed = 1F
        val playbackStateCompat = PlaybackStateCompat.Builder().setState(playbackState,
                playbackTime, // passing playback time
                speed,
                reportedUpdateTime)
                .setBufferedPosition(playbackStateBandwidth)
                .setActions(actions)
                .setErrorMessage(errorCode.toInt(), message)
                .setActiveQueueItemId(activeQueueItemId.toLong())
                .setExtras(bundle)
                .build()
        EventHub.instance.verbose(TAG, "setting playback state $playbackStateCompat")

        val mediaSession = session.mediaSession
        mediaSession.setPlaybackState(playbackStateCompat)
        // ERROR, STOPPED and NONE deactivate the session, and every other state keeps it active.
        val isActive = playbackState != PlaybackStateCompat.STATE_STOPPED &&
                        playbackState != PlaybackStateCompat.STATE_ERROR &&
                        playbackState != PlaybackStateCompat.STATE_NONE
        mediaSession.setActive(isActive)
        return playbackTime
    }

    /**
     * Handle a playback error from the media service.
     *
     * @param extra media service error code
     * @param message error message
     */
    fun onPlaybackError(extra: Long, message: String?, diagnosticCode: String?, disableFailover: Boolean) {

        // The code is rendered in hex for the log line only.
        val error = extra.toString(16)

        var errorString = "error occurred during media playback: code $error message = \"$message\""

        EventHub.instance.error(TAG, errorString)
        // Exceptions are sent to Crashlytics only when failover is disabled.
        if (disableFailover) {
            Crashlytics.logException(Exception(errorString))
        }

        // `STATE_ERROR` is published while `state` still holds the previous value, so the actions
        // reflect the state before the error.
        updatePlaybackState(message, diagnosticCode, extra, PlaybackStateCompat.STATE_ERROR)

        // Passing false keeps the `STATE_ERROR` just published from being overwritten by
        // `STATE_STOPPED`. Only the seek timestamp is reset.
        setStateInternal(State.STOPPED, false)
    }

    fun onError(error: Throwable) {
        Crashlytics.logException(error)
        // The activity reference may be cleared, so a null activity is passed on as it stands.
        val message: String? = MediaAlertHelper.getPlaybackErrorMessage(session.activityRef.get(), error)
        // The extended code is preferred over the basic code when present. Non-playback errors
        // report 0.
        val code: Number = when(error) {
            is PlaybackException -> error.getExtendedErrorCode() ?: error.getErrorCode().toLong()
            else -> 0L
        }
        // The error was already logged to Crashlytics above, and false avoids a second report.
        onPlaybackError(
                code.toLong(),
                message,
                (error as? PlaybackException)?.getDiagnosticCode(),
                false)
    }

    /**
     * This is the public setter, and it always publishes when the state actually changes.
     */
    fun setState(state: State) {
        setStateInternal(state, true)
    }

    /**
     * Set the media session playback state.
     */
    fun setStateInternal(state: State, adjustUpdateMediaSession: Boolean) {
        // Off the main thread this throws instead of changing state.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw AssertionError("May only set state from main thread")
        }

        // Setting the same state again is a no-op, so nothing is republished.
        if (this.state != state) {
            val prevState = this.state
            val player = session.player
            EventHub.instance.verbose(TAG, "set state $prevState -> $state, current player $player")

            this.state = state


            updateMediaSession(adjustUpdateMediaSession)
        }
    }

    /**
     * Resets the seek position when not playing and optionally publishes the playback state.
     * @param forcePlaybackState whether to publish the playback state to the media session.
     */
    fun updateMediaSession(forcePlaybackState: Boolean) {

        // Every state other than PLAYING is published as `STATE_STOPPED`.
        val playbackState = state
        if (playbackState == State.PLAYING) {
            if (forcePlaybackState) {
                sendPlaybackState(PlaybackStateCompat.STATE_PLAYING)
            }
        } else {
            session.lastSeekTimestamp = -1L
            if (forcePlaybackState) {
                sendPlaybackState(PlaybackStateCompat.STATE_STOPPED)
            }
        }
    }

    fun sendPlaybackState(status: Int) {
        // No message and no diagnostic are sent, and code 0 marks success.
        updatePlaybackState(null, null, 0, status)
    }

    companion object {
        private const val TAG = "SessionStateManager"
    }
}
