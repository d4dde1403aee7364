/*
 * Keeps a set of on-screen playback controls in step with a media session: it reads state,
 * actions, position and metadata from MediaControllerCompat and pushes button visibility, seek
 * range and seek-bar position into PlaybackControlsView. The inner PlaybackStateCallback drives
 * most updates, but it acts only while isAttached is true, and it compares each state with the
 * last one it stored to decide between a full control refresh and a plain progress tick. User
 * seeks go through seekToProgress and then endSeeking, which starts a 5-second timer that turns
 * auto resume back on; release cancels that timer and clears the stored state. The active item is
 * not held per instance: every lookup goes through the companion's currentPlaybackItem, which
 * reads a shared session holder.
 */
package com.symerex.client.connect.core.media.playback.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ActionAdapter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.datasources.CallbackHandler
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.VideoOnDemandData
import playback3.PlaybackSessionModel
import app.captions.MediaSessionHolder
import app.captions.MediaUrlBuilder
import app.flags.FeatureOverrides
import rx.Observable
import rx.schedulers.Schedulers
import app.session.CustomActionSender
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The view is kept in controlsView. playbackCallback is assigned in the init block at the end of
 * the class, so it exists as soon as the object is built and release can always unregister it.
 */
open class MediaPlaybackController(context: Context, playbackControlsView: PlaybackControlsView, val mediaController: MediaControllerCompat) {
    val controlsView: PlaybackControlsView = playbackControlsView
    val playbackCallback: PlaybackStateCallback
    /**
     * Holds the pending auto-resume timer. endSeeking replaces it, and release unsubscribes it, so
     * at most one timer from this instance is live at a time.
     */
    private var seekSubscription: Subscription? = null
    /**
     * While true, state callbacks do not move the seek bar, so a drag in progress is not
     * overwritten; endSeeking clears it.
     */
    var isSeeking = false
    var lastSeekPosition = 0
    /**
     * Acts as a gate: when false, onPlaybackStateChanged returns before touching the view.
     */
    var isAttached = false
    /**
     * Clearing lastState means the next state the callback sees counts as a change and triggers a
     * full updateControls.
     */
    fun release() {
        mediaController.unregisterCallback(playbackCallback)
        playbackCallback.lastState = null
        seekSubscription?.unsubscribe()
    }

    /**
     * Sends pause only while playing, so a paused, stopped or buffering session gets no redundant
     * command.
     */
    fun pause() {
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            mediaController.getTransportControls().pause()
        }
    }

    /**
     * Seeks the player to the current progress of the seek bar.
     */
    fun seekToProgress() {
        // For an ongoing recording the seek bar is offset by seekBarStartRange, so the offset is
        // subtracted to get a player position. For example, progress 900000 with start range
        // 600000 seeks to 300000 before adjustment.
        val mediaItem = currentPlaybackItem
        var contentData = mediaItem?.primaryContent
        val isRecordingOngoing = contentData != null && RecordingUtils.isContentOngoing(contentData)
        var start_secs: Long = 0
        if (isRecordingOngoing) {
            start_secs = controlsView.seekBarStartRange.toLong()
        }
        var toSecs = controlsView.seekBarProgress - start_secs
        toSecs = adjustSeekPosition(toSecs)

        // This passes the same value already stored in toSecs, because adjustSeekPosition gives
        // the same result for the same input.
        mediaController.getTransportControls().seekTo(adjustSeekPosition(controlsView.seekBarProgress - start_secs))

        // The bar is set to the adjusted, unoffset value, so it shows where the player was told to
        // land.
        controlsView.setSeekBarProgress(toSecs)
        endSeeking()
    }

    /**
     * Any earlier timer is cancelled first, so repeated seeks restart the 5-second wait instead of
     * stacking. mainHandler.run is Kotlin's scope function, not a post to the handler. The block
     * runs at once on the thread that delivers the timer, which observeOn makes the main thread.
     */
    fun endSeeking() {
        isSeeking = false
        seekSubscription?.unsubscribe()
        // re-enable auto resume 5 seconds after seeking has ended
        seekSubscription = Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ActionAdapter({ mainHandler.run { CustomActionSender.sendAutoResumeState(mediaController, true) } }, 3), CallbackHandler(2) as rx.functions.Action1<Throwable>)
    }

    /**
     * The rule applies only when the config flag, seek support and a non-VOD item all hold; a null
     * item also counts as non-VOD. For example, 20000 becomes 14000 and 4000 is clamped to 0.
     */
    fun adjustSeekPosition(seekTo: Long): Long {
        //With the thumbnail list enabled and seeking possible, non-VOD seek positions are moved back by 6 seconds
        if (ServiceAccessor.getClientConfig().getBoolean("use_thumbnail_list")
                && controlsView.isSeekEnabled
                && currentPlaybackItem?.mediaType != MEDIA_TYPE.VOD) {
            return Math.max(0, seekTo - 6000)
        }
        return seekTo
    }

    /**
     * Stores the last distinct state it handled, so it can tell real transitions from repeated
     * updates of the same state.
     */
    inner class PlaybackStateCallback : MediaControllerCompat.Callback() {
        var lastState: PlaybackStateCompat? = null

        /**
         * Steps in order: ignore the call when detached, refresh the live button if a recording
         * has ended, then either tick progress (same state) or store the state and refresh the
         * controls (new state). In every case it finishes by updating the seek range.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            if (!isAttached) {
                return
            }

            val playbackItem = currentPlaybackItem

            if (playbackItem != null) {
                val recordingContent = playbackItem.recordingContent
                if (recordingContent != null && recordingContent.hasEnded()) {
                    // the recording has ended, so the live button may need to change
                    updateLivePlaybackButton()
                }
            }

            val previousState = lastState
            EventHub.getInstance().debug(TAG, "onPlaybackStateChanged - LastState: " + (previousState?.state ?: -1) + ", currentState:" + state?.state)
            // A null previousState, right after creation or release, always takes the full-refresh
            // branch.
            if (previousState != null && previousState.state == state?.state) {
                // A repeated state only moves the bar while playing and not seeking; repeated
                // paused or buffering states change nothing.
                if (state?.state == PlaybackStateCompat.STATE_PLAYING && !isSeeking) {
                    updateSeekProgress(currentPlaybackItem)
                }
            } else {
                lastState = state
                updateControls()

                // Stopped sessions keep their last bar position.
                if (state?.state != PlaybackStateCompat.STATE_STOPPED && !isSeeking) {
                    updateSeekProgress(currentPlaybackItem)
                }
                controlsView.updateLoadingState()
            }
            updateSeekRange(currentPlaybackItem)
        }

        /**
         * A ready session gets the same full refresh used elsewhere: duration, range, progress,
         * then controls.
         */
        override fun onSessionReady() {
            refreshState()
        }
    }

    /**
     * This is the inverse of seekToProgress: for an ongoing recording the start range is added
     * back. For example, player position 300000 with start range 600000 puts the bar at 900000.
     */
    fun updateSeekProgress(mediaItem: PlaybackSessionModel?) {
        val state = mediaController.getPlaybackState().getState()
        //the seek bar is left as is while stopped or buffering
        if (state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_BUFFERING) {
            var pos = mediaController.getPlaybackState().getPosition().toInt()
            var contentData = mediaItem?.primaryContent
            val isRecordingOngoing = contentData != null && RecordingUtils.isContentOngoing(contentData)
            if (isRecordingOngoing) {
                pos += controlsView.seekBarStartRange
            }
            controlsView.setSeekBarPosition(pos)
        }
    }

    /**
     * Metadata duration is in milliseconds, so 5400000 gives 5400. A missing metadata object or
     * key gives 0.
     */
    val durationSecs: Long
        get() {
            val metadata = mediaController.metadata
            return if (metadata != null) metadata.bundle.getLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0) / 1000 else 0
        }
    /**
     * Fast forward needs canSeek plus a per-type rule. For VOD, startOver reads liveContent's
     * vodData, otherwise primaryContent's. An active ad-insertion flag forbids it, otherwise it is
     * allowed unless the restrictions contain NO_FF. Missing vodData allows it. Live start-over
     * checks the recording's channel. Recordings follow isSeekable, and every other case allows
     * it.
     */
    val canFastForward: Boolean
    get() {
        var canFastForwardB = false
        val currentModel = currentPlaybackItem
        if (currentModel != null) {
            FeatureOverrides.checkKey(R.string.pref_force_fast_forward)

            val mediaType = currentModel.mediaType

            when (mediaType) {
                MEDIA_TYPE.VOD -> {
                    var vodData: VideoOnDemandData? = null
                    if (currentModel.startOver) {
                        val content = currentModel.liveContent
                        if (content != null) {
                            vodData = content.vodData
                        }
                    } else {
                        val content = currentModel.primaryContent
                        if (content != null) {
                            vodData = content.vodData
                        }
                    }
                    if (vodData != null) {
                        val playbackRestrictions = vodData.playback_restrictions
                        val daiEnabledValue = ContentDataUtils.getMetaDataValue("em_is_dai_enabled_bsi", vodData.extended_metadata_attribute)
                        // String.toBoolean is true only for "true", ignoring case, so any other
                        // value leaves the flag off.
                        val isDaiEnabled = daiEnabledValue != null && daiEnabledValue.toBoolean()
                        canFastForwardB = if (isDaiEnabled) {
                            false
                        } else {
                            playbackRestrictions == null || playbackRestrictions.contains("NO_FF")
                                    .not()
                        }
                    } else {
                        canFastForwardB = true
                    }
                }
                MEDIA_TYPE.LIVE ->
                    if (currentModel.startOver) {
                        val content = currentModel.primaryContent
                        val recording = content?.recording
                        if (content != null && recording != null) {
                            val fallbackChannelId = recording.channel_id
                            val startupTask = AppManager.mainController.getEpgRepository()
                            val epgChannel = startupTask.getChannelById(fallbackChannelId)
                            if (epgChannel != null) {
                                val channelData = epgChannel.channelData
                                if (channelData != null) {
                                    val playbackRestrictions = channelData.playback_restrictions
                                    // Unlike the VOD branch, null channel restrictions forbid fast
                                    // forward here; only a non-null list without NO_FF allows it.
                                    canFastForwardB = playbackRestrictions != null && !playbackRestrictions.contains("NO_FF")
                                } else {
                                    canFastForwardB = true
                                }
                            } else {
                                canFastForwardB = true
                            }
                        } else {
                            canFastForwardB = true
                        }
                    } else {
                        canFastForwardB = true
                    }
                MEDIA_TYPE.RECORDING -> canFastForwardB = currentModel.isSeekable
                else -> canFastForwardB = true
            }
        }
        // Even where the type rule allows it, a session without the seek action blocks fast
        // forward.
        return canSeek && canFastForwardB
    }

    /**
     * Refreshes every button from the current state. The play button is shown only for an active
     * session, and its state changes only for paused or playing, so other states leave it as it
     * was.
     */
    open fun updateControls() {
        val sessionActive = isSessionActive
        controlsView.setPlayBtnVisibility(sessionActive)
        if (sessionActive) {
            if (isPaused) {
                controlsView.setPlayBtnState(true)
            } else if (isPlaying) {
                controlsView.setPlayBtnState(false)
            }
        }

        //Hide Replay button in case of live and no startover available
        val mediaItem = currentPlaybackItem
        val item = mediaItem?.startOverOption
        val startOverProgramIds = item?.id
        // && binds tighter than ||. Non-live items always show restart, and live items show it
        // only with a non-empty start-over id.
        controlsView.setRestartBtnVisibility(!isLive || startOverProgramIds != null && startOverProgramIds.isNotEmpty())
        if (mediaItem != null) {
            controlsView.setupRecordBtn(mediaItem.liveContent)
        }
        updateLivePlaybackButton()

        // The next-episode button follows whether fallbackContent is present.
        mediaItem?.let { if (it.fallbackContent != null) controlsView.setNextEpisodeBtnVisibility(true) else controlsView.setNextEpisodeBtnVisibility(false) }

        controlsView.setSeekThumbVisibility(canSeek)
    }

    /**
     * The live button is shown only when playback is behind the live edge, the user is at home or
     * the content is playable now, and any recording has not ended.
     */
    fun updateLivePlaybackButton() {
        var isUserOOH = ClientUtils.isUserOutOfHome
        var showPlayOutOfHome = !isUserOOH
        val mediaItem = currentPlaybackItem
        var isBehindLiveEdge = false
        var canPlayLive = false
        var hasEnded = false
        if (mediaItem != null) {
            val isLiveMediaContent = (mediaItem.mediaType == MEDIA_TYPE.LIVE
                    || controlsView.isLiveEdgeAvailable && mediaItem.startOver)
            if (isLiveMediaContent) {
                var isAtLiveEdge = false
                if (mediaItem.mediaType == MEDIA_TYPE.LIVE) {
                    val contentData = mediaItem.primaryContent
                    val isCustomVideoClass = MediaUrlBuilder.isCustomMediaClass(contentData?.channelData?.mediaClass)
                    if (!isCustomVideoClass) {
                        val position = mediaController.getPlaybackState().getPosition() / 1000
                        val data = mediaItem.liveContent
                        if (data != null) {
                            val liveStartPosition = MediaAlertHelper.getLiveStartPosition(MediaSessionFactory.findSession(mediaController.sessionToken))
                            // Compares in seconds with 5 seconds of slack. For example, start
                            // 1000, position 295 and live position 1300 give 1300 >= 1300, which
                            // is at the edge; position 294 is behind it.
                            isAtLiveEdge = data.programData.start_time + position + 5 >= liveStartPosition
                        }
                    } else {
                        // Custom media classes are always treated as at the edge, so the live
                        // button stays hidden for them.
                        isAtLiveEdge = true
                    }
                }
                isBehindLiveEdge = !isAtLiveEdge
            }

            val contentData = mediaItem.primaryContent
            canPlayLive = PlaybackEligibility.isPlayableNow(contentData)
            hasEnded = mediaItem.recordingContent?.hasEnded() ?: false
        }

        // For example, an out-of-home user with content not playable now gets false whatever the
        // edge position.
        showPlayOutOfHome = (showPlayOutOfHome || canPlayLive) && isBehindLiveEdge
        showPlayOutOfHome = showPlayOutOfHome && !hasEnded
        controlsView.setLivePlaybackBtnVisibility(showPlayOutOfHome)
    }

    /**
     * Duration is set before range and progress so both apply to the right timeline. Controls are
     * updated even when there is no current item.
     */
    fun refreshState() {
        val mediaItem = currentPlaybackItem

        val duration = ClientUtils.getPlaybackDuration(mediaItem, mediaController)

        controlsView.setSeekBarDuration(duration)
        if (mediaItem != null) {
            updateSeekRange(mediaItem)
            updateSeekProgress(mediaItem)
            controlsView.onPlaybackRefreshed()
        }

        updateControls()
    }

    fun stopPlayback() {
        // Avoids sending stop to a session that is already stopped.
        if (playbackState != PlaybackStateCompat.STATE_STOPPED) {
            mediaController.getTransportControls().stop()
        }
    }

    val isPlaying: Boolean
        get() = playbackState == PlaybackStateCompat.STATE_PLAYING

    val isPaused: Boolean
        get() = playbackState == PlaybackStateCompat.STATE_PAUSED
    val playbackState: Int
    get() {
        val mediaPlaybackState: Int
        val playbackState = mediaController.getPlaybackState()
        // Falls back to STATE_NONE when the controller has no state yet, so callers always get an
        // Int.
        mediaPlaybackState = if (playbackState != null) playbackState.state else PlaybackStateCompat.STATE_NONE
        return mediaPlaybackState
    }

    val isSessionActive: Boolean
    get() = MediaAlertHelper.hasHandlesQueueFlag(mediaController)

    /**
     * True only with a current item and the ACTION_SEEK_TO bit set in the session's actions.
     */
    val canSeek: Boolean
    get() {
        val mediaItem = currentPlaybackItem
        if (mediaItem == null) return false
        val controller = mediaController
        val controllerPlaybackState = controller.playbackState
        return if (controllerPlaybackState != null) (controllerPlaybackState.actions and PlaybackStateCompat.ACTION_SEEK_TO) != 0L else false
    }

    /**
     * Sets the correct value for seekbar value: start at 0 or at liveContent-start-time.
     *
     * @param mediaItem contains all stream data
     */
    fun updateSeekRange(mediaItem: PlaybackSessionModel?) {
        // Has three branches: live (or live edge available), recording, and otherwise VOD. Live
        // bounds are worked out as absolute seconds and then sent as millisecond offsets from
        // program start. If there is no live content or the channel is not found, the range is
        // left unchanged. Without extras it is set to 0..0.
        val isLive = isLive
        val controller = mediaController
        if (isLive || controlsView.isLiveEdgeAvailable) {
            var liveStart: Long = 0
            var liveEnd: Long = 0
            val liveContentData = mediaItem?.liveContent
            if (liveContentData != null) {
                val epgChannel = AppManager.mainController.getEpgRepository().getChannelById(liveContentData.programData.channel_id)
                if (epgChannel != null) {
                    val program = liveContentData.programData
                    val recordingData = mediaItem?.recording
                    val session = MediaSessionFactory.findSession(controller.sessionToken)
                    // -1 when no timeshift helper is available
                    var subLiveStartTime = session?.timeshiftHelper?.getTimeshiftStartTime(epgChannel) ?: -1L
                    var liveStartPosition = MediaAlertHelper.getLiveStartPosition(session)
                    val playbackState = controller.playbackState
                    val extras = playbackState?.extras
                    if (extras != null) {
                        // Without seek support the range starts at program start.
                        if (!canSeek) {
                            subLiveStartTime = program.start_time.toLong()
                        } else if (!program.is_catchup_enabled && !program.is_startover_enabled) {
                            if (!program.is_timeshift_enabled) {
                                if (program.start_time >= subLiveStartTime) subLiveStartTime = program.start_time.toLong()
                                if (program.end_time <= liveStartPosition) liveStartPosition = program.end_time.toLong()
                            } else {
                                // resolveStartPosition takes the latest of the initial position,
                                // program start and timeshift start.
                                subLiveStartTime = resolveStartPosition(extras, program, subLiveStartTime)
                                if (program.end_time <= liveStartPosition) liveStartPosition = program.end_time.toLong()
                            }
                        } else if (recordingData != null && RecordingUtils.isRecordingAvailable(recordingData)) {
                            // seek range includes recording window if recording is available
                            subLiveStartTime = program.start_time.toLong()
                            liveStartPosition = Math.min(program.end_time.toLong(), liveStartPosition)
                        } else {
                            subLiveStartTime = resolveStartPosition(extras, program, subLiveStartTime)
                            if (program.end_time <= liveStartPosition) liveStartPosition = program.end_time.toLong()
                        }
                        liveStart = (subLiveStartTime - program.start_time) * 1000
                        // For example, program start 1000, start 1200 and live position 1500 give
                        // a range of 200000..500000.
                        liveEnd = (liveStartPosition - program.start_time) * 1000
                    }
                    controlsView.setSeekRange(liveStart, liveEnd)
                }
            }
        } else if (currentPlaybackItem?.mediaType == MEDIA_TYPE.RECORDING) {
            val data = mediaItem?.recording
            val programData = mediaItem?.programData
            if (data != null) {
                val currEffectiveRange = RecordingUtils.getEffectiveTimeRange(data)
                // The status match ignores case.
                val recordingOgoing = "ongoing".equals(data.recording_status, ignoreCase = true)
                val recordingStart = currEffectiveRange.start
                if (recordingOgoing && programData != null) {
                    val liveEndSec = MediaAlertHelper.getLiveStartPosition(MediaSessionFactory.findSession(controller.sessionToken))
                    val endTimeOffset = liveEndSec - recordingStart
                    var delay = 0
                    if (!(programData.is_startover_enabled || programData.is_catchup_enabled)) {
                        // The configured delay is subtracted from the end only for programs with
                        // neither start-over nor catch-up.
                        delay = ServiceAccessor.getClientConfig().getInt("recording_delay_sec")
                    }
                    // For example, program start 1000, recording start 1060, live 1600 and delay
                    // 30 give 60000..570000.
                    controlsView.setSeekRange(
                            (recordingStart - programData.start_time) * 1000L,
                            ((endTimeOffset - delay) * 1000 + (recordingStart - programData.start_time) * 1000).toLong()
                    )
                } else {
                    // Metadata duration is preferred, falling back to the recording's effective
                    // range. The end stops one second short, so 3600 seconds gives 0..3599000.
                    var duration = durationSecs
                    if (duration <= 0) {
                        duration = currEffectiveRange.end - recordingStart
                    }
                    controlsView.setSeekRange(0, (duration - 1) * 1000)
                }
            }
        } else {
            val vodData = mediaItem?.primaryContent?.vodData
            if (vodData != null) {
                // Metadata duration first, then vodData.duration. Without vodData only a warning
                // is logged and the range stays as it was.
                var duration = durationSecs
                if (duration <= 0) {
                    duration = vodData.duration.toLong()
                }
                controlsView.setSeekRange(0, duration * 1000)
            } else {
                EventHub.getInstance().warn(TAG, "onDemandItem is null for updateSeekRangeForVodPlaybackMode")
            }
        }
    }

    companion object {
        private const val TAG = "MediaPlaybackController"

        /**
         * Shared by all instances; it is bound to the main looper.
         */
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        val contentDuration: Long
        get() {
            // Returns the live content's startTime, or 0 when there is no current item or no live
            // content.
            val contentItem = currentPlaybackItem
            return if (contentItem?.liveContent != null) {
                contentItem.liveContent!!.startTime
            } else 0
        }

        /**
         * @return PlaybackSessionModel for the active content
         */
        @JvmStatic
        val currentPlaybackItem: PlaybackSessionModel?
        get() {
            // Every access reads the shared holder again, so all instances and callbacks see the
            // same current item.
            return MediaSessionHolder.getInstance().getCurrentSessionInfo()
        }

        @JvmStatic
        val isLive: Boolean
        get() = currentPlaybackItem?.mediaType == MEDIA_TYPE.LIVE

        @JvmStatic
        fun resolveStartPosition(bundleExtras: Bundle, fallbackProgramData: ProgramData, subscribedCatchupStart: Long): Long {
            // A missing INITIAL_POSITION_SECS reads as 0 through Bundle.getLong. For example,
            // 1150, 1000 and 1100 give 1150.
            return longArrayOf(bundleExtras.getLong("INITIAL_POSITION_SECS"), fallbackProgramData.start_time.toLong(), subscribedCatchupStart).maxOrNull()
                    ?: throw IllegalArgumentException("Need to send at least one param")
        }
    }

    init {
        // Runs after the property initializers above it, and assigns the val declared without one.
        playbackCallback = PlaybackStateCallback()
    }
}
