/*
 * Hosts the video player and its controls, moves them between an inline layout and full screen,
 * and reacts to the media session and media controller while content plays. onStart creates a
 * session through MediaSessionHolder when none exists and attaches mediaSessionListener and
 * mediaControllerCallback; it may also resume or restart playback from mediaUri and
 * playbackConfiguration. onStop pauses, stops or releases the player, and onDestroyView closes the
 * session. startPlayback records the URI and the mode and asks the session to authorize and play;
 * in onSessionEnded, applyPlaybackMode picks inlineControls or fullScreenControls as controlsView
 * and builds a new MobilePlaybackController around the holder's media controller. Every
 * handler-posted runnable runs on the main looper, and each use of playbackHost casts it to
 * InlinePlaybackController.
 */
package com.symerex.client.connect.mobile.playback

import com.adobe.mobile.Analytics
import app.dispatch.ActionDispatcher
import android.animation.ObjectAnimator
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.media3.exoplayer.n0_2
import playback2.AudioTrackSelector
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.MultiCallback
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.epg.EpgActionHandler as BufferingTimeoutAction
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.ParentalUnlockConsumer
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.location.ActionDispatcher as LocationAction
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.playback.ui.InterceptableFrameLayout
import com.symerex.client.connect.core.media.postroll.NextEpisodeLoader
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.media.session.SessionHandleImpl
import com.symerex.client.connect.core.postroll.PostrollEpisodes
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.RecordingView
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.NextEpisodeButtonController
import com.symerex.client.connect.core.util.TaskDispatcher as PostRollObserver
import com.symerex.client.connect.mobile.CaseDispatchObserver
import com.symerex.client.connect.mobile.recordings.RecordingPresenterFactory
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import com.symerex.client.connect.mobile.util.TabsHelper
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.talsara.BubbleOverlay.BUBBLE_RESID_KEYWORD
import com.symerex.talsara.MobiTalsaRa
import com.symerex.talsara.MobiTalsaRaProvider
import com.symerex.talsara.SeekBubble
import app.connect.component.ConnectComponentImpl
import app.flags.FeatureOverrides
import app.player2.StartoverChecker
import app.details.DetailsActivity as PlaybackHostScreen
import hostscreen.PositionUpdateRunnable
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import rx.android.schedulers.AndroidSchedulers
import stream.StreamInfo
import app.session.MediaSession.MediaSessionListener
import app.session.PlaybackInterceptor
import app.session.TaskCallback as SessionAction
import app.parental3.ParentalControlCheck
import app.parental3.ParentalControls
import playback3.PlaybackSessionModel
import postroll.PostrollFragment
import rx.schedulers.Schedulers
import app.captions.MediaSessionHolder
import app.captions.ResumeContentMapper as ResumePositionAction
import rx.Subscription
import tasks.FragmentTask
import app.playback.tracking.PendingDurationTracker
import app.playback.tracking.PlaybackStats
import tracks.AudioTrack
import talsara.TalsaRaController
import talsara.TalsaRaController.TalsaRaCallback
import java.util.HashMap
import java.util.concurrent.TimeUnit

class MobilePlaybackFragment
    : Fragment(), MobilePlaybackControlsView.PlaybackControlsListener, PlaybackInterceptor, MobilePlaybackControlsView.TalsaRaControlListener, TalsaRaCallback {
    val profileManager: ProfileManager = AppManager.component.profileManager
    // IDLE until startPlayback enters inline or full-screen mode. exitFullScreen sets it back to
    // IDLE. isPostRollAllowed, exitFullScreen, handleBackPressed and the resume check in onStart
    // all branch on it.
    @JvmField
    var playbackMode = PlaybackMode.IDLE
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    // Each use casts this to InlinePlaybackController, so it must be one. onDestroyView clears it.
    var playbackHost: PlaybackHost? = null
    // Created in onStart, then closed and set to null in onDestroyView. getPlaybackItem,
    // pausePlayback and startPlayback dereference it with !!, so they need it to be set.
    var mediaSession: SessionHandleImpl? = null
    // Built in onStart from the session's token. It carries mediaControllerCallback until
    // onDestroyView unregisters it.
    var mediaController: MediaControllerCompat? = null
    @JvmField
    var playbackController: MobilePlaybackController? = null
    var bufferingSpinner // Spinner in fullscreen mode when buffering stream
            : ProgressBar? = null
    var playbackSpinner // Spinner in inline mode when buffering stream
            : ProgressBar? = null
    var videoContainer: FrameLayout? = null
    lateinit var inlineControls: // Playback controls shown in inline mode
            InlinePlaybackControlsView
    lateinit var fullScreenControls: // Playback controls shown in full screen mode
            FullScreenPlaybackControlsView
    var mediaStatsView: TextView? = null
    // applyPlaybackMode assigns either inlineControls or fullScreenControls. Until then it stays
    // null, which the null checks around it allow for.
    @JvmField
    var controlsView // The currently-active controls (either inline or full screen)
            : MobilePlaybackControlsView? = null
    lateinit var interceptLayout: // the layout to intercept any touch events
            InterceptableFrameLayout
    lateinit var rewindTapArea: View
    lateinit var fastForwardTapArea: View
    @JvmField
    var window: Window? = null
    // The requested visibility, updated before the ControlsVisibilityRunnable is posted. Calls
    // with the value it already holds post nothing, so animations are not queued twice.
    @JvmField
    var controlsVisible = false
    @JvmField
    var rewindGestureDetector: GestureDetector? = null
    @JvmField
    var fastForwardGestureDetector: GestureDetector? = null
    // One-second timer started on each BUFFERING state. cancelProgressSubscription replaces or
    // clears it.
    var progressSubscription: Subscription? = null
    // Fifteen-second timer started on the first BUFFERING state of a run. It is not restarted
    // while it is pending, and any other state cancels it.
    var delayedSubscription: Subscription? = null
    // pausePlayback can rewrite this URI's seekPosition query value, so a later startPlayback from
    // onStart resumes near where the seek bar stood.
    @JvmField
    var mediaUri: Uri? = null
    @JvmField
    var playbackConfiguration: PlaybackConfiguration? = null
    @JvmField
    var fadeInAnimation: Animation? = null
    @JvmField
    var fadeOutAnimation: Animation? = null
    // startPlayback sets it when the URI's mediaType is LIVE. onEndOfMedia reads it to decide
    // whether to sync a recording.
    @JvmField
    var isLiveMedia = false
    // Live content captured by pausePlayback. In onStart, the resume-position path runs only when
    // both this and the current item's liveContent are non-null; otherwise playback restarts from
    // mediaUri.
    var lastContent: ContentData? = null
    var audioModel: AudioTrackSelector? = null
    var viewModel: MobilePlaybackViewModel? = null
    var recordingView: RecordingView? = null
    // When non-null at end of media, a PostrollFragment is shown with this model. onSessionEnded
    // resets it to null before a new post-roll lookup.
    var postRollModel: PostrollEpisodes? = null
    // Pending post-roll episode fetch. onSessionEnded unsubscribes it before starting another, and
    // onDestroy unsubscribes it, so at most one fetch is outstanding.
    var postRollSubscription: Subscription? = null
    var playbackStateHelper: NextEpisodeButtonController? = null
    var nextEpisodeButton: AnimatedButton? = null
    // Result of the last updateNextEpisodeButton call. It is passed back in on the next position
    // change so the helper knows the button's current state.
    var nextEpisodeShown = false
    // Created in onCreateView. setLoadingState stamps pause and seek start times on it, onReady
    // and onRetry zero them, and onMetadataChanged stores stats on it.
    var seekState: PendingDurationTracker? = null

    // set when playback should stop as soon as a playback controller exists
    var resumePending = false

    //For visual seek feature
    var talsaRaOverlay: SeekBubble? = null
    // Created in onCreate with this fragment as callback. onStop releases it and onDestroy sets it
    // to null.
    var talsaRaController: TalsaRaController? = null

    /**
     * Listener registered on the current media session in onStart and removed in onStop.
     */
    val playerListener: MediaSessionListener = object : MediaSessionListener {
        override fun onReady() {
            // n/a
        }

        override fun onPrepared() {
            // n/a
        }

        override fun onEndOfMedia() {
            // n/a
        }

        override fun resetStats() {
            // n/a
        }

        override fun onRetry() {
            // n/a
        }

        override fun onSeek(
            start: Long,
            stop: Long,
        ) {
            // n/a
        }

        override fun onCuePoint(
            info: StreamInfo?,
            metrics: PlaybackStats?,
        ) {
            FeatureOverrides.getBooleanPref(R.string.pref_config_video_diag)
        }

        override fun onPositionChanged(offset: Long) {
            // n/a
        }

        override fun onBufferUpdate(
            size: Int,
            offset: Long,
        ) {
            // n/a
        }

        override fun onDataReceived(data: ByteArray?) {
            // n/a
        }

        override fun onTracksChanged(
            renderers: List<AudioTrack>?,
            selections: AudioTrack?,
        ) {
            // n/a
        }

        override fun onMetadataChanged(metadata: PlaybackStats?) {
            // n/a
        }

        override fun onSessionEnded() {
            // n/a
        }

        override fun onChannelSelected(
            channel: EpgChannel?,
            status: MediaSessionType?,
            partialBlackout: Boolean,
        ) {
            // activity!! assumes the fragment is attached when the session reports a channel
            // selection with a partial blackout.
            if (partialBlackout) {
                ToastHelper.showToast(
                    activity!!,
                    AppManager.component.networkConfig.getResolvedString(R.string.partial_blackout_media_control)
                )
            }
            // Lets the active controls re-evaluate which buttons are enabled for the newly
            // selected channel.
            if (controlsView != null) {
                controlsView!!.updateControlsEnabled()
            }
        }
    }

    /**
     * Listener registered on the media session created by this fragment.
     */
    val mediaSessionListener: MediaSessionListener = object : MediaSessionListener {
        override fun onReady() {
            // Zeroing both times lets the next setLoadingState(true) start a fresh measurement,
            // because setLoadingState only stamps a time that is still 0.
            val tracker = seekState!!
            tracker.pauseStartTime = 0L
            tracker.seekStartTime = 0L
        }

        override fun onPrepared() {
            // n/a
        }

        override fun onEndOfMedia() {
            // The next-episode button is hidden and its click cleared before anything else, so it
            // cannot fire for content that has just finished.
            nextEpisodeButton!!.visibility = View.GONE
            nextEpisodeButton!!.setOnClickListener(null)
            val playbackItem = MediaSessionHolder.getInstance().getCurrentSessionInfo()
            // The branches are checked in order. Live media whose session item has a recording
            // syncs that recording; otherwise an available post-roll model opens the post-roll
            // screen; otherwise the player leaves full screen.
            if (isLiveMedia && playbackItem != null && playbackItem.recording != null) {
                val recording = playbackItem.recording
                // get the current recording to sync resume offset
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(RecordingUtils.fetchRecording(recording), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        RecordingPlaybackCallback(this@MobilePlaybackFragment, recording),
                        DispatchAdapter(this@MobilePlaybackFragment, 6) as rx.functions.Action1<Throwable>
                    )
            } else if (postRollModel != null) {
                // navigate to post roll
                val currentItem = getPlaybackItem()
                // The post-roll fragment gets the model, a recording presenter and a listener tied
                // to the current item. replace keeps at most one fragment in post_roll_container,
                // and exitFullScreen removes it again.
                val postrollListener = PostrollListener(this@MobilePlaybackFragment, currentItem)
                val postroll = PostrollFragment()
                val model = postRollModel
                val presenter = RecordingPresenterFactory(activity, recordingView)
                postroll.viewModel = model!!
                postroll.recordingsHelper = presenter
                postroll.adapter = postrollListener
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.post_roll_container, postroll, null)
                transaction.commit()
            } else {
                // Without a recording or post-roll, the end of media leaves full screen, which
                // also sets playbackMode to IDLE.
                exitFullScreen()
            }
        }

        override fun resetStats() {
            // n/a
        }

        override fun onRetry() {
            EventHub.getInstance()
                .debug(TAG, "onLiveProgramChanged")
            // On retry the live content goes through loadContentIfNeeded again, so a parental lock
            // on a different channel is checked before playback goes on. The controls are told
            // playback was refreshed, and the seek timer is cleared.
            loadContentIfNeeded(getPlaybackItem()!!.liveContent)
            controlsView!!.onPlaybackRefreshed()
            seekState!!.seekStartTime = 0L
        }

        override fun onSeek(
            start: Long,
            stop: Long,
        ) {
            // n/a
        }

        override fun onCuePoint(
            info: StreamInfo?,
            metrics: PlaybackStats?,
        ) {
            // n/a
        }

        override fun onPositionChanged(offset: Long) {
            val overlay = talsaRaOverlay
            run {
                // only while the visual seek bubble is not shown
                val cellRoot = overlay?.cellRoot
                // A null overlay or cell root counts as not shown, so the next-episode button is
                // updated whenever no seek bubble is visible.
                if (!(cellRoot != null && cellRoot.visibility == View.VISIBLE)) {
                    // next episode button and playback update
                    nextEpisodeShown =
                        playbackStateHelper!!.updateNextEpisodeButton(
                            offset,
                            getPlaybackItem()!!,
                            nextEpisodeButton!!,
                            nextEpisodeShown
                        )
                    // next episode button click management
                    if (nextEpisodeShown && getPlaybackItem()!!.fallbackContent != null) {
                        nextEpisodeButton!!.setOnClickListener(androidx.media3.ui.o_2(this, 6))
                    }
                }
            }
        }

        override fun onBufferUpdate(
            size: Int,
            offset: Long,
        ) {
            // n/a
        }

        override fun onDataReceived(data: ByteArray?) {
            // n/a
        }

        override fun onTracksChanged(
            renderers: List<AudioTrack>?,
            selections: AudioTrack?,
        ) {
            // Any track change hides the controls at once, without animation.
            setControlsVisible(false, false)
        }

        override fun onMetadataChanged(metadata: PlaybackStats?) {
            // The latest playback stats are kept on the tracker.
            seekState!!.session = metadata
        }

        override fun onChannelSelected(
            channel: EpgChannel?,
            status: MediaSessionType?,
            partialBlackout: Boolean,
        ) {
            // n/a
        }

        override fun onSessionEnded() {
            // The inline spinner is hidden and applyPlaybackMode is called, so a fresh
            // MobilePlaybackController exists before resumePending is checked below.
            playbackSpinner!!.visibility = View.GONE
            applyPlaybackMode()

            // A stop requested while no controller existed is carried out now.
            if (resumePending) {
                stopPlaybackController()
            }
            // background detection
            if (AppManager.lifecycle.state == AppLifecycle.State.BACKGROUND) {
                pausePlayback()
                return
            }
            // reset value to null indicate that postroll is allowed or shown
            postRollModel = null
            // get playback model
            val playbackItem = getPlaybackItem()

            // Any earlier post-roll fetch is cancelled, so a late result from a previous session
            // cannot set the model.
            if (postRollSubscription != null) {
                postRollSubscription!!.unsubscribe()
                postRollSubscription = null
            }
            NextEpisodeLoader()
            if (playbackItem != null) {
                val primaryContent = playbackItem.primaryContent
                if (primaryContent != null) {
                    // Post-roll is fetched only for primary content that NextEpisodeLoader reports
                    // as eligible; otherwise only a debug line is logged.
                    if (!NextEpisodeLoader.isEligibleForPostRoll(primaryContent)) {
                        EventHub.getInstance()
                            .debug(TAG, "Current playing content is ineligible for post roll.")
                    } else {
                        // The fetched episode is delivered to a PostRollObserver built with this
                        // fragment and the current playback item.
                        postRollSubscription = NextEpisodeLoader()
                            .fetchPostRollEpisode(primaryContent)
                            .subscribe(PostRollObserver(1, this@MobilePlaybackFragment, playbackItem), n0_2(1))
                    }
                }
            }

            // Clears the host screen's shouldStartPlayback flag. This needs the host to be an
            // InlinePlaybackController whose hostScreen is the playback host screen.
            val host = playbackHost
            if (host != null) {
                ((host as InlinePlaybackController).hostScreen as PlaybackHostScreen).configState.shouldStartPlayback = false
            }
        }
    }
    // Reacts to media controller state changes. It is registered in onStart with the main handler
    // and unregistered in onDestroyView.
    val mediaControllerCallback: MediaControllerCompat.Callback =
        object : MediaControllerCompat.Callback() {
            var lastState // last handled state, repeated states are skipped
                    : PlaybackStateCompat? = null

            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                // States that arrive after the fragment is removed are ignored, because the
                // handling below touches views and child fragments.
                if (!isAdded) {
                    return
                }
                EventHub.getInstance().debug(
                    TAG, "onPlaybackStateChanged - LastState:{}, currentState:{}",
                    if (lastState != null) lastState!!.state else -1,
                    state.state
                )

                // A repeat of the last handled state is skipped, so BUFFERING followed by
                // BUFFERING does not restart the one-second timer.
                if (lastState != null && lastState!!.state == state.state) {
                    return
                }
                lastState = state

                // update the state in the session manager
                SessionManager.getInstance().forceNewSession = state.state == PlaybackStateCompat.STATE_PLAYING

                // For BUFFERING, the one-second progress timer restarts, while the 15-second timer
                // starts only if none is pending. For example, BUFFERING, PLAYING, BUFFERING
                // cancels and restarts both timers, because PLAYING clears them.
                if (state.state == PlaybackStateCompat.STATE_BUFFERING) {
                    cancelProgressSubscription()
                    progressSubscription = rx.Observable.timer(1L, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .toSingle()
                        .subscribe(FragmentTask(this@MobilePlaybackFragment, 4), androidx.media3.exoplayer.StreamErrorLogger(6))
                    if (delayedSubscription == null) {
                        delayedSubscription = rx.Observable.timer(15L, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                            .toSingle()
                            .subscribe(BufferingTimeoutAction(this@MobilePlaybackFragment, 4), n0_2(0))
                    }
                } else {
                    // Any state other than BUFFERING cancels both timers and takes the controls
                    // out of the loading state before the ERROR and STOPPED cases are handled.
                    cancelProgressSubscription()
                    delayedSubscription?.unsubscribe()
                    delayedSubscription = null
                    setLoadingState(false)
                    // On ERROR, playback stops (or a stop is deferred). A non-empty message is
                    // logged, and the alert is shown unless the fragment is detached or loaded
                    // feature flags disable it; when flags are not loaded yet, the alert is shown.
                    if (state.state == PlaybackStateCompat.STATE_ERROR) {
                        stopPlaybackController()
                        val message: CharSequence? = state.errorMessage
                        if (!StringUtils.isNullOrEmpty(message)) {
                            val msgString = message.toString()
                            EventHub.getInstance()
                                .error(
                                    TAG,
                                    "could not play content due to error: {}", msgString
                                )
                            if (!isDetached && (!FeatureFlags.isLoaded() ||
                                        !FeatureFlags.disablePlaybackErrorDialog)
                            ) {
                                val bundle = state.extras
                                // Without extras the alert is built from default values for the
                                // error code and the diagnostic code.
                                val dialog = MediaAlertHelper.createMediaErrorAlert(
                                    if (bundle != null) bundle.getLong("ERRORCODE") else 0L,
                                    if (bundle != null) bundle.getString("DIAGNOSTIC_CODE") else "",
                                    false
                                )
                                dialog.callback = ActionDispatcher(this@MobilePlaybackFragment, 17)
                                dialog.showWithoutActivity()
                            }
                        }
                        // Clearing lastState lets a following ERROR be handled again instead of
                        // being skipped as a repeat.
                        lastState = null
                    } else if (state.state == PlaybackStateCompat.STATE_STOPPED) {
                        // On STOPPED the video views are removed from the container.
                        videoContainer!!.removeAllViews()
                    }
                }
            }
        }

    @JvmField
    val progressUpdateRunnable = PlaybackUiRunnable(this, 0)

    /**
     * called to hide controls after a specific time the user is not interacting with the controls
     */
    val hideControlsRunnable: Runnable = object : Runnable {
        // Runs after a hide timeout and hides the controls with animation only if they are still
        // visible.
        override fun run() {
            if (controlsView!!.visibility == View.VISIBLE) {
                setControlsVisible(false, true)
            }
        }
    }

    /** The out-of-home alert could not be shown; the player is left as its dismissal would. */
    fun handleFailure() {
        exitFullScreen()
    }

    // Does nothing once the activity is finishing or destroyed. Otherwise it removes any post-roll
    // fragment, stops the inline equalizer, hides the controls, restores the system UI and the
    // host's inline layout, and sets the mode to IDLE.
    fun exitFullScreen() {
        val activity = activity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            // remove the postroll container
            val posRollFragment: Fragment? =
                childFragmentManager.findFragmentById(R.id.post_roll_container)
            if (posRollFragment != null) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.remove(posRollFragment)
                transaction.commit()
            }
            // The equalizer animation exists only in inline mode, and it is stopped and detached
            // so a stale AnimationDrawable does not keep running.
            if (playbackMode == PlaybackMode.INLINE) {
                val animation = inlineControls.equalizerAnimation
                if (animation != null) {
                    animation.stop()
                    inlineControls.equalizerAnimation = null
                }
                inlineControls.equalizerImage!!.background = null
            }
            if (controlsView != null) {
                controlsView!!.visibility = View.GONE
            }
            // These flags keep a stable full-screen layout but no longer hide the navigation or
            // status bars.
            window!!.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

            TabsHelper.applyOrientationLock((playbackHost as InlinePlaybackController).activity)
            // The position is converted from milliseconds to seconds, for example 95000 gives 95.
            // Without a controller both the position and the duration are -1.
            val lastPosition =
                if (playbackController != null) playbackController!!.mediaController.playbackState!!.position / 1000 else -1L
            val contentDuration = if (playbackController != null) playbackController!!.durationSecs else -1L
            val inlinePlaybackController = playbackHost as InlinePlaybackController
            val hostFragment = inlinePlaybackController.fragment
            // The layout is animated back only when the host's fragment is still in full screen.
            // Tablets use animateToInline, and phones run the inline animator only when an overlay
            // view exists.
            if ((hostFragment?.playbackMode ?: PlaybackMode.IDLE) == PlaybackMode.FULL_SCREEN) {
                inlinePlaybackController.restoreInlineLayout()
                if (AppManager.isTablet()) {
                    inlinePlaybackController.animateToInline()
                } else if (inlinePlaybackController.overlayView != null) {
                    inlinePlaybackController.createInlineAnimator().start()
                }
            }
            val hostScreen = inlinePlaybackController.hostScreen as PlaybackHostScreen
            // The position update is posted rather than run directly, so it reaches the host
            // screen after the current frame. The host UI is refreshed before the mode becomes
            // IDLE.
            Handler(Looper.getMainLooper()).post(PositionUpdateRunnable(hostScreen, lastPosition, contentDuration))
            hostScreen.refreshUI(null)
            playbackMode = PlaybackMode.IDLE
        }
    }

    fun cancelProgressSubscription() {
        val subscription = progressSubscription
        // The field is read into a local so the unsubscription check and the call see the same
        // subscription. The field is nulled either way.
        if (subscription != null && !subscription.isUnsubscribed()) {
            progressSubscription!!.unsubscribe()
        }
        progressSubscription = null
    }

    fun resetPlayback() {
        val playbackItem = getPlaybackItem()
        if (playbackItem != null) {
            // Emptying channelId means the next loadContentIfNeeded treats any requested content
            // as a different channel and runs the parental check.
            playbackItem.channelId = ""
        }
        stopPlaybackController()
        exitFullScreen()
    }

    fun getPlaybackItem(): PlaybackSessionModel? {
        // Needs mediaSession to be set. It returns null when the session has no current item.
        return mediaSession!!.session.session
    }

    /**
     * Enables or disables the rewind / fast forward tap areas
     *
     * @param enable
     */
    fun setupTapAreas(enable: Boolean) {
        // The tap areas get touch listeners only while a controller exists; setLoadingState turns
        // them off while loading.
        if (enable && playbackController != null) {
            rewindTapArea.setOnTouchListener(TouchForwarder(this, 0))
            fastForwardTapArea.setOnTouchListener(ControlsTouchListener(this))
        } else {
            fastForwardTapArea.setOnTouchListener(null)
            rewindTapArea.setOnTouchListener(null)
        }
    }

    /**
     * to check whether postroll is allowed
     *
     * @param content
     * @return
     */
    fun isPostRollAllowed(content: ContentData?): Boolean {
        // The checks run in order. IDLE mode, null content, or a live program without start-over
        // give false; otherwise post-roll is allowed unless the current primary content is
        // restricted. For example, a live program with start-over enabled and unrestricted content
        // gives true.
        return if (playbackMode == PlaybackMode.IDLE) {
            false
        } else if (content == null) {
            false
        } else if (content.isLiveProgram() && !content.isStartoverEnabled) {
            false
        } else !PlaybackEligibility.isRestricted(
            getPlaybackItem()!!.primaryContent
        )
    }

    /**
     * playback counts as active unless it is stopped or buffering
     *
     * @return
     */
    val isPlaybackStateActive: Boolean
        get() {
            // Every state except STOPPED and BUFFERING counts as active, so PAUSED and ERROR both
            // return true. Needs mediaController and its playback state to be non-null.
            val state = mediaController!!.playbackState!!.state
            return state != PlaybackStateCompat.STATE_STOPPED &&
                    state != PlaybackStateCompat.STATE_BUFFERING
        }

    /**
     * Whether the current media URI has the LIVE media type
     *
     * @return isLiveMedia
     */
    val isLiveMediaType: Boolean
        get() {
            // A missing mediaType parameter gives false. A value that is not a MEDIA_TYPE constant
            // makes valueOf throw IllegalArgumentException.
            val mediaTypeStr = mediaUri!!.getQueryParameter("mediaType")
            val mediaTypeVal = if (mediaTypeStr != null) MEDIA_TYPE.valueOf(mediaTypeStr) else null
            return mediaTypeVal == MEDIA_TYPE.LIVE
        }

    fun handleBackPressed(): Boolean {
        // The user end reason is recorded on every back press, even when the press is not
        // consumed.
        EventHub.getInstance()
            .mediaStats.setEndReason(MediaStats.EndReason.USER, "player_closed")
        // The press is consumed only in full screen. Live content with the inline player enabled
        // posts a switch to the UI thread; anything else resets playback and leaves full screen.
        if (playbackMode == PlaybackMode.FULL_SCREEN) {
            // Go back to Inline Mode only when LIVE video is playing and the inline player is enabled
            if (FeatureFlags.enableInlinePlayer &&
                getPlaybackItem() != null && getPlaybackItem()!!.mediaType == MEDIA_TYPE.LIVE
            ) {
                activity!!.runOnUiThread(
                    PlaybackUiRunnable(this, 1)
                )
            } else {
                resetPlayback()
            }
            return true
        }
        return false
    }

    /**
     * stop normal playback (e.g. live, vod), pause durations as necessary
     */
    fun pausePlayback() {
        // The live content is kept so onStart can resume to a position in it later.
        if (getPlaybackItem() != null) {
            lastContent = getPlaybackItem()!!.liveContent
        }
        if (playbackController != null) {
            // True only for live media whose program has neither catch-up nor start-over, so the
            // only option is to stop the stream.
            var liveTVAndNoOptionsPossible = false
            if (isLiveMediaType) {
                val playbackItem: PlaybackSessionModel? = getPlaybackItem()
                val content: ContentData? = playbackItem?.liveContent
                if (content != null) {
                    val programData: ProgramData = content.programData
                    liveTVAndNoOptionsPossible =
                        !programData.is_catchup_enabled && !programData.is_startover_enabled
                }
            }
            // In order: live content with no catch-up or start-over stops; playing content pauses;
            // content that is neither playing nor paused stops, after its resume position is saved
            // if it is not live. Already paused content is left paused. In every case the
            // controller is released afterwards.
            if (liveTVAndNoOptionsPossible) {
                // live program without catchup or startover
                playbackController!!.stopPlayback()
            } else if (playbackController!!.isPlaying) {
                playbackController!!.pause()
            } else if (!playbackController!!.isPaused) {
                // handle vod/recordings
                if (!isLiveMediaType) {
                    // The seek bar's millisecond progress becomes seconds, and only an existing
                    // seekPosition key is replaced. For example, progress 125500 turns
                    // mediaType=VOD&seekPosition=0 into mediaType=VOD&seekPosition=125, while a
                    // URI without seekPosition keeps its values.
                    val position = controlsView!!.seekBarProgress / 1000L
                    val uri = mediaUri!!
                    val seekPosition = position.toString()
                    val parameterNames = uri.queryParameterNames
                    val params = uri.buildUpon().clearQuery()
                    for (key in parameterNames) {
                        params.appendQueryParameter(
                            key,
                            if (key == "seekPosition") seekPosition else uri.getQueryParameter(
                                key
                            )
                        )
                    }
                    mediaUri = params.build()
                }
                playbackController!!.stopPlayback()
            }
            playbackController!!.release()
        }
        // Runs whether or not a controller exists: the playback notification is dismissed, the
        // controls hidden, the content info overlay closed and reset, and progress updates
        // stopped.
        mediaSession!!.session.playbackNotifier.dismiss()
        setControlsVisible(false, false)
        val overlay = ContentInfoOverlay.INSTANCE
        overlay.dismissDialog()
        overlay.reset()
        handler.removeCallbacks(progressUpdateRunnable)
    }

    /**
     * check if the requested content is parentally locked and, if so, start the unlock check
     *
     * @param requestedContent The requested content to play if allowed
     * @return whether the unlock check was started
     */
    fun loadContentIfNeeded(requestedContent: ContentData?): Boolean {
        // Null content starts nothing and returns false.
        if (requestedContent == null) {
            return false
        }

        // When the item has no channel yet, it takes MobileZaldaFen.currentContentId, which is
        // then emptied so it is used only once.
        if (getPlaybackItem()!!.channelId.isEmpty() && !MobileZaldaFen.currentContentId.isEmpty()) {
            getPlaybackItem()!!.channelId = MobileZaldaFen.currentContentId
            MobileZaldaFen.currentContentId = ""
        }
        // Matching the current channel ignores case, so content IDs that differ only in case count
        // as the same channel and skip the lock check.
        val isCurrentChannel = requestedContent.contentId.equals(
            getPlaybackItem()!!.channelId,
            ignoreCase = true
        )
        // Only locked content on a different channel is checked. Playback pauses, the check runs
        // on the IO scheduler, and its result arrives on the main thread.
        if (!isCurrentChannel && ParentalControls.isParentalLocked(requestedContent)) {
            playbackController!!.pause()
            val session = MediaSessionHolder.getInstance().session
            ParentalControlCheck(
                PlaybackCheckProvider(),
                activity, requestedContent
            )
                .checkAllowed()
                .subscribeOn(IoSchedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(CallbackDispatcher(session, 4))
                .subscribe(
                    ParentalUnlockConsumer(2, this, session, requestedContent),
                    MultiCallback(this, 6)
                )
            // True tells the caller a check has started and its outcome will be delivered
            // asynchronously.
            return true
        }
        return false
    }

    fun scheduleHideControls() {
        // Controls hide 2 s after the last interaction when the controls report isControlsHidden,
        // and 8 s otherwise.
        val timeout = if (controlsView!!.isControlsHidden) 2000 else 8000
        postHideControls(timeout)
    }

    fun postHideControls(timeout: Int) {
        // Any pending hide is cancelled first, so only the newest timeout can fire. A new one is
        // posted only while controls are visible.
        handler.removeCallbacks(hideControlsRunnable)
        if (controlsView != null && controlsVisible) {
            handler.postDelayed(hideControlsRunnable, timeout.toLong())
        }
    }

    fun setControlsVisible(visible: Boolean, animate: Boolean) {
        // The visibility change is posted to the handler only when it differs from the current
        // flag. Showing always restarts the 8-second hide timeout, even when the controls were
        // already visible.
        if (visible != controlsVisible) {
            controlsVisible = visible
            handler.post(ControlsVisibilityRunnable(this, animate, visible))
        }
        if (visible) {
            postHideControls(8000)
        }
    }

    /**
     * Shows or hides the buffering spinner
     */
    fun setLoadingState(loading: Boolean) {
        // Loading shows the buffering spinner, disables the tap areas, hides the play button and
        // disables seek buttons; finishing re-enables them.
        bufferingSpinner!!.visibility = if (loading) View.VISIBLE else View.GONE

        val notLoading = !loading
        setupTapAreas(notLoading)
        if (controlsView != null) {
            controlsView!!.setPlayBtnVisibility(notLoading)
            controlsView!!.forwardBtn.isEnabled = notLoading
            controlsView!!.rewindBtn.isEnabled = notLoading
        }
        // Start times are stamped only when still 0, so a long buffering run keeps its first
        // timestamp. When loading ends the tracker flushes its pending durations.
        if (loading) {
            val tracker = seekState!!
            if (tracker.pauseStartTime == 0L) {
                tracker.pauseStartTime = TimeUtils.currentTimeMillis()
            }
            if (tracker.seekStartTime == 0L) {
                tracker.seekStartTime = TimeUtils.currentTimeMillis()
            }
        } else {
            seekState!!.flushPendingDurations()
        }
    }

    /**
     * Moves the playback controls to full screen mode
     */
    fun enterFullScreen() {
        // Moves the player view out of the inline container into the cleared full-screen
        // container, then locks orientation, hides the system bars and fades out or hides the
        // overlay.
        val inlinePlaybackController = playbackHost as InlinePlaybackController
        inlinePlaybackController.inlineContainer.removeView(inlinePlaybackController.playerView)
        inlinePlaybackController.fullScreenContainer.visibility = View.VISIBLE
        inlinePlaybackController.fullScreenContainer.removeAllViews()
        // The parent check prevents adding a view that already has the full-screen container as
        // its parent.
        if (inlinePlaybackController.playerView.parent !== inlinePlaybackController.fullScreenContainer) {
            inlinePlaybackController.fullScreenContainer.addView(inlinePlaybackController.playerView)
        }
        inlinePlaybackController.contentView.setPadding(0, 0, 0, 0)
        // Tablets may rotate between the two landscape orientations; phones get the shared
        // orientation lock instead.
        val allowRotation = AppManager.isTablet()
        val activity = (playbackHost as InlinePlaybackController).activity
        if (allowRotation) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            TabsHelper.applyOrientationLock(activity)
        }

        // Hide status bar, navigation bar, and title bar when full screen
        window!!.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        playbackMode = PlaybackMode.FULL_SCREEN
        val controller = playbackHost as InlinePlaybackController
        // On tablets the inline view is hidden, and the full-screen layout is applied only at 0 or
        // 180 degree rotation.
        if (AppManager.isTablet()) {
            controller.setInlineVisible(false)
            val rotation = controller.activity.windowManager.defaultDisplay.rotation
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                controller.applyFullScreenLayout()
            }
        }
        // Tablets fade the overlay out over 250 ms with a listener on the host controller; phones
        // hide it at once.
        val overlayView = controller.overlayView
        if (overlayView != null) {
            if (AppManager.isTablet()) {
                val animator = ObjectAnimator.ofFloat(overlayView, "alpha", 1.0f, 0.0f)
                animator.duration = 250L
                animator.addListener(OverlayFadeListener(controller))
                animator.start()
            } else {
                overlayView.visibility = View.GONE
            }
        }
    }

    fun enterInlineMode() {
        // Restores the host's inline layout, animates to it (tablets and phones use different
        // animations), locks orientation and marks the mode INLINE.
        val inlinePlaybackController = playbackHost as InlinePlaybackController
        inlinePlaybackController.restoreInlineLayout()
        if (AppManager.isTablet()) {
            inlinePlaybackController.animateToInline()
        } else {
            inlinePlaybackController.createInlineAnimator().start()
        }
        TabsHelper.applyOrientationLock((playbackHost as InlinePlaybackController).activity)
        playbackMode = PlaybackMode.INLINE
    }

    fun playNextEpisode(item: PlaybackSessionModel) {
        // Nothing happens when the item has no fallback content. Otherwise the button is hidden
        // and unbound before the next episode is resolved, so it cannot be clicked twice.
        val nextEpisode: ContentData? = item.fallbackContent
        if (nextEpisode != null) {
            EventHub.getInstance()
                .debug(TAG, "Starting playback for next episode: $nextEpisode")
            nextEpisodeButton!!.visibility = View.GONE
            nextEpisodeButton!!.setOnClickListener(null)
            MobileZaldaFen.resolvePlayback(activity, nextEpisode, null, false)
        }
    }

    fun startPlayback(
        uri: Uri?,
        configuration: PlaybackConfiguration?,
    ) {
        //Get MediaType to set if user is watching LIVE video
        val mediaTypeStr = uri?.getQueryParameter("mediaType")
        val mediaType = if (mediaTypeStr != null) MEDIA_TYPE.valueOf(mediaTypeStr) else null
        // Any other media type leaves isLiveMedia unchanged.
        if (mediaType == MEDIA_TYPE.LIVE) {
            isLiveMedia = true
        }
        EventHub.getInstance().info(TAG, "play URI == {}", uri)
        // with the inline player enabled, go to inline mode directly
        if (FeatureFlags.enableInlinePlayer) {
            enterInlineMode()
        } else {
            // Without the inline player, controls are hidden before full screen is entered.
            setControlsVisible(false, false)
            enterFullScreen()
        }
        // The URI and configuration are stored so onStart can restart playback with them later.
        // uri!! below requires a non-null URI.
        mediaUri = uri
        playbackConfiguration = configuration
        mediaSession!!.session.authorizeAndStartPlaybackForUri(uri!!, configuration)
        Analytics.trackState("Media Player", null)
    }

    fun stopPlaybackController() {
        // With a controller, playback stops now and the notification is dismissed. Without one,
        // resumePending defers the stop until onSessionEnded has built a controller.
        if (playbackController != null) {
            playbackController!!.stopPlayback()
            mediaSession!!.session.playbackNotifier.dismiss()
            resumePending = false
        } else {
            resumePending = true
        }
    }

    /**
     * Sets up the controls for the current playback mode
     */
    fun applyPlaybackMode() {
        // Nothing is set up unless the holder has current session info.
        if (MediaSessionHolder.getInstance().getCurrentSessionInfo() != null) {
            if (playbackMode == PlaybackMode.INLINE) {
                // use the inline controls and hide others
                controlsView = inlineControls
                inlineControls.visibility = View.VISIBLE
                fullScreenControls.visibility = View.GONE
                inlineControls.equalizerImage!!.visibility = View.VISIBLE
                inlineControls.equalizerImage!!.setBackgroundResource(R.drawable.equalizer)
                // The equalizer drawable is cast to AnimationDrawable and started. The reference
                // is kept so exitFullScreen and full-screen setup can stop it.
                val animation = inlineControls.equalizerImage!!.background as AnimationDrawable
                inlineControls.equalizerAnimation = animation
                animation.start()
            } else {
                // show full screen controls and hide others
                controlsView = fullScreenControls
                inlineControls.visibility = View.GONE
                val animation = inlineControls.equalizerAnimation
                if (animation != null) {
                    animation.stop()
                    inlineControls.equalizerAnimation = null
                }
                inlineControls.equalizerImage!!.background = null
                // In full screen, touches on the intercept layout go through a gesture detector so
                // taps can show or hide the controls.
                val gestureDetector =
                    GestureDetector(activity, ControlsGestureListener(this))
                interceptLayout.setOnTouchListener(TouchForwarder(gestureDetector, 1))
            }
            // The previous controller is released before a new one is built, so two controllers
            // never drive the same media controller.
            if (playbackController != null) {
                playbackController!!.release()
                playbackController = null
            }
            val controller = MediaSessionHolder.getInstance().mediaController
            // The new controller needs an attached activity, a chosen controlsView and the
            // holder's media controller, all dereferenced with !!.
            playbackController = MobilePlaybackController(activity!!, controlsView!!, controller!!)
            // setup the control ui listener
            controlsView!!.playbackControlsListener = this
            controlsView!!.talsaRaControlListener = this
            controlsView!!.recordButtonPresenter = (
                RecordingPresenterFactory(
                    activity,
                    recordingView
                )
            )
            // attach playback controls
            controlsView!!.setMediaController(playbackController!!)
            controlsView!!.audioModel = audioModel!!
            controlsView!!.audioTrackPresenter = (
                AudioTrackPresenter(
                    AppManager.component.clientConfig,
                    AppManager.component.networkConfig
                )
            )

            // One listener handles both the fade-in and the fade-out animation.
            val controlsAnimationListener = ControlsAnimationListener(this)
            // set controls animation
            fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
            fadeInAnimation!!.setAnimationListener(controlsAnimationListener)
            fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
            fadeOutAnimation!!.setAnimationListener(controlsAnimationListener)
            // The new controller is reset, which ends the setup of the controls.
            playbackController!!.resetPlayback()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The view model is scoped to this fragment. Its in-home status and EPG DMA switch are
        // observed for the fragment's lifetime.
        viewModel = ViewModelProvider(this).get(
            MobilePlaybackViewModel::class.java
        )
        viewModel!!.inHomeStatus.observe(
            this,
            CaseDispatchObserver(this, 1)
        )
        viewModel!!.epgDmaSwitch.observe(
            this,
            FragmentUpdateObserver(this, 0)
        )
        // Built with this fragment's main handler and this fragment as the callback that supplies
        // seek bubble views.
        talsaRaController = TalsaRaController(MobiTalsaRaProvider.getInstance(), handler, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflates the layout and binds its views. It also sizes the tap areas, sets up gesture
        // detectors, creates seekState and shows the stats view when the diagnostics preference is
        // on.
        val view: View = inflater.inflate(R.layout.fragment_playback, parent, false)

        // save the window object
        window = activity!!.window
        // prepare layout to intercept any event
        interceptLayout = view as InterceptableFrameLayout
        bufferingSpinner = view.findViewById(R.id.media_buffering_spinner)
        playbackSpinner = view.findViewById(R.id.playback_spinner)
        videoContainer = view.findViewById(R.id.playback_video_view)
        inlineControls =
            view.findViewById<InlinePlaybackControlsView>(R.id.inline_playback_controls)!!
        fullScreenControls =
            view.findViewById<FullScreenPlaybackControlsView>(R.id.full_screen_playback_controls)!!
        rewindTapArea = view.findViewById<View>(R.id.rewind_tap_area)!!
        fastForwardTapArea = view.findViewById<View>(R.id.fastforward_tap_area)!!
        mediaStatsView = view.findViewById(R.id.textviewmediastats)
        nextEpisodeButton =
            view.findViewById(R.id.float_next_episode_button)

        // each tap area covers half of the landscape screen width, less the width of the pause button and the margin
        val playPauseBtnWidth: Int
        // Using the height in portrait gives the landscape width. For example, a 1080x2340
        // portrait screen with a 200 px pause button and a 40 px margin gives (2340 - 200) / 2 -
        // 40 = 1030 px per tap area.
        val screenWidth =
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                resources.displayMetrics.heightPixels
            } else resources.displayMetrics.widthPixels
        val margin = resources.getDimensionPixelSize(R.dimen.playback_controls_margin)

        playPauseBtnWidth = resources.getDimensionPixelSize(R.dimen.playback_control_pause_button_width)
        val tapAreaSize = (screenWidth - playPauseBtnWidth) / 2 - margin
        rewindTapArea.layoutParams.width = tapAreaSize
        fastForwardTapArea.layoutParams.width = tapAreaSize
        inlineControls.setOnClickListener(SeriesOptionsClickListener(this, 8))
        rewindGestureDetector = GestureDetector(activity, RewindGestureListener())
        fastForwardGestureDetector = GestureDetector(activity, FastForwardGestureListener())
        setupTapAreas(true)
        window!!.decorView.setOnSystemUiVisibilityChangeListener(SystemUiChangeListener(this))
        // Created here because the session and controller listeners dereference it with !! once
        // playback begins.
        seekState = PendingDurationTracker()
        val showKey: Boolean? = FeatureOverrides.getBooleanPref(R.string.pref_config_video_diag)
        // The stats view is shown only when the preference is explicitly true; null or false hide
        // it.
        mediaStatsView!!.visibility = if (showKey == true) View.VISIBLE else View.GONE
        return view
    }

    override fun onDestroy() {
        // The system UI listener is removed. The audio track selector is detached from its player,
        // and any pending post-roll fetch is cancelled.
        window!!.decorView.setOnSystemUiVisibilityChangeListener(null)
        talsaRaController = null
        activity!!.applicationContext
        val model = audioModel
        if (model != null) {
            val session = model.player
            if (session != null) {
                session.removeListener(model.trackListener)
            }
            model.listener = null
        }
        if (postRollSubscription != null) {
            postRollSubscription!!.unsubscribe()
            postRollSubscription = null
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Stops playback and cancels pending hide calls while the controls still exist. It then
        // clears the session flag and the timers, closes the session and unregisters the
        // controller callback.
        if (playbackController != null) {
            stopPlaybackController()

            controlsView!!.clearAnimation()
            handler.removeCallbacks(hideControlsRunnable)
            playbackController = null
        }
        SessionManager.getInstance().forceNewSession = false
        cancelProgressSubscription()
        delayedSubscription?.unsubscribe()
        delayedSubscription = null
        playbackHost = null
        // The session listener is removed before close so no callbacks arrive for a session being
        // torn down. Needs mediaSession and mediaController to be non-null here.
        mediaSession!!.session.removeListener(mediaSessionListener)
        mediaSession!!.close()
        mediaSession = null
        mediaController!!.unregisterCallback(mediaControllerCallback)
        if (controlsView != null) {
            controlsView!!.playbackControlsListener = null
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // obtain the current session
        if (mediaSession == null || MediaSessionHolder.getInstance().session == null) {
            if (mediaSession != null) {
                EventHub.getInstance()
                    .debug(
                        TAG,
                        "release existing session: {}  and creating a new one",
                        mediaSession!!.session.toString()
                    )
                mediaSession!!.close()
            }
            mediaSession = MediaSessionHolder.getInstance().createSession(
                activity!!,
                videoContainer!!,
                TAG,
                this
            )
            mediaSession!!.session.addListener(mediaSessionListener)
            // If the controller cannot be built, the error is only logged and mediaController
            // keeps its previous value for the lines below.
            try {
                mediaController = MediaControllerCompat(
                    activity!!,
                    mediaSession!!.session.getMediaSessionToken()
                )
                mediaController!!.registerCallback(mediaControllerCallback, handler)
            } catch (e: Exception) {
                EventHub.getInstance().error(
                    TAG, "Failed to create MediaControllerCompat with exception {}",
                    e.message
                )
            }
            audioModel = AudioTrackSelector(mediaController!!, mediaSession!!.session)
            playbackStateHelper = NextEpisodeButtonController(
                mediaController!!
            )
        }
        // set the listener
        MediaSessionHolder.getInstance().session!!.addListener(playerListener)

        // now check the playback mode
        if (playbackController != null) {
            // With an existing controller, it is reset and the controls are hidden with no hide
            // timeout pending before the resume checks run.
            playbackController!!.resetPlayback()
            setControlsVisible(false, false)
            handler.removeCallbacks(hideControlsRunnable)

            // A resume is tried only when a URI and configuration are stored and the player is
            // inline or full screen. The system bars are then hidden again.
            if (mediaUri != null && playbackConfiguration != null &&
                playbackMode != PlaybackMode.IDLE
            ) {
                window!!.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE)
                // check to see if we need to resume
                if (isLiveMediaType || !playbackController!!.isPaused) {
                    // Without a current item, or without both live contents, playback restarts
                    // from the stored URI. Otherwise the session's position is carried into a
                    // resume step.
                    val item = getPlaybackItem()
                    if (item == null) {
                        startPlayback(mediaUri, playbackConfiguration)
                    } else {
                        val pendingContent = item.liveContent
                        if (pendingContent == null || lastContent == null) {
                            startPlayback(mediaUri, playbackConfiguration)
                        } else {
                            val liveContentBeforePause = getPlaybackItem()!!.liveContent
                            // The position is taken in whole seconds. The session found for the
                            // controller token supplies the live start position and a start time.
                            val mad =
                                MediaSessionFactory.findSession(
                                    mediaController!!.sessionToken
                                )
                            val progress =
                                playbackController!!.mediaController.playbackState!!.position.toInt() / 1000
                            // The start time stays -1 without a session. With one, it is the later
                            // of the cached start and the timeshift start; for example, cached
                            // 1000 and timeshift 5000 give 5000.
                            var mDateEpochMillis: Long = -1
                            val mDurationMillis: Long
                            if (mad != null) {
                                mDurationMillis = MediaAlertHelper.getLiveStartPosition(mad)
                                val channel: EpgChannel? = mad.session!!.primaryContent.channelData
                                val tracker = mad.timeshiftHelper
                                if (channel != null && channel == tracker.program) {
                                    mDateEpochMillis = tracker.cachedStartTime
                                }
                                mDateEpochMillis = Math.max(mDateEpochMillis, tracker.getTimeshiftStartTime(channel))
                            } else {
                                mDurationMillis = -1
                            }
                            // The pending content's blackout status is mapped through the resume
                            // step with these values, and the result goes to an observer that
                            // holds the live content from before the pause.
                            ContentDataUtils
                                .isBlackedOut(pendingContent)
                                .map(
                                    ResumePositionAction(
                                        pendingContent,
                                        progress,
                                        mDateEpochMillis,
                                        mDurationMillis
                                    )
                                )
                                .subscribe(
                                    PostRollObserver(0, this, liveContentBeforePause),
                                    androidx.media3.exoplayer.b0_2(this, 5) as rx.functions.Action1<Throwable>
                                )
                        }
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        EventHub.getInstance()
            .debug(TAG, "onStop")
        // Only the player listener is detached, and the session's controls are marked inactive.
        // The visual seek controller is released and playback is paused.
        val mediaSession = MediaSessionHolder.getInstance().session
        if (mediaSession != null) {
            // detach listeners
            mediaSession.removeListener(playerListener)
            mediaSession.controlsState.active = false
        }
        talsaRaController!!.release()
        pausePlayback()
    }

    override val isHandled: Boolean get() {
        // Delegates to StartoverChecker with two actions bound to this fragment and the current
        // session, which may be null.
        val session = mediaSession?.session
        return StartoverChecker.handleStartoverExpired(SessionAction(this, 5), LocationAction(this, 3), session)
    }

    // creates the visual seek view when a thumbnail provider exists for the session
    override fun obtainView(tk: MediaSessionCompat.Token?, isFromStart: Boolean): SeekBubble? {
        // A new bubble is built only when the provider has a MobiTalsaRa for this token and the
        // fragment has an activity and a view. Otherwise whatever talsaRaOverlay already holds is
        // returned, possibly null.
        val provider = MobiTalsaRaProvider.instance
        if (provider != null && (provider.seeks[tk] as MobiTalsaRa?) != null && activity != null && view != null) {

            // Maps each bubble part to a view ID in this fragment's layout.
            val bubble_resource_layout = HashMap<BUBBLE_RESID_KEYWORD, Int>()

            bubble_resource_layout[BUBBLE_RESID_KEYWORD.bubble_fade_in_img] =
                R.id.bubble_thumbnail_in
            bubble_resource_layout[BUBBLE_RESID_KEYWORD.bubble_fade_out_img] =
                R.id.bubble_thumbnail_out
            bubble_resource_layout[BUBBLE_RESID_KEYWORD.bubble_time_text] =
                R.id.bubble_textview
            bubble_resource_layout[BUBBLE_RESID_KEYWORD.bubble_cell_root] =
                R.id.bubble_thumbnail_root
            bubble_resource_layout[BUBBLE_RESID_KEYWORD.seekbar] =
                R.id.playback_seekbar

            talsaRaOverlay = SeekBubble(
                activity,
                MobiTalsaRaProvider.getInstance().seeks[tk] as MobiTalsaRa?,
                bubble_resource_layout,
                isFromStart
            )
        }

        return talsaRaOverlay
    }

    // IDLE means no playback UI is active, INLINE uses inlineControls, and FULL_SCREEN uses
    // fullScreenControls.
    enum class PlaybackMode {
        IDLE, INLINE, FULL_SCREEN
    }

    interface PlaybackHost

    // Shared tap handling for the side tap areas and the full-screen intercept layout. Single taps
    // toggle the controls, and each subclass supplies its own double-tap action.
    abstract inner class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * receive touch events on controls
         *
         * @param motionEvent
         * @return
         */
        override fun onDown(motionEvent: MotionEvent): Boolean {
            // Returning true claims the gesture, so GestureDetector goes on to report single-tap
            // confirmation and double-tap callbacks.
            return true
        }

        /**
         * receive click event
         *
         * @param motionEvent
         * @return
         */
        override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
            // Hidden controls appear without animation only in full screen with active playback.
            // Visible controls hide with animation, and every other case does nothing.
            val isControlsVisible = controlsView != null && controlsView!!.visibility == View.VISIBLE
            val isFullScreen = playbackMode == PlaybackMode.FULL_SCREEN
            if (!isControlsVisible && isPlaybackStateActive && isFullScreen) {
                setControlsVisible(true, false)
                // if the playback cannot be paused, show a toast
                if (!playbackController!!.isSessionActive) {
                    ToastHelper.show(
                        activity!!.applicationContext,
                        AppManager.component.networkConfig.getResolvedString(R.string.playback_control_pause_not_allowed_msg),
                        ToastHelper.Duration.SHORT
                    )
                }
            } else if (isControlsVisible) {
                setControlsVisible(false, true)
            }
            return true
        }

        /**
         * receive double click event
         *
         * @param motionEvent
         * @return
         */
        override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
            onDoubleTapAction()
            return true
        }

        abstract fun onDoubleTapAction()
    } // TapGestureListener

    // A double tap on a side tap area seeks 10 seconds in its direction when the content allows it.
    inner class RewindGestureListener : TapGestureListener() {
        /**
         * Rewind needs the controller to allow seeking; without a controller or without permission
         * a toast is shown instead.
         */
        override fun onDoubleTapAction() {
            if (playbackController?.canSeek == true) {
                showSeekControls(this@MobilePlaybackFragment, true)
                controlsView!!.startRewind()
            } else {
                showSeekDisallowedToast(this@MobilePlaybackFragment, true)
            }
        }
    }

    /** Taps on the full-screen intercept layout show or hide the controls; double taps do nothing. */
    inner class ControlsGestureListener(val fragment: MobilePlaybackFragment) : TapGestureListener() {
        override fun onDoubleTapAction() = Unit
    }

    inner class FastForwardGestureListener : TapGestureListener() {
        /**
         * Fast forward needs the controller's separate canFastForward permission; otherwise the
         * fast-forward toast is shown.
         */
        override fun onDoubleTapAction() {
            if (playbackController?.canFastForward == true) {
                showSeekControls(this@MobilePlaybackFragment, false)
                controlsView!!.startFastForward()
            } else {
                showSeekDisallowedToast(this@MobilePlaybackFragment, false)
            }
        }
    }

    companion object {
        private const val TAG = "MobilePlaybackFragment"

        @JvmStatic
        fun showSeekDisallowedToast(fragment: MobilePlaybackFragment, rewind: Boolean) {
            val message = if (rewind) {
                AppManager.component.networkConfig
                    .getResolvedString(R.string.playback_control_rw_not_allowed_msg)
            } else {
                AppManager.component.networkConfig
                    .getResolvedString(R.string.playback_control_ff_not_allowed_msg)
            }
            ToastHelper.show(fragment.activity!!, message, ToastHelper.Duration.SHORT)
        }

        @JvmStatic
        fun showSeekControls(fragment: MobilePlaybackFragment, rewind: Boolean) {
            // Nothing is shown while an ad plays. Otherwise only the direction's seek button stays
            // visible, with the seek bar, header and play button hidden.
            if (!isAdPlaying()) {
                val controls = fragment.controlsView!!
                controls.setSeekBarVisibility(false)
                controls.playBackHeaderView.visibility = View.GONE
                controls.playPauseBtn.visibility = View.INVISIBLE
                controls.forwardBtn.visibility = if (rewind) View.INVISIBLE else View.VISIBLE
                controls.rewindBtn.visibility = if (rewind) View.VISIBLE else View.INVISIBLE
                // The flag is set and the visibility runnable posted directly, skipping
                // setControlsVisible and its 8-second timeout, so the shorter 2-second hide
                // applies.
                if (!fragment.controlsVisible) {
                    fragment.controlsVisible = true
                    fragment.handler.post(ControlsVisibilityRunnable(fragment, false, true))
                }
                fragment.postHideControls(2000)
            }
        }

        @JvmStatic
        fun isAdPlaying(): Boolean {
            // False when the holder has no session.
            val session = MediaSessionHolder.getInstance().session
            return session != null && session.isAdPlaying()
        }
    }
}
