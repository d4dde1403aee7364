/*
 * Runs playback for one screen area around an Android compat media session and a swappable player.
 * A caller on the main thread passes a playback URI to authorizeAndStartPlaybackForUri, which
 * parses it into a MediaRequest. A TV live request with seekPosition -1 builds a session model at
 * once through startLivePlayback; any other request fetches one on an IO thread through
 * fetchSession. startPlayback then branches on the state machine: it either works out a start
 * position, builds a media URL and authorizes it, or first stops the existing player and restarts.
 * The shared state is the state machine, session, mediaRequest, player and the listener queue, and
 * isBlackedOut and the overlay callback add blackout handling on top.
 */
package app.session

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.TimingLogger
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.exoplayer.MultiCallbackAdapter
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DispatchingListener
import com.symerex.client.connect.core.DispatchingRunnable
import com.symerex.client.connect.core.datasources.CallbackHandler
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.lifecycle.MultiplexedTask
import com.symerex.client.connect.core.location.LocationChainFunc
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.blackout.BlackoutController
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView
import com.symerex.client.connect.core.media.blackout.BlackoutRangeChecker
import com.symerex.client.connect.core.media.blackout.BlackoutRangeRequester
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.params.MediaPlayerParamsFactory
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.connect.core.media.session.authorization.SessionPlaybackAuthorizer
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.mediaengine.MediaException
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.mediaengine.PlayerType
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.liteEpg.LiteProgramData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import app.deeplink.DeepLinkUrls
import app.player.tracks.FrameViewHolder
import app.player2.BasePlayer
import app.player2.EmptyPlaybackListener
import app.player2.PlaybackToggleTask
import app.deferred.SwitchingCallback
import app.playback.tracking.PlaybackStats
import app.catchup.RecordingSessionFunc
import app.mapping.BasicResultSelector
import app.tasks.CcListUpdater
import stream.StreamInfo
import tracks.AudioTrack
import app.support.utils.TimeFormatter
import app.binders.RecordOptionsBinder
import playback3.PlaybackSessionModel
import playback3.PlaybackSessionModelFetcher
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import rx.Completable
import rx.Emitter
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Func1
import rx.functions.Actions
import rx.internal.operators.OnSubscribeCreate
import rx.schedulers.Schedulers

/**
 * The activity is held only weakly. The layout is wrapped in a FrameViewHolder and kept as
 * blackoutSource. The tag names the compat session. The interceptor goes to SessionCallback and is
 * also read by DefaultMediaSessionListener.
 */
class MediaSession(activity: Activity, layout: FrameLayout, tag: String, sessionType: MediaSessionType, interceptor: PlaybackInterceptor?) {

    /**
     * DefaultMediaSessionListener reads this. Once isHandled is true while the engine is playing,
     * that listener unregisters itself.
     */
    val interceptor: PlaybackInterceptor?

    @JvmField
    val appContext: Context

    /**
     * At most one of these is registered, because authorizeAndStartPlaybackForUri removes the old
     * one before it may add a new one. It is added only for verbose-logging or catchup requests.
     */
    var listener: DefaultMediaSessionListener? = null

    /**
     * When the activity has been collected, startPlayback returns without running its next action,
     * and authorizeAndStartPlaybackForUri returns false.
     */
    val activityRef: WeakReference<Activity>

    /**
     * Each authorizeAndStartPlaybackForUri call replaces this, using a default instance when none
     * is given. switchToLive passes the current one back in, and copyConfiguration reads its
     * drmSessionId and preferredDecoder.
     */
    @JvmField
    var playbackConfiguration: PlaybackConfiguration = PlaybackConfiguration()

    @JvmField
    val mediaSession: MediaSessionCompat

    /**
     * In the restart branch, startPlayback detaches this from the old player before stopping it,
     * so the stop sequence of the outgoing player does not report through it.
     */
    val playbackCallback: PlayerStatusCallback

    @JvmField
    val mediaController: MediaControllerCompat

    /**
     * The constructor adds this to listeners, so it gets the same listener events as any other
     * registered listener.
     */
    val playbackCallbacks: PlaybackCallbacks

    /**
     * startPlayback branches on the ordinal of this state. Ordinals 0 and 1 start authorization,
     * and 2 and 4 stop and restart; any other ordinal does nothing.
     */
    @JvmField
    val stateMachine: SessionStateManager

    @JvmField
    val sessionType: MediaSessionType

    /**
     * startPlayback and DefaultMediaSessionListener dereference this with !!, so it must be set
     * before playback starts. startLivePlayback sets it directly.
     */
    @JvmField
    var session: PlaybackSessionModel? = null

    /**
     * fetchSession unsubscribes any earlier fetch before it starts a new one, so only the latest
     * request can deliver a session model.
     */
    var sessionSubscription: Subscription? = null

    var authSubscription: Subscription? = null

    @JvmField
    var interopSubscription: Subscription? = null

    /**
     * The concurrent queue allows listeners to be added or removed while events are delivered from
     * other threads. The same instance can be added twice, and removeListener drops one occurrence
     * per call.
     */
    val listeners = ConcurrentLinkedQueue<MediaSessionListener>()

    val blackoutController: BlackoutController

    val timeshiftHelper: TimeshiftHelper

    @JvmField
    var player: BasePlayer? = null

    /**
     * Serves as the error handler for the authorization, stop and session-fetch subscriptions.
     */
    val callbackAdapter = MultiCallbackAdapter(this, 3)

    @JvmField
    var pendingPlayback = false

    var blackoutSource: RecordOptionsBinder? = null

    /**
     * A dynamic proxy that implements MediaSessionListener, where every method call goes to a
     * ListenerProxyHandler bound to this session. It must stay declared above the init block,
     * because Kotlin runs initializers in declaration order and init passes it to both callback
     * objects.
     */
    val listenerProxy: MediaSessionListener = Proxy.newProxyInstance(
            MediaSession::class.java.classLoader, arrayOf<Class<*>>(MediaSessionListener::class.java), ListenerProxyHandler(this)) as MediaSessionListener
    /**
     * The most recently parsed request. shouldStoreSession compares late fetch results against it,
     * and startPlayback requires it to be non-null.
     */
    @JvmField
    var mediaRequest: MediaRequest? = null

    var lastSeekTimestamp: Long = -1

    fun addListener(mediaSessionListener: MediaSessionListener) {
        listeners.add(mediaSessionListener)
    }

    /**
     * Removes one element equal to the argument; nothing changes when it is absent.
     */
    fun removeListener(mediaSessionListener: MediaSessionListener) {
        listeners.remove(mediaSessionListener)
    }

    /**
     * switchToLive records the outgoing player's state here, or CLOSED when that player has no
     * engine.
     */
    var playerState: PlayerState = PlayerState.PLAY

    /**
     * When true, authorizeAndStartPlaybackForUri returns false and shouldStoreSession refuses
     * fetched models.
     */
    var released = false

    init {
        val applicationContext: Context = activity.applicationContext
        val frameViewHolder = FrameViewHolder(layout)
        this.blackoutSource = frameViewHolder
        this.sessionType = sessionType
        // Calling applicationContext on the application context again returns the same context, so
        // the session never holds the activity strongly.
        appContext = applicationContext.applicationContext
        activityRef = WeakReference(activity)
        this.mediaSession = MediaSessionCompat(appContext, tag)
        this.mediaSession.setMediaButtonReceiver(null)

        // Session callbacks are posted to a main-looper handler, whatever thread builds this
        // object.
        this.mediaSession.setCallback(SessionCallback(this, interceptor), Handler(Looper.getMainLooper()))
        this.playbackCallback = PlayerStatusCallback(appContext, this, listenerProxy)

        // Handles media buttons and transport controls
        this.mediaSession.setFlags(3)
        // The controller is created from the token of the compat session, so that session must
        // exist first.
        this.mediaController = MediaControllerCompat(appContext, this.mediaSession.sessionToken)
        this.playbackCallbacks = PlaybackCallbacks(appContext, this, mediaController, listenerProxy)
        this.stateMachine = SessionStateManager(this)
        addListener(this.playbackCallbacks)
        // The last argument is true only for the MAIN session type, so secondary sessions build
        // their blackout controller with false.
        this.blackoutController = BlackoutController(BlackoutCallback(),
                BlackoutOverlayCallback(),
                BlackoutRangeRequester(),
                appContext,
                this.sessionType == MediaSessionType.MAIN)
        this.timeshiftHelper = TimeshiftHelper(this)
        // With a null handler, the compat controller delivers the blackout timer callbacks on the
        // thread that registers them, which is the constructing thread.
        mediaController.registerCallback(this.blackoutController.timerCallback, null)
        this.interceptor = interceptor
    }

    /**
     * The events that the player callbacks send to session listeners. All of them reach
     * listenerProxy, and DefaultMediaSessionListener implements only two of them.
     */
    interface MediaSessionListener {
        fun onSessionEnded()
        fun onChannelSelected(epgChannel: EpgChannel?, mediaSessionType: MediaSessionType?, blackoutActive: Boolean)
        fun onPrepared()
        fun onBufferUpdate(percent: Int, duration: Long)
        fun onEndOfMedia()
        fun onPositionChanged(position: Long)
        fun onTracksChanged(audioTrackList: List<AudioTrack>?, audioTrack: AudioTrack?)
        fun onDataReceived(bytes: ByteArray?)
        fun onMetadataChanged(mediaInfo: PlaybackStats?)
        fun onReady()
        fun onRetry()
        fun onSeek(old: Long, new: Long)
        fun resetStats()
        fun onCuePoint(streamInfo: StreamInfo?, mediaInfo: PlaybackStats?)
    }

    /**
     * Ends a stop wait. onSourceChanged and onResume both complete the emitter, so whichever comes
     * first finishes it. onComplete only asks the player to stop and leaves the emitter open.
     */
    inner class PlayerEventListener(private val player: BasePlayer, private val completable: Emitter<*>) : EmptyPlaybackListener() {

        override fun onSourceChanged(message: String?, cause: String?, code: Long) {
            // The code is logged as hex digits, for example 255 becomes "ff".
            val dumpHexString: String = java.lang.Long.toHexString(code)
            EventHub.getInstance().debug(MEDIA_SESSION, "onError {}({}) in state {}, in listener for player {}, current player {}", message, dumpHexString, stateMachine, player, this@MediaSession.player)
            completable.onCompleted()
        }

        override fun onResume() {
            EventHub.getInstance().verbose(MEDIA_SESSION, "in state {}, in listener for player {}, current player {}, playback stopped", stateMachine, player, this@MediaSession.player)
            completable.onCompleted()
        }

        override fun onComplete() {
            EventHub.getInstance().verbose(MEDIA_SESSION, "onPlaying() in state {}, in listener for player {}, current player {}, calling stopPlayback", stateMachine, player, this@MediaSession.player)
            player.stopPlayback()
        }
    }

    /**
     * A listener that removes itself under set conditions, so the listener field is cleared along
     * with it.
     */
    inner class DefaultMediaSessionListener : MediaSessionListener {

        override fun onSessionEnded() {
            // Both calls use session!!, so a session-ended event that arrives while no session is
            // set throws here.
            val programData: ProgramData? = this@MediaSession.session!!.getProgramData()
            val recording: Recording? = this@MediaSession.session!!.getRecording()
            // The listener stays registered only when program data and a recording both exist and
            // catchup is disabled. For example, a null recording, or a program with
            // is_catchup_enabled set, unregisters it.
            if (programData == null || recording == null || programData.is_catchup_enabled) {
                if (listener != null) {
                    removeListener(listener!!)
                    listener = null
                }
            }
        }

        override fun onChannelSelected(epgChannel: EpgChannel?, mediaSessionType: MediaSessionType?, blackoutActive: Boolean) {
        }

        override fun onPrepared() {
        }

        override fun onBufferUpdate(percent: Int, duration: Long) {
        }

        override fun onEndOfMedia() {
        }

        override fun onPositionChanged(position: Long) {
            // This needs a player. The check goes further only while the engine reports PLAY.
            val enginePlayer = this@MediaSession.player!!.player
            if (enginePlayer != null && enginePlayer.getPlayerState() == PlayerState.PLAY) {
                val interceptor: PlaybackInterceptor? = this@MediaSession.interceptor
                if (interceptor != null && interceptor.isHandled) {
                    if (listener != null) {
                        removeListener(listener!!)
                        listener = null
                    }
                }
            }
        }

        override fun onTracksChanged(audioTrackList: List<AudioTrack>?, audioTrack: AudioTrack?) {
        }

        override fun onDataReceived(bytes: ByteArray?) {
        }

        override fun onMetadataChanged(mediaInfo: PlaybackStats?) {
        }

        override fun onReady() {
        }

        override fun onRetry() {
        }

        override fun onSeek(old: Long, new: Long) {
        }

        override fun resetStats() {
        }

        override fun onCuePoint(streamInfo: StreamInfo?, mediaInfo: PlaybackStats?) {
        }
    }

    companion object {

        private val MEDIA_SESSION = "MediaSession"

        /**
         * Builds a new configuration instead of changing the source. It keeps only the source's
         * DRM session id and preferred decoder. It turns off captions, subtitles, audio, adaptive
         * bitrate and start-on-prepare, disables the secure decoder and enables tunneled playback.
         */
        fun copyConfiguration(mediaSession2: MediaSession): PlaybackConfiguration {
            val drmSessionId: String? = mediaSession2.playbackConfiguration.drmSessionId
            val playbackConfiguration = PlaybackConfiguration()
            playbackConfiguration.closedCaptionsEnabled = false
            playbackConfiguration.startOnPrepare = false
            playbackConfiguration.subtitlesEnabled = false
            playbackConfiguration.audioEnabled = false
            playbackConfiguration.adaptiveBitrate = false
            playbackConfiguration.drmSessionId = drmSessionId
            playbackConfiguration.preferredDecoder = mediaSession2.playbackConfiguration.preferredDecoder
            playbackConfiguration.secureDecoderDisabled = true
            playbackConfiguration.tunneledPlayback = true
            return playbackConfiguration
        }
    }

    /**
     * Either authorizes a new start or stops the current player before restarting, depending on
     * the state. The session and mediaRequest fields must both be set beforehand. nextAction runs
     * only through the success actions, and an empty action stands in when it is null.
     */
    fun startPlayback(timingLogger: TimingLogger?, overrideDai: Boolean, nextAction: Action0?) {
        if (activityRef.get() == null) {
            return
        }
        // The blackout check stops only when StringUtils.isEmpty treats the alternate_media_id
        // parameter as empty. Alternate-media requests keep their running check.
        if (StringUtils.isEmpty(mediaRequest!!.uri.getQueryParameter("alternate_media_id"))) {
            blackoutController.stopBlackoutCheck()
        }

        val doneAction: Action0
        if (nextAction == null) {
            // A no-op action is used so that the later actions can always run doneAction without a
            // null check.
            doneAction = Actions.empty<Any, Any, Any, Any, Any, Any, Any, Any, Any>()
        } else {
            doneAction = nextAction
        }
        val currentSession: PlaybackSessionModel? = session
        if (currentSession!!.mediaType == MEDIA_TYPE.LIVE) {
            val epgChannel = currentSession.primaryContent.channelData
            EventHub.getInstance().verbose(MEDIA_SESSION, "in state {}, request to play ref id {} media id {} (Channel {} - {}), current player {}", stateMachine, epgChannel.channelId, epgChannel.mediaId, epgChannel.channelNumber, epgChannel.name, player)
        }
        // With any ordinal other than 0, 1, 2 or 4, nothing is scheduled, and doneAction never
        // runs.
        when (stateMachine.state.ordinal) {
            0, 1 -> {
                // The state moves on before the asynchronous authorization begins.
                stateMachine.setStateInternal(State.AUTHORIZING_PLAYBACK, true)
                val seekPosition = mediaRequest!!.seekPosition
                // Translate the requested offset into an absolute start position
                val startPosition: Int
                // Turns the requested offset into an absolute start value for each media type
                // ordinal. The result is truncated to Int when it is passed on.
                when (currentSession.mediaType.ordinal) {
                    0 -> {
                        // A negative offset, or no live content, gives 0. Otherwise the offset is
                        // capped at duration - 1 and the program start is added. For example, with
                        // start 1000 and duration 3600, offset 120 gives 1120 and offset 5000
                        // gives 4599.
                        if (seekPosition >= 0) {
                            val liveContent = currentSession.liveContent
                            if (liveContent != null) {
                                val programData = liveContent.programData
                                startPosition = (Math.min(seekPosition.toLong(), programData.duration - 1L) + programData.start_time).toInt()
                                EventHub.getInstance().verbose(MEDIA_SESSION, "translated live start position to {}", startPosition)
                            } else {
                                startPosition = 0
                            }
                        } else {
                            startPosition = 0
                        }
                    }
                    // Clamps the offset to the range 0 to sortOrder - 1. With sortOrder 10, -5
                    // gives 0 and 50 gives 9.
                    1 -> startPosition = Math.max(0L, Math.min(seekPosition.toLong(), currentSession.primaryContent.sortOrder - 1L)).toInt()
                    2 -> {
                        val recording: Recording? = currentSession.recordingContent.recording
                        if (recording != null) {
                            // Raises a negative offset to 0, caps it at the recording duration -
                            // 1, and adds the recording start. For example, start 2000, duration
                            // 600 and offset 700 give 2599.
                            startPosition = (Math.min(Math.max(0, seekPosition).toLong(), ClientUtils.getRecordingDuration(recording)!! - 1L) + recording.recording_start_time).toInt()
                        } else {
                            val liveContent = currentSession.liveContent
                            if (liveContent == null) {
                                // A recording-type session needs either a recording or live
                                // program data; with neither it fails at once.
                                throw IllegalArgumentException("Recording session without recording or program: " + currentSession)
                            }
                            val programData = liveContent.programData
                            startPosition = (Math.min(Math.max(0, seekPosition).toLong(), programData.duration - 1L) + programData.start_time).toInt()
                        }
                        EventHub.getInstance().verbose(MEDIA_SESSION, "translated recording start position to {}", startPosition)
                    }
                    else -> throw IllegalArgumentException("Unknown player type")
                }
                val authController: AuthController = (AppManager.appDependencies as ConnectComponentImpl).getAuthController()
                // A missing alternate media id is passed as an empty string.
                val mediaPlayerParams = MediaPlayerParamsFactory.createPlayerParams(appContext, currentSession, playbackConfiguration, startPosition.toLong(), currentSession.startOver, overrideDai, (if (mediaRequest != null) mediaRequest!!.alternateMediaId ?: "" else ""))
                val buildMediaUrl = (AppManager.appDependencies as ConnectComponentImpl).getPcdManager()
                val playerType: PlayerType = mediaPlayerParams.playerType
                val vodSessionType = sessionType
                val mediaUrl: String
                try {
                    // A MediaException from building the URL is rethrown as IllegalStateException,
                    // so startPlayback fails synchronously before any authorization is subscribed.
                    mediaUrl = buildMediaUrl.buildMediaUrl(appContext, vodSessionType, mediaPlayerParams, playerType, null)!!
                } catch (mediaException: MediaException) {
                    throw IllegalStateException("Wrong params to URL Manager: $mediaException")
                }
                // Authorization and the location mapping run on an IO thread. The result is
                // delivered on the main thread to PlaybackAuthorizedAction, which gets the session
                // captured above and doneAction, and errors go to callbackAdapter.
                authSubscription = SessionPlaybackAuthorizer.authorizePlaybackSingle(appContext, activityRef.get(), authController, currentSession, mediaPlayerParams, mediaUrl, mediaController)
                        .map(LocationChainFunc(mediaPlayerParams, 2))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(PlaybackAuthorizedAction(this, currentSession, timingLogger, doneAction), callbackAdapter as rx.functions.Action1<Throwable>)
            }
            2, 4 -> {
                // Marks a restart, detaches the session callback from the old player, and waits
                // for the stop completable. On completion, MultiplexedTask runs first and then
                // PlaybackStopAction, which gets overrideDai and doneAction for the new start.
                stateMachine.setStateInternal(State.RESTARTING_PLAYBACK, true)
                timingLogger?.addSplit("request stop existing playback")
                player!!.removeListener(playbackCallback)
                createStopCompletable(player!!).doOnCompleted(MultiplexedTask(timingLogger, 1)).subscribe(PlaybackStopAction(this, timingLogger, overrideDai, doneAction), callbackAdapter)
            }
        }
    }

    /**
     * Must be called on the main thread. Returns true once a start has been scheduled, even though
     * it finishes asynchronously. Returns false when the session is released, the activity is
     * gone, the same request is busy in a transitional state, or the TV live channel is not found.
     */
    fun authorizeAndStartPlaybackForUri(uri: Uri, playbackConfiguration: PlaybackConfiguration?): Boolean {
        val configuration: PlaybackConfiguration

        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalStateException("must call authorizeAndStartPlaybackForUri from main thread")
        }
        EventHub.getInstance().debug(MEDIA_SESSION, "authorizeAndStartPlaybackForUri: {}", uri)
        val context = activityRef.get()
        if (!released && context != null) {
            // A repeat of the active request may restart only from STOPPED or PLAYING. Because
            // isPlaybackInProgress already returns false when STOPPED, in practice only PLAYING
            // lets a duplicate through.
            if (isPlaybackInProgress(uri)) {
                val state = stateMachine.state
                if (state != State.STOPPED && state != State.PLAYING) {
                    return false
                }
            }
            // Drops the previous request's default listener before the new request replaces
            // mediaRequest.
            val listener = listener
            if (listener != null) {
                removeListener(listener)
                this.listener = null
            }
            val mediaRequest: MediaRequest = MediaRequest.parse(uri)
            this.mediaRequest = mediaRequest
            configuration = playbackConfiguration ?: PlaybackConfiguration()
            this.playbackConfiguration = configuration
            val timerLogger = configuration.timingLogger
            // parse turns a missing or non-numeric seekPosition into 0, so this fast path is taken
            // only when the URI explicitly carries -1.
            if (AppManager.isTv() && mediaRequest.mediaType == MEDIA_TYPE.LIVE && mediaRequest.seekPosition == -1) {
                timerLogger?.addSplit("parsed uri")
                if (activityRef.get() != null) {
                    val channel = AppManager.mainController.getEpgRepository().getChannelById(mediaRequest.id)
                    if (channel != null) {
                        // Channels with daiMedia first load their current programs.
                        // LiveProgramConsumer continues asynchronously, so true is returned before
                        // playback starts.
                        if (channel.daiMedia != null) {
                            val networkSingle = AppManager.mainController.getEpgRepository().loadPrograms(TimeUtils.now(), channel.channelId!!, false)
                            networkSingle.subscribe(ConsumerSingleObserver(LiveProgramConsumer(this, mediaRequest, timerLogger, channel, 0), CallbackHandler(3)))
                            return true
                        }
                        startLivePlayback(mediaRequest, timerLogger, channel, null)
                        return true
                    }
                }
                // By this point mediaRequest and playbackConfiguration have already been replaced,
                // even though false is returned.
                return false
            }
            if (this.playbackConfiguration.verboseLogging || this.mediaRequest!!.isCatchup) {
                this.listener = DefaultMediaSessionListener()
                addListener(this.listener!!)
            }
            // Disabled channels are included here, so live requests on this path go through the
            // general fetch branch.
            fetchSession(context, mediaRequest, true, SwitchingCallback(1, this, timerLogger))
            return true
        }
        return false
    }

    /**
     * Builds a live session model locally without fetching anything, and publishes the channel and
     * optional program to the current-content tracker. It clears the compat metadata, then stores
     * the model before startPlayback, because startPlayback reads the session field. programData
     * may be null.
     */
    fun startLivePlayback(mediaRequest: MediaRequest, timingLogger: TimingLogger?, channel: EpgChannel, programData: ProgramData?) {
        val playbackSessionModel = PlaybackSessionModel()
        playbackSessionModel.mediaType = MEDIA_TYPE.LIVE
        val fromChannel = ContentDataFactory.fromChannel(channel)
        fromChannel.programData = programData
        playbackSessionModel.primaryContent = fromChannel
        EventHub.getInstance().currentContent.update(channel, programData)
        mediaSession.setMetadata(MediaMetadataCompat.Builder().build())

        session = playbackSessionModel
        startPlayback(timingLogger, false, DispatchingRunnable(1, this, mediaRequest))
    }

    /**
     * Same object returns true at once, and a null on either side returns false. When the current
     * session is start-over, the other must also be start-over with the same live content id.
     * Otherwise the media type and primary content id must match.
     */
    fun isSameSession(playbackSessionModel: PlaybackSessionModel?): Boolean {
        if (session === playbackSessionModel) {
            return true
        }
        if (session == null || playbackSessionModel == null) {
            return false
        }
        if (session!!.startOver) {
            val liveContent = playbackSessionModel.liveContent
            return playbackSessionModel.startOver && session!!.liveContent.contentId.equals(liveContent.contentId)
        }
        return session!!.mediaType == playbackSessionModel.mediaType && session!!.primaryContent.contentId.equals(playbackSessionModel.primaryContent.contentId)
    }

    /**
     * Cancels any earlier fetch and captures the current session before anything changes. It then
     * builds one of three pipelines: catchup, which loads the recording through the RxJava 3 to 1
     * bridge; live without disabled channels, with fetch logging off; or a general fetch. Each
     * pipeline adds artwork and must emit exactly one item, because toSingle fails otherwise.
     */
    fun fetchSession(context: Context, mediaRequest: MediaRequest, includeDisabledChannels: Boolean, nextAction: Action0?) {
        val prevSession: PlaybackSessionModel? = session
        if (sessionSubscription != null) {
            sessionSubscription!!.unsubscribe()
            sessionSubscription = null
        }
        val mediaType: MEDIA_TYPE? = mediaRequest.mediaType
        val isCatchup = mediaRequest.isCatchup
        val id = mediaRequest.id
        val fetchSessionModel: Single<Pair<Any?, Any?>> = if (isCatchup) {
            val artworkLoader = ArtworkLoader()
            val sessionModelFetcher = PlaybackSessionModelFetcher(PlaybackSessionModelFetcher.SessionRequest(id))
            // A catchup request needs an id, because a null id throws here.
            val recordingSessions = RxJavaInterop.toV1Single(RecordingUtils.fetchCatchupRecording(id!!))
                    .flatMap(RecordingSessionFunc(sessionModelFetcher, 2))
                    .toObservable()
            recordingSessions.flatMap(ArtworkOrFallbackFunc(0, artworkLoader, context) as Func1<Any?, Observable<Any?>>, BasicResultSelector(11)).toSingle()
        } else if (MEDIA_TYPE.LIVE == mediaType && !includeDisabledChannels) {
            val artworkLoader = ArtworkLoader()
            val advancedBuilder = PlaybackSessionModelFetcher.SessionRequest(MEDIA_TYPE.LIVE, id)
            advancedBuilder.withLogging = false
            val liveSessions = PlaybackSessionModelFetcher(advancedBuilder).fetchSessionModel()
            liveSessions.flatMap(ArtworkOrFallbackFunc(0, artworkLoader, context) as Func1<Any?, Observable<Any?>>, BasicResultSelector(13)).toSingle()
        } else {
            val artworkLoader = ArtworkLoader()
            val sessions = PlaybackSessionModelFetcher(PlaybackSessionModelFetcher.SessionRequest(mediaType, id)).fetchSessionModel()
            sessions.flatMap(ArtworkOrFallbackFunc(0, artworkLoader, context) as Func1<Any?, Observable<Any?>>, BasicResultSelector(9)).toSingle()
        }

        // Fetching runs on an IO thread, and PlaybackSessionUpdater receives the result on the
        // main thread together with the earlier session and the request.
        sessionSubscription = fetchSessionModel.lift(SessionRequestOperator(mediaRequest, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaybackSessionUpdater(this, prevSession, mediaRequest, nextAction), callbackAdapter as rx.functions.Action1<Throwable>)
    }

    /**
     * Joins the engine's debug lines, putting a newline before each one, so ["a","b"] gives
     * "\na\nb". Returns "{}" when there is no player, no engine, or no lines.
     */
    fun getDebugInfo(): String {
        val player = this.player
        if (player != null) {
            val enginePlayerWrapper = player.player
            val debugLines: Array<String> = if (enginePlayerWrapper == null) emptyArray() else enginePlayerWrapper.getDebugLines()
            if (StringUtils.hasItems(debugLines)) {
                val sb = StringBuilder()
                val length = debugLines.size
                for (i in 0 until length) {
                    sb.append('\n')
                    sb.append(debugLines[i])
                }
                return sb.toString()
            }
        }
        return "{}"
    }

    /** True while the session is playing. */
    fun isPlaybackReady(): Boolean = stateMachine.state == com.symerex.client.connect.core.media.session.State.PLAYING

    fun getMediaSessionToken(): MediaSessionCompat.Token {
        return mediaSession.sessionToken
    }

    /**
     * Always false while STOPPED. Otherwise true when the parsed URI equals the current request.
     * For a live URI with a session present, it is also true when the lite program found for the
     * URI's id has the session's sessionId.
     */
    fun isPlaybackInProgress(uri: Uri): Boolean {
        val parsedRequest: MediaRequest = MediaRequest.parse(uri)
        if (stateMachine.state != State.STOPPED) {
            if (parsedRequest.matches(mediaRequest)) {
                EventHub.getInstance().verbose(MEDIA_SESSION, "playback request for ref id {}, already in progress", parsedRequest.id)
                return true
            } else if (parsedRequest.mediaType == MEDIA_TYPE.LIVE && session != null) {
                val liteProgramData: LiteProgramData? = AppManager.mainController.getEpgRepository().getLiteProgram(uri.getQueryParameter("id"))
                if (liteProgramData != null && this.session!!.sessionId.equals(liteProgramData.id)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * seekPosition is mutable. The other fields are fixed once parse builds the request.
     */
    class MediaRequest(val mediaType: MEDIA_TYPE?, val id: String?, val isCatchup: Boolean, var seekPosition: Int, val uri: Uri, val alternateMediaId: String?) {

        /**
         * Compares type, id, seek position, catchup flag and alternate id; the raw URI is not
         * compared.
         */
        fun matches(mediaRequest: MediaRequest?): Boolean {
            return (mediaRequest != null && mediaType == mediaRequest.mediaType &&
                    id!! == mediaRequest.id &&
                    seekPosition == mediaRequest.seekPosition && isCatchup == mediaRequest.isCatchup &&
                    alternateMediaId!! == mediaRequest.alternateMediaId)
        }

        companion object {
            /**
             * Reads query parameters only. A mediaType value that is not a constant name makes
             * valueOf throw, while an absent one gives null.
             */
            fun parse(uri: Uri): MediaRequest {
                val mediaTypeName: String? = uri.getQueryParameter("mediaType")
                val mediaType = if (mediaTypeName != null) MEDIA_TYPE.valueOf(mediaTypeName) else null
                val id: String? = uri.getQueryParameter("id")
                var seekPosition: Int
                try {
                    // parseInt throws for a missing or non-numeric value, and the catch turns that
                    // into 0; "-1" stays -1.
                    seekPosition = Integer.parseInt(uri.getQueryParameter("seekPosition"))
                } catch (e: Exception) {
                    seekPosition = 0
                }

                // Only "true", in any letter case, gives true; an absent value gives false.
                val isCatchup = java.lang.Boolean.parseBoolean(uri.getQueryParameter("isCatchup"))
                val alternateMediaId = uri.getQueryParameter("alternate_media_id")
                val mediaRequest = MediaRequest(mediaType, id, isCatchup, seekPosition, uri, if (alternateMediaId == null) "" else alternateMediaId)
                EventHub.getInstance().verbose(MEDIA_SESSION, "URI parsed: mediaType == {}, ID == {}, starting position == {} is catchup == {}, uri == {}", mediaType, id, mediaRequest.seekPosition, isCatchup, uri)
                return mediaRequest
            }
        }
    }

    /**
     * Returns blackoutActive OR (program still airing AND range flag). The range flag comes from
     * the checker's latest range, and is false when there is no checker or no range. For example,
     * with no active blackout, a program still airing and a cached range flagged true, the result
     * is true.
     */
    fun isBlackedOut(): Boolean {
        var timestamp: Long = MediaAlertHelper.getLiveStartPosition(this)
        var rangeBlackedOut: Boolean
        val blackoutChecker: BlackoutRangeChecker? = this.blackoutController.blackoutChecker
        if (blackoutChecker != null) {
            val onMainThread = Looper.myLooper() == Looper.getMainLooper()
            // Only callers off the main thread block, for up to three seconds, waiting for the
            // first range. After a timeout the range may still be null, and the method falls
            // through to the warning.
            if (blackoutChecker.latestRange == null && !onMainThread) {
                try {
                    blackoutChecker.latch.await(3000, TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                    EventHub.getInstance().warn("BlackoutRangeChecker", "Range check interrupted, return false for blackout")
                    rangeBlackedOut = false
                    if (blackoutController.blackoutActive || (blackoutController.isProgramStillAiring() && rangeBlackedOut)) {
                        return true
                    }
                    return false
                }

            }
            val range: Pair<ProgramKey, Boolean>? = blackoutChecker.latestRange
            if (range != null) {
                val rangeProgram: ProgramData = range.first.program
                if (TimeFormatter.isInRange(timestamp, rangeProgram.start_time, rangeProgram.end_time)) {
                    EventHub.getInstance().debug("BlackoutRangeChecker", "timestamp in segment return " + range.second + "...")
                    rangeBlackedOut = range.second
                    if (blackoutController.blackoutActive || (blackoutController.isProgramStillAiring() && rangeBlackedOut)) {
                        return true
                    }
                    return false
                }
                // The cached range belongs to another program, so a new check is started, but this
                // call still answers with the old range's flag.
                EventHub.getInstance().debug("BlackoutRangeChecker", "Scheduling a new range check because program has changed...")
                blackoutChecker.startRangeCheck()
                rangeBlackedOut = range.second
                if (blackoutController.blackoutActive || (blackoutController.isProgramStillAiring() && rangeBlackedOut)) {
                    return true
                }
                return false
            }
            EventHub.getInstance().warn("BlackoutRangeChecker", "Range check not available, return false for now")
        }
        rangeBlackedOut = false
        if (blackoutController.blackoutActive || (blackoutController.isProgramStillAiring() && rangeBlackedOut)) {
            return true
        }
        return false
    }

    /**
     * Cold: nothing happens until something subscribes, and each subscription runs
     * DispatchingListener again for the given player, without backpressure. The completable
     * finishes when that emitter completes.
     */
    fun createStopCompletable(player: BasePlayer): Completable {
        return Completable.fromObservable(Observable.create(OnSubscribeCreate<Any>(DispatchingListener(0, this, player) as rx.functions.Action1<rx.Emitter<Any>>, rx.Emitter.BackpressureMode.NONE)))
    }

    inner class BlackoutCallback : BlackoutController.PlaybackHost

    /**
     * Fills in the blackout overlay and then interrupts playback. Both showOverlay and its player
     * handling need a player to be set.
     */
    inner class BlackoutOverlayCallback : BlackoutController.OverlayHandler {

        fun getOwner(): MediaSession = this@MediaSession

        override fun showOverlay(view: BlackoutOverlayView) {
            val isSecondary = sessionType != MediaSessionType.MAIN
            val isTv = AppManager.isTv()
            val messageView: TextView? = view.messageView
            val content: String = view.content
            if (messageView != null) {
                messageView.text = content
                messageView.gravity = Gravity.CENTER
                // The larger dimension text size is used only for the main session on TV.
                if (!isSecondary && isTv) {
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(R.dimen.blackout_overlay_text_size))
                }
                messageView.setTextColor(view.resources.getColor(if (isTv) R.color.tv_white else R.color.white))
            }
            val imageView: SimpleDraweeView? = view.imageView
            if (imageView != null) {
                val hierarchy: GenericDraweeHierarchy = imageView.hierarchy
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                val defaultImage = if (isSecondary) R.drawable.blackout_default_image else R.drawable.blackout_default_image_1080
                // The overlay content string is used as both the message text and the image URI.
                // When it is non-empty, the default image is shown if loading fails; when it is
                // empty, the default image is shown directly.
                if (content.length > 0) {
                    hierarchy.setFailureImage(defaultImage)
                    imageView.setImageURI(content)
                } else {
                    imageView.setImageResource(defaultImage)
                }
            }
            val currentPlayer = player!!
            val enginePlayer = currentPlayer.player
            val handler: Handler = currentPlayer.handler
            // Playback is toggled on the player's handler, and updates are stopped only when the
            // engine is playing. The end reason and the caption update are recorded in every case.
            if (enginePlayer != null && enginePlayer.getPlayerState() == PlayerState.PLAY) {
                handler.post(PlaybackToggleTask(currentPlayer, 0))
                currentPlayer.stopUpdates()
            }
            EventHub.getInstance().mediaStats.setEndReason(MediaStats.EndReason.SYSTEM_INTERRUPT, "blackout_restrictions")
            EventHub.getInstance().debug("j", "start black out in " + currentPlayer.playerName)
            handler.post(CcListUpdater(9, currentPlayer, view))
        }
    }

    /** Set while an ad break plays; seek controls stay hidden meanwhile. */
    @Volatile
    var adPlaying = false

    /**
     * adPlaying is volatile, so a read here sees writes made on other threads.
     */
    fun isAdPlaying(): Boolean = adPlaying

    /** The most recent connection details of the player, for network error logs. */
    fun connectionRecords(): String = getDebugInfo()

    val playbackNotifier = PlaybackNotice()

    val controlsState = ControlsState()

    val playerController = PlayerControl()

    /** The system's playback notification and lock screen controls follow the compat session. */
    inner class PlaybackNotice {
        // Deactivating the compat session is the only thing this does.
        fun dismiss() {
            mediaSession.isActive = false
        }
    }

    /** Whether the session's transport controls are active (a stopped screen turns them off). */
    inner class ControlsState {
        /**
         * Reads and writes go straight to the compat session's active flag; this class keeps no
         * separate copy.
         */
        var active: Boolean
            get() = mediaSession.isActive
            set(value) {
                mediaSession.isActive = value
            }
    }

    /** Stops the current player once its controller is stopped, and drops it from the session. */
    inner class PlayerControl {
        /**
         * Clears the field before stopping, so a second call, or any later read of player, sees
         * null. The stop is subscribed without handlers.
         */
        fun release() {
            val current = player ?: return
            player = null
            createStopCompletable(current).subscribe()
        }
    }

    /**
     * Reopens the channel as a live URI whose offset is the watermark minus the program start; a
     * watermark of 5000 with a start of 4000 gives 1000. The outgoing engine state and the current
     * configuration are carried over.
     */
    fun switchToLive(programData: ProgramData, playbackWatermark: Long) {
        EventHub.getInstance().verbose(MEDIA_SESSION, "Switch to live: seek to absolute timestamp {} (current time is {})", playbackWatermark, TimeUtils.now())
        val channelId = programData.channel_id
        val timeSinceProgramStart = playbackWatermark - programData.start_time
        val uri = Uri.parse(DeepLinkUrls.playbackPath(MEDIA_TYPE.LIVE, channelId, timeSinceProgramStart, false))
        val lastPlayer = player
        if (lastPlayer != null) {
            val enginePlayer = lastPlayer.player
            playerState = if (enginePlayer != null) enginePlayer.getPlayerState() else PlayerState.CLOSED
        }
        authorizeAndStartPlaybackForUri(uri, playbackConfiguration)
    }

    /**
     * Decides whether a fetched model may replace the current one. It refuses once released, when
     * a newer request has replaced this one, or when a different session is already set. With no
     * current session, any model for the matching request is accepted.
     */
    fun shouldStoreSession(model: PlaybackSessionModel?, mediaRequest: MediaRequest): Boolean {
        if (this.released) {
            EventHub.getInstance().verbose(MEDIA_SESSION, "current session {} is already released. cancel playback flow.", this)
            return false
        }
        if (!mediaRequest.matches(this.mediaRequest)) {
            EventHub.getInstance().verbose(MEDIA_SESSION, "Current parameters have changed and do not match previous params with ref id {}. Not storing fetched session model.", mediaRequest.id)
            return false
        } else if (!isSameSession(model) && this.session != null) {
            EventHub.getInstance().verbose(MEDIA_SESSION, "Drop current program for new request: old Ref Id: {}, current Ref Id:{} ", if (model != null) model.primaryContent.contentId else "null", session!!.primaryContent.contentId)
            return false
        } else {
            return true
        }
    }
}
