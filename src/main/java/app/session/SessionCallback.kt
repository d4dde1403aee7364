/*
 * Handles media-session transport commands and custom actions by driving the session's player and
 * state machine. Commands branch on the state's ordinal, so reordering State changes which branch
 * runs. Seek offsets arrive in milliseconds and are turned into seconds. Live seeks go through
 * seekWithCatchup, which clamps to the live point and checks the cached timeshift window. It then
 * either seeks the player via seekPlayerTo or restarts playback from a catchup deep link. When the
 * optional interceptor reports isHandled as true, VOD and recording resumes and catchup restarts
 * are skipped.
 */
package app.session

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.util.TimingLogger
import tracks.AudioTrack
import app.captions.CaptionState
import app.credentials.AnonymousCredentials
import app.deeplink.DeepLinkUrls
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.mediaengine.MobiAudioTrackType
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.util.TimeUtils

class SessionCallback(val session: MediaSession, val interceptor: PlaybackInterceptor?) : MediaSessionCompat.Callback() {
    /**
     * Provides the volume fade used by the two fade custom actions.
     */
    val customActions: CustomActionSender = CustomActionSender(session)

    /**
     * Returning true without calling super consumes every media button intent, so the base
     * callback never turns key events into onPlay or onPause calls.
     */
    override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
        return true
    }

    /**
     * Every branch except the two fades reads extras with !!, so a null Bundle throws; unknown
     * action strings are ignored.
     */
    override fun onCustomAction(action: String, extras: Bundle?) {
        when (action) {
            "autoResumeCustomAction" -> {
                // Defaults to true when the key is absent.
                session.playbackConfiguration.startOnPrepare = extras!!.getBoolean("autoResumeState", true)
            }
            "ccCustomAction" -> {
                val enabled = extras!!.getBoolean("ccState")
                // The global caption flag is set and published before the player, if any, reloads
                // its caption settings.
                CaptionState.enabled = enabled
                CaptionState.enabledChanges.onNext(enabled)
                session.player?.updateCaptionSettings()
            }
            "toggleAudioTrackCustomAction" -> {
                val enabled = extras!!.getBoolean("audioTrackState", true)
                val player = session.player
                player?.player?.setAudioEnabled(enabled)
            }
            "setAudioTrackCustomAction" -> {
                val trackTypePreferenceStr = extras!!.getInt("audioTrackTypePreference")
                // The int is used as an index into MobiAudioTrackType.values(), so a value outside
                // that range throws.
                val type = MobiAudioTrackType.values()[trackTypePreferenceStr]
                val language = extras.getString("audioTrackLanguagePreference")
                val player = session.player
                if (player != null) {
                    val preference = AudioTrack(language, type)
                    // The preference is stored globally only when a player exists.
                    AnonymousCredentials.audioTrackPreference = preference
                    player.player?.setAudioTrackPreference(preference)
                }
            }
            "muteCustomAction" -> {
                val mute = extras!!.getBoolean("muteState", false)
                val player = session.player
                if (player != null) {
                    EventHub.getInstance().verbose("j", "mute({})", mute)
                    // Muting sets volume 0 and disables audio; unmuting sets volume 1 and enables
                    // audio again.
                    player.player?.setVolume(if (mute) 0f else 1f)
                    session.player!!.player?.setAudioEnabled(!mute)
                }
            }
            "fadeOutAudioCustomAction" -> customActions.fadeVolume(0f, 1f)
            "fadeInAudioCustomAction" -> customActions.fadeVolume(1f, 0f)
        }
    }

    override fun onPlay() {
        val state = session.stateMachine
        // states are compared by ordinal
        if (state.state.ordinal == 4 && session.player!!.isPaused()) {
            val type = session.session!!.mediaType
            if (type == MediaConstants.MEDIA_TYPE.LIVE) {
                val position = session.player!!.mediaTime
                // A live resume goes through seekWithCatchup from the current media time. A
                // position that has left the timeshift window can therefore switch to catchup or
                // jump to the live point instead of resuming in place.
                seekWithCatchup(position)
                session.playerState = PlayerState.PLAY
            } else if (type == MediaConstants.MEDIA_TYPE.VOD || type == MediaConstants.MEDIA_TYPE.RECORDING) {
                // A null interceptor counts as not handled.
                if (interceptor?.isHandled != true) {
                    session.player!!.resume()
                }
            }
        }
    }

    override fun onPause() {
        val state = session.stateMachine
        EventHub.getInstance().debug("MediaSession", "got command: PAUSE in state: {}", state.state)

        // PAUSE is ignored in every other state.
        if (state.state.ordinal == 4) {
            session.player!!.pause()
        }
    }

    override fun onStop() {
        val state = session.stateMachine
        EventHub.getInstance().debug("MediaSession", "got command: STOP in state: {}", state.state)

        // Ordinal 1 stops directly, 2 and 4 stop through the session's stop Completable when a
        // player exists, and 3 calls setStateInternal(PLAYING, false); other ordinals do nothing.
        when (state.state.ordinal) {
            1 -> state.setStateInternal(State.STOPPED, true)
            2, 4 -> {
                val player = session.player
                if (player != null) {
                    // The Completable is subscribed without success or error handlers.
                    session.createStopCompletable(player)
                            .subscribe()
                }
            }
            3 -> state.setStateInternal(State.PLAYING, false)
        }
    }

    override fun onPlayFromUri(uri: Uri, extras: Bundle?) {
        // A fresh configuration carrying a TimingLogger for start-time measurement is passed in
        // place of session.playbackConfiguration.
        val playbackConfiguration = PlaybackConfiguration()
        playbackConfiguration.timingLogger = TimingLogger("PlaybackStartTime", "remote uri playback invoke")
        session.authorizeAndStartPlaybackForUri(uri, playbackConfiguration)
    }

    override fun onSeekTo(offset: Long) {
        // A seek to the position the controller already reports counts as rewind; playbackState
        // must be non-null.
        if (offset - session.mediaController.playbackState!!.position > 0)
            EventHub.getInstance().mediaStats.updateCount("forward")
        else {
            EventHub.getInstance().mediaStats.updateCount("rewind")
        }

        val stateMachine = session.stateMachine
        EventHub.getInstance().debug("MediaSession", "got command: SEEK to offset {} in state: {}", offset, stateMachine.state)

        when (stateMachine.state.ordinal) {
            1, 2, 3 -> {
                // In ordinals 1 to 3 the target is stored on the pending request in whole seconds,
                // e.g. 12500 ms becomes 12.
                val targetOffsetSeconds = offset.toInt() / 1000
                session.mediaRequest!!.seekPosition = targetOffsetSeconds
            }
            4 -> {
                val vod = session.session
                val type = vod!!.mediaType
                if (type == MediaConstants.MEDIA_TYPE.LIVE && vod.liveContent != null) {
                    val startTime = session.session!!.liveContent!!.programData!!.start_time
                    // The offset is divided down to seconds, e.g. offset 90000 ms with start_time
                    // 1000 gives an absolute target of 1090.
                    val offsetMillis = offset / 1000L
                    val targetOffset = startTime + offsetMillis
                    EventHub.getInstance().debug("MediaSession", "LIVE seeking to absolute timetamp {}", targetOffset)
                    seekWithCatchup(targetOffset)
                } else if (type == MediaConstants.MEDIA_TYPE.RECORDING && vod.primaryContent!!.isAiringNow && vod.startOver) {
                    val liveStartPosition = MediaAlertHelper.ZERO_VALUE
                    // When either test puts the target at or past now minus recording_delay_sec,
                    // the session switches to live at the absolute target; otherwise the seek
                    // stays inside the recording's effective range.
                    if ((offset > TimeUtils.currentTimeSeconds() - ServiceAccessor.getClientConfig().getInt("recording_delay_sec").toLong()
                                    || session.session!!.liveContent!!.programData!!.start_time + offset / 1000 >= TimeUtils.currentTimeSeconds() - ServiceAccessor.getClientConfig().getInt("recording_delay_sec").toLong())) {
                        val startTime = session.session!!.liveContent!!.programData!!.start_time
                        val offsetMillis = offset / 1000L
                        val targetOffset = startTime + offsetMillis
                        session.switchToLive(session.session!!.getProgramData(), targetOffset)
                        EventHub.getInstance().debug("MediaSession", "ONGOING RECORDING seeking to live timestamp {}", targetOffset)
                    } else {
                        val range = RecordingUtils.getEffectiveTimeRange(vod.getRecording())
                        // range.start plus the offset in seconds, e.g. a start of 5000 with offset
                        // 60000 ms gives 5060.
                        val targetOffset = range.start + offset / 1000L
                        EventHub.getInstance().debug("MediaSession", "RECORDING seeking to absolute timestamp {}", targetOffset)
                        session.player!!.seek2(targetOffset)
                    }
                } else if (type == MediaConstants.MEDIA_TYPE.RECORDING) {
                    // for recordings, the seek offset is relative to recording time.
                    val range = RecordingUtils.getEffectiveTimeRange(vod.getRecording())
                    val targetOffset = range.start + offset / 1000L
                    EventHub.getInstance().debug("MediaSession", "RECORDING seeking to absolute timestamp {}", targetOffset)
                    session.player!!.seek2(targetOffset)
                } else if (type == MediaConstants.MEDIA_TYPE.VOD) {
                    // for on-demand, the seek offset is relative to movie.
                    EventHub.getInstance().debug("MediaSession", "VOD seeking to relative offset {}", offset)
                    // VOD seeks pass seconds counted from the start of the title.
                    session.player!!.seek2(offset / 1000L)
                }
            }
        }
    }

    /**
     * Seeks live content to an absolute second, falling back to catchup or to the live point when
     * the target lies before the cached timeshift window.
     */
    fun seekWithCatchup(offset: Long) {
        var targetOffset = offset
        val liveStartPosition = MediaAlertHelper.getLiveStartPosition(session)
        // Targets at or past the live point are clamped to it, e.g. 6000 with a live point of 5000
        // becomes 5000.
        if (targetOffset >= liveStartPosition) {
            EventHub.getInstance().debug("MediaSession", "tried to seek past the live point, jumping to live")
            targetOffset = liveStartPosition
        }

        val targetService = session.session!!.primaryContent!!.channelData

        val cachedProgram = session.timeshiftHelper
        // -1 means there is no cached start; the cached value counts only when it belongs to the
        // channel now playing.
        var timeShiftStartTime = -1L
        if (targetService != null) {
            if (targetService == cachedProgram.program) {
                timeShiftStartTime = cachedProgram.cachedStartTime
            }
        }

        // The later of the two starts bounds the window, e.g. cached 4000 and helper 4200 give
        // 4200, so a target of 4100 falls before it.
        val maxCacheStartTime = Math.max(timeShiftStartTime, cachedProgram.getTimeshiftStartTime(targetService))

        // the requested position lies before the cached timeshift window
        if (targetOffset < maxCacheStartTime) {
            val data = session.session!!
            val currentContent = data.primaryContent
            var canSeekInTimeshift = false
            if (currentContent != null) {
                val channel = currentContent.channelData
                val targetSop = data.getProgramData()
                // Seeking inside timeshift is allowed only for a program without startover or
                // catchup, on a channel with timeshift enabled and a positive duration; in that
                // case control falls through to the plain seek at the end.
                canSeekInTimeshift = (targetSop != null
                        && channel != null && !targetSop.is_startover_enabled
                        && !targetSop.is_catchup_enabled
                        && channel.timeshiftEnabled
                        && channel.timeshiftDuration > 0)
            }

            if (!canSeekInTimeshift) {
                val synProgramData = data.liveContent
                val currentProgramData = synProgramData?.programData
                var isSopCatchupEnabled = false
                if (synProgramData != null && currentProgramData != null) {
                    val now = TimeUtils.currentTimeSeconds()
                    val availabilityEnd = MediaAlertHelper.getStartoverAvailabilityEnd(currentProgramData)
                    // Startover counts only for a PROGRAM whose startover availability has not yet
                    // ended.
                    isSopCatchupEnabled = synProgramData.dataType == ContentData.Type.PROGRAM && synProgramData.isStartoverEnabled && availabilityEnd >= now
                }
                val canCatchupFromLive = data.mediaType == MediaConstants.MEDIA_TYPE.LIVE && currentProgramData != null &&
                        currentProgramData.is_catchup_enabled

                if (isSopCatchupEnabled || canCatchupFromLive) {
                    // A handled interceptor cancels the catchup restart, and no seek happens
                    // either.
                    if (interceptor?.isHandled == true) {
                        return
                    }
                    val targetSop = session.session!!.liveContent!!.programData!!

                    EventHub.getInstance().debug("MediaSession", "Switch to catchup: seek to absolute timestamp {} (current time is {})", targetOffset, TimeUtils.currentTimeSeconds())
                    // The deep link carries the offset relative to program start, e.g. target 4100
                    // with start_time 3600 gives 500.
                    val uri = Uri.parse(
                            DeepLinkUrls.playbackPath(
                                null,
                                targetSop.id,
                                targetOffset - targetSop.start_time,
                                true)
                            )
                    val engine = session.player!!.player
                    val statusCurrent = if (engine != null) engine.playerState else PlayerState.CLOSED
                    // The current engine state, or CLOSED when there is no engine, is stored so
                    // PlayerStatusCallback can pause the restarted stream again if it was PAUSED.
                    session.playerState = statusCurrent
                    session.authorizeAndStartPlaybackForUri(uri, session.playbackConfiguration)
                    return
                }

                // With no catchup route available, the player jumps to the live point.
                seekPlayerTo(liveStartPosition)
                return
            }
        }

        seekPlayerTo(targetOffset)
    }

    fun seekPlayerTo(targetOffset: Long) {
        val player = session.player
        EventHub.getInstance().debug("MediaSession", "current media time {}, requested time {}", player!!.mediaTime, targetOffset)

        // The seek is skipped when the player is already at the target, but a paused player is
        // still resumed.
        if (targetOffset != player.mediaTime) {
            EventHub.getInstance().debug("MediaSession", "seeking to position {}", targetOffset)
            player.seek2(targetOffset)
        }

        if (player.isPaused()) {
            EventHub.getInstance().debug("MediaSession", "resuming playback on live player directly")
            player.resume()
        }
        val data = session.session
        // The channel id comes from live content, else from recording content; the blackout check
        // runs only when the EPG repository knows that channel.
        val id = if (data!!.liveContent != null) data.liveContent!!.channelId else data.recordingContent?.channelId
        val channelData = AppManager.mainController.getEpgRepository().getChannelById(id)
        if (channelData != null) {
            session.blackoutController.checkChannel(channelData)
        }
    }
}
