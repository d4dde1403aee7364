/*
 * Handles a successful playback authorization whose result pairs MediaParams with an
 * AcquiredSession. The session is either dropped as preempted, switched from a start-over
 * recording to live, or given a new player that is then started. Player creation runs at once
 * inside the run block, which yields a Completable; only the PlaybackStarter work waits for the
 * final subscribe. Exits that neither play nor fail release the acquired stream sessions, and the
 * Completable's outcome reaches playbackAuthorization or session.callbackAdapter.
 */
package app.session

import android.util.TimingLogger
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import rx.functions.Action0
import rx.functions.Action1
import media.MediaParams
import app.player.AlternateRecordingPlayer
import app.player.CatchupPlayer
import app.player.VodPlayer
import app.player.LivePlayer
import app.player.RecordingPlayer
import app.player.tracks.FrameViewHolder
import app.player2.BasePlayer
import playback3.PlaybackSessionModel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.location.MiscActionDispatcher
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.connect.core.media.session.authorization.AcquiredSession
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.mediaengine.ViewMode
import kotlin.Pair
import rx.internal.operators.OnSubscribeCreate

class PlaybackAuthorizedAction(
    @JvmField val session: MediaSession,
    @JvmField val medialoadingstatehandler: PlaybackSessionModel,
    @JvmField val playbackTimingLogger: TimingLogger?,
    @JvmField val playbackAuthorization: Action0
) : Action1<Any?> {

    override fun call(result: Any?) {
        val pair = result as Pair<*, *>
        // The authorization has delivered, so the session no longer holds its subscription.
        session.authSubscription = null
        val mediaParams = pair.first as MediaParams
        val poller = pair.second as AcquiredSession

        // Continues when this request is still the session's current one, or for any non-MAIN
        // session whatever the request; otherwise the else branch drops it as preempted.
        if (session.isSameSession(medialoadingstatehandler) || MediaSessionType.MAIN != session.sessionType) {
            // A MAIN session must also still be in AUTHORIZING_PLAYBACK; if its state moved on,
            // the sessions acquired during authorization are released and no player is made.
            if (session.stateMachine.state != State.AUTHORIZING_PLAYBACK && MediaSessionType.MAIN == session.sessionType) {
                EventHub.getInstance().warn("MediaSession", "state is not AUTHORIZING_PLAYBACK, preempted!")
                val streamManager = poller.streamManager
                if (streamManager != null) {
                    streamManager.releaseSessions()
                }
                return
            }

            playbackTimingLogger?.let { logger ->
                "playback authorized".also { message ->
                    logger.addSplit(message)
                }
            }
            // Listeners hear onPrepared before any player exists or the live-switch check runs.
            session.listenerProxy.onPrepared()

            // The resume position feeds both the live-switch test and PlaybackStarter.
            val position = mediaParams.getResumePosition()
            EventHub.getInstance().verbose("MediaSession", "creating {} player", medialoadingstatehandler.mediaType)

            // The labelled run executes immediately; each return@createPlayer ends setup early
            // with an error or an empty completion.
            val completable: rx.Completable = run createPlayer@{
                // A switch to live is only considered for a start-over RECORDING, and only while
                // playbackConfiguration.verboseLogging is off.
                if (!session.playbackConfiguration.verboseLogging &&
                    medialoadingstatehandler.mediaType == MediaConstants.MEDIA_TYPE.RECORDING &&
                    medialoadingstatehandler.startOver) {

                    val recording = medialoadingstatehandler.getRecording()
                    val channelId = recording.channel_id
                    val channel = AppManager.mainController.getEpgRepository().getChannelById(channelId)

                    // An unknown channel id fails the Completable, and the error reaches
                    // callbackAdapter through the subscribe below.
                    if (channel == null) {
                        return@createPlayer rx.Completable.error(IllegalArgumentException("Channel id (" + channelId + ") is not valid."))
                    }

                    val liveContent = medialoadingstatehandler.liveContent
                    val timeshiftHelper = session.timeshiftHelper

                    // The threshold is the larger of two times: the cached start time when this
                    // channel is timeshiftHelper.program (otherwise -1), and the channel's
                    // timeshift start time. With cached 1000, timeshift start 1200 and position
                    // 1500, the check 1500 >= 1200 passes; the recording must also be ongoing, in
                    // any letter case, with live content airing now.
                    if (position >= Math.max(
                            if (channel == timeshiftHelper.program) timeshiftHelper.cachedStartTime else -1L,
                            session.timeshiftHelper.getTimeshiftStartTime(channel)
                        ) &&
                        "ongoing".equals(recording.recording_status, ignoreCase = true) &&
                        liveContent != null && liveContent.isAiringNow()) {

                        // The session is marked STOPPED and the recording's stream sessions are
                        // released before switchToLive takes over at the same position.
                        session.stateMachine.setStateInternal(State.STOPPED, true)
                        val streamManager = poller.streamManager
                        if (streamManager != null) {
                            streamManager.releaseSessions()
                        }
                        val programData = liveContent.programData
                        EventHub.getInstance().debug("MediaSession", "Switching to live")
                        session.switchToLive(programData, position)
                        // This completion still runs PlaybackStartAction and playbackAuthorization
                        // below, though no player was made.
                        return@createPlayer rx.Completable.complete()
                    }
                }

                // Remove old listeners from player
                val existingPlayer = session.player
                // Clearing under the list's own lock detaches the previous player's listeners
                // before a new player replaces it.
                if (existingPlayer != null) {
                    synchronized(existingPlayer.listeners) {
                        existingPlayer.listeners.clear()
                    }
                }

                // Determine target: either activity/framelayout or surface
                val activity = session.activityRef.get()
                // The blackout source's target picks the path. A FrameLayout also needs a live
                // activity, and a Surface uses the application context. Anything else, including a
                // FrameLayout with no activity, ends in the error below.
                val blackoutSource = session.blackoutSource

                val viewGroup: ViewGroup?
                val surface: Surface?

                if (blackoutSource != null && blackoutSource.target is FrameLayout) {
                    viewGroup = blackoutSource.target as FrameLayout
                    surface = null
                } else if (blackoutSource != null && blackoutSource.target is Surface) {
                    viewGroup = null
                    surface = blackoutSource.target as Surface
                } else {
                    viewGroup = null
                    surface = null
                }

                if (activity != null && viewGroup != null) {
                    val streamManager = poller.streamManager
                    val sessionId = poller.sessionId

                    // Set up video view if holder is FrameViewHolder
                    if (blackoutSource is FrameViewHolder) {
                        // Only a FrameViewHolder gets a fresh VideoView; old children are removed
                        // first, so the container holds just this one.
                        val frameLayout = blackoutSource.target as? FrameLayout
                        if (frameLayout != null) {
                            if (frameLayout.childCount > 0) {
                                frameLayout.removeAllViews()
                            }
                            val videoView = VideoView(activity)
                            // Overlay session types draw the surface in the media-overlay layer
                            // and fill the container.
                            if (session.sessionType.usesOverlay()) {
                                videoView.surfaceView.setZOrderMediaOverlay(true)
                                videoView.setViewMode(ViewMode.FILL)
                            }
                            videoView.visibility = View.VISIBLE
                            videoView.tag = "VideoView"
                            // Wrap content in both directions, centred, since 17 is
                            // Gravity.CENTER.
                            val layoutParams = FrameLayout.LayoutParams(-2, -2, 17)
                            frameLayout.addView(videoView, layoutParams)
                        }
                    }

                    // Ordinal 0 live, 1 VOD, 2 recording (flag picks the alternate player);
                    // any other ordinal yields no player and fails below.
                    val basePlayer: BasePlayer? = when (session.session!!.mediaType.ordinal) {
                        1 -> VodPlayer(session, activity.applicationContext, activity, mediaParams, streamManager, sessionId)
                        2 -> if (session.session!!.alternateStream) {
                            AlternateRecordingPlayer(session, activity.applicationContext, activity, mediaParams, streamManager, sessionId)
                        } else {
                            RecordingPlayer(session, activity.applicationContext, activity, mediaParams, streamManager, sessionId)
                        }
                        0 -> LivePlayer(session, activity.applicationContext, activity, mediaParams, streamManager, sessionId)
                        else -> null
                    }

                    if (basePlayer != null) {
                        val config = mediaParams.getPlaybackConfiguration()
                        basePlayer.initialized = config.audioEnabled
                        basePlayer.released = config.tunneledPlayback
                    }
                    // A null from an unmatched ordinal is stored as well, so the check after both
                    // paths reports it.
                    session.player = basePlayer
                } else if (surface != null) {
                    // Surface path
                    val appContext = session.appContext
                    val streamManager = poller.streamManager
                    val sessionId2 = poller.sessionId
                    val applicationContext = appContext.applicationContext

                    val basePlayer: BasePlayer? = when (session.session!!.mediaType.ordinal) {
                        1 -> VodPlayer(session, applicationContext, null, mediaParams, streamManager, sessionId2)
                        2 -> if (session.session!!.alternateStream) {
                            AlternateRecordingPlayer(session, applicationContext, null, mediaParams, streamManager, sessionId2)
                        } else {
                            RecordingPlayer(session, applicationContext, null, mediaParams, streamManager, sessionId2)
                        }
                        0 -> LivePlayer(session, applicationContext, null, mediaParams, streamManager, sessionId2)
                        else -> null
                    }

                    if (basePlayer != null) {
                        val config = mediaParams.getPlaybackConfiguration()
                        basePlayer.initialized = config.audioEnabled
                        basePlayer.released = config.tunneledPlayback
                    }
                    session.player = basePlayer
                } else {
                    return@createPlayer rx.Completable.error(IllegalStateException("Expected either an activity and framelayout container or a surface"))
                }

                // Reading the player back from the session lets both creation paths meet here.
                val player = session.player
                if (player == null) {
                    return@createPlayer rx.Completable.error(IllegalStateException("Could not create player"))
                }

                // The new player gets the session's playbackCallback; the previous player's
                // listeners were cleared above.
                player.addListener(session.playbackCallback)
                EventHub.getInstance().verbose("MediaSession", "created player {}, starting playback", session.player)

                val playbackConfig = session.playbackConfiguration
                val playbackSpeed = playbackConfig.playbackSpeed
                val timingLogger = playbackConfig.timingLogger
                // STARTING_PLAYBACK is set before PlaybackStarter runs, which happens only once
                // the Completable is subscribed.
                session.stateMachine.setStateInternal(State.STARTING_PLAYBACK, true)

                val playerStarter = PlaybackStarter(session, session.player, timingLogger, position, playbackSpeed, poller)
                val action = MiscActionDispatcher(timingLogger, 2)
                // On subscription PlaybackStarter is called with an emitter and no backpressure.
                // Once it completes the emitter, the Completable completes and
                // MiscActionDispatcher runs.
                val subscribeCreate = OnSubscribeCreate<Any>(playerStarter as Action1<rx.Emitter<Any>>, rx.Emitter.BackpressureMode.NONE)
                val observable = rx.Completable.fromObservable(rx.Observable.unsafeCreate(subscribeCreate))
                val mappedAction = observable.doOnCompleted(action)
                mappedAction
            }

            // Subscribing starts the deferred work. On completion PlaybackStartAction runs before
            // playbackAuthorization, and any error from the paths above goes to callbackAdapter.
            completable.doOnCompleted(PlaybackStartAction(0, session, playbackTimingLogger))
                .subscribe(playbackAuthorization, session.callbackAdapter)
        } else {
            // A MAIN session whose current request differs from this one has moved on, so the
            // sessions acquired for this request are released.
            EventHub.getInstance().warn("MediaSession", "another playback session started, preempted!")
            val streamManager = poller.streamManager
            if (streamManager != null) {
                streamManager.releaseSessions()
            }
        }
    }
}
