/*
 * Runs the TV background video surface: it creates a media session and controller when its view is
 * built, turns controller playback-state transitions into spinner, timer, error-screen and dialog
 * changes, and reacts to session events such as end of media and position updates. State changes
 * arrive in the inner MediaSessionCallbacks, which ignores repeats, starts a one-second delayed
 * timer and a fifteen-second timeout on buffering, and on error either retries silently up to
 * three times or hands the code to onPlaybackError to pick an alert. The fragment's own listener
 * methods drive the postroll screen, the splash or reload fallback after media ends, the play-next
 * button and the parental overlay on retry. The callbacks share mCurrentPlayback,
 * mPlaybackPosition, both timers, mDialog and the mHasStats tracker. onCreate must run before
 * onCreateView, because the tracker and standby listener it sets up are used by the callbacks
 * registered there; onDestroyView and onDestroy undo that registration.
 */
package com.symerex.client.connect.tv.playback

import com.adobe.mobile.Analytics
import android.content.IntentFilter
import android.media.AudioManager
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.datasources.ActionHandler
import com.symerex.client.connect.core.datasources.CallbackHandler
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.device.DialogDismissListener
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.location.ActionDispatcher as BaseCallback
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.login.CallbackAdapter
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.postroll.NextEpisodeLoader
import com.symerex.client.connect.core.media.session.SessionHandleImpl
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.AudioDeviceCallbackAdapter
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.HDMIListener
import com.symerex.client.connect.core.media.playback.PlaybackHDMIListener
import com.symerex.client.connect.core.util.NetworkErrorDialogs
import com.symerex.client.connect.core.util.NextEpisodeButtonController
import com.symerex.client.connect.core.util.TaskDispatcher
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.mobile.MessageDismissListener
import com.symerex.client.connect.mobile.playback.PlaybackFollowUpAction
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.multiview.MultiViewFragment
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment
import com.symerex.client.mediaengine.PlayerBufferingCause
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils

import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver

import java.util.concurrent.TimeUnit

import rx.schedulers.Schedulers

import ui.alert.ErrorAlert
import ui.alert.NetworkErrorAlert
import blocking.BlockingScreenFragment
import app.connect.component.ConnectComponentImpl
import platform.AppConfig
import app.dialog.BaseAlertDialog
import app.callback.CallbackDispatcher2
import app.errors.ErrorCodeBuilder
import app.flags.FeatureOverrides
import app.support.utils.TimeFormatter
import app.mainmenu.ActivityHost
import app.parental3.ParentalControls
import app.captions.MediaSessionHolder
import playback3.PlaybackSessionModel
import postroll2.PostRollFragment
import postroll2.PostRollLogger
import app.player2.StartoverChecker
import app.player2.PlaybackTimingState
import app.session.TaskCallback as GenericListener
import app.session.MediaSession
import app.session.PlaybackInterceptor
import stream.StreamInfo
import app.playback.tracking.PlaybackStats
import app.playback.tracking.PendingDurationTracker
import tracks.AudioTrack

/**
 * Fragment hosting the background playback surface together with its buffering spinner,
 * network error screen, postroll background and play-next button.
 */
class BackgroundPlaybackFragment : Fragment(), DataSourceFactory, MediaSession.MediaSessionListener, PlaybackInterceptor {

    /**
     * Tracker created in onCreate. The state callbacks flush its pending durations on PLAYING,
     * ERROR and every other non-buffering state, resetStats and onRetry zero its start times, and
     * onMetadataChanged stores the latest stats in it. Every use dereferences it with !!, so no
     * callback may arrive before onCreate has run.
     */
    var mHasStats: PendingDurationTracker? = null

    /**
     * Dialog that displays various error messages.
     */
    var mDialog: ErrorAlert.Builder? = null

    /**
     * Media playback components.
     */
    var mMediaSessionWrapper: SessionHandleImpl? = null

    /**
     * Taken from MediaSessionHolder in onCreateView, where mMediaSessionCallbacks is registered on
     * it; onDestroyView unregisters them. releaseMediaController stops its transport, and onPause
     * and onResume pause or resume playback through it. It is never set back to null here.
     */
    var mMediaController: MediaControllerCompat? = null

    /**
     * ImageView that displays the splash screen.
     */
    var mSplashImageView: SimpleDraweeView? = null

    /**
     * Postroll background image, made visible by onEndOfMedia only when wallpaper data is found
     * for the next episode or the series, and hidden again by onSessionEnded.
     */
    var mPostRollView: SimpleDraweeView? = null

    /**
     * ProgressBar displayed when playback buffering in progress
     */
    var mBufferingIndicator: ProgressBar? = null

    /**
     * Timer started one second after buffering begins while the content fragment is hidden.
     */
    var mDelayedPlaybackStartTimer: LambdaObserver<*>? = null

    /**
     * Timer that fires 15 seconds after buffering begins. Disposed once playback leaves the
     * buffering state.
     */
    var mTimeoutTimer: LambdaObserver<*>? = null

    /**
     * External references to manage components or data.
     */
    var mHost: ActivityHost? = null

    /**
     * Cast to TvControllerFragment in onEndOfMedia and passed with !! to PlaybackHelper in
     * startPlayback. It is not assigned anywhere in this class, so whoever owns the fragment must
     * set it before those methods run.
     */
    var mCallbacks: PlaybackCallbacks? = null

    /**
     * Text used to show metrics of network and media playback
     */
    var mMetricsTextView: TextView? = null

    /**
     * Network error UI elements.
     */
    var mNetworkErrorMessageLayout: LinearLayout? = null

    /**
     * onCreateView fills this with a default timeout message. showNetworkTimeoutError replaces it
     * with the resolved message followed by a space and the freshly built MED code.
     */
    var mNetworkErrorTextView: TextView? = null

    /**
     * Current playback item.
     */
    var mCurrentPlayback: PlaybackSessionModel? = null

    /**
     * Most recent playback position.
     */
    var mPlaybackPosition: Long = 0

    /**
     * Whether the activity may stay visible behind another one; playback is paused when it may not.
     */
    var mVisibleBehind = false
    /**
     * Cleared on PLAYING and in onCreateView. While it is true, the catch-all state branch leaves
     * the network error screen in place instead of hiding it.
     */
    var mStartupInProgress = false

    /**
     * Observer that listens for changes to user home status.
     */
    var mHomeStatusObserver: LambdaObserver<*>? = null

    /**
     * Play-Next button.
     */
    var mPlayNextButton: AnimatedButton? = null
    /**
     * Result of the last updateNextEpisodeButton call. It is fed back into the next call, so the
     * controller sees whether the button is already shown. onSessionEnded resets it to false.
     */
    var mPlayNextShowing = false

    /**
     * Handler on the main looper. It is passed to registerCallback so controller state callbacks
     * run on the UI thread, and hideNetworkError and resetPlaybackUi post their view changes
     * through it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read once at construction. The cast throws ClassCastException if the app dependencies are
     * not a ConnectComponentImpl. onPlaybackError checks its connected flag to decide whether to
     * offer a retry.
     */
    val networkManager = (AppManager.appDependencies as ConnectComponentImpl).networkManager
    /**
     * Resolves the string resources used in error dialog messages and in the network timeout
     * screen text.
     */
    val mResourceLoader = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
    /**
     * Built in onCreateView from the media controller. onPositionChanged dereferences it with !!,
     * so position updates must not arrive before the view exists.
     */
    var mPlayNextController: NextEpisodeButtonController? = null

    /**
     * Built from the profile manager and client config. It is started on the first PLAYING state
     * while its timerSubscription is null, and stopped on error, onStop, onDestroy and sign-out.
     * onCreate sets its listener to a PlaybackStandbyListener for this fragment.
     */
    val mPlaybackRetryManager = StandbyTimer(
            (AppManager.appDependencies as ConnectComponentImpl).profileManager,
            (AppManager.appDependencies as ConnectComponentImpl).clientConfig)

    /**
     * Created on the first onCreateView and kept for later views. onCreateView registers it as a
     * broadcast receiver and, from API 23, as an audio device callback; onDestroy unregisters and
     * releases it.
     */
    var hdmiListener: PlaybackHDMIListener? = null

    /**
     * A single instance, so the same object registered on the controller in onCreateView can be
     * unregistered in onDestroyView.
     */
    val mMediaSessionCallbacks = MediaSessionCallbacks()

    /**
     * Follows the controller's playback state and translates each new state into timer, spinner,
     * error-screen and dialog changes. It keeps the last distinct state and the count of
     * consecutive silent retries.
     */
    inner class MediaSessionCallbacks : MediaControllerCompat.Callback() {
        /** The fragment whose error dialog these callbacks track in mDialog. */
        val outer: BackgroundPlaybackFragment get() = this@BackgroundPlaybackFragment


        // Last state whose state code differed from the one before it. Repeats of the same code
        // are dropped. After an error has been handled it is set to null, so an identical ERROR
        // that follows is treated as a new transition.
        var mLastPlaybackState: PlaybackStateCompat? = null
        // Consecutive silent retries since the last PLAYING or surfaced error, capped at 3.
        // Example: four errors with no PLAYING in between are retried silently with the count at
        // 0, 1 and 2; the fourth sees 3 and is shown to the user.
        var mSilentPlaybackRetries = 0
        /** The fragment whose session these callbacks follow. */
        val fragment: BackgroundPlaybackFragment get() = this@BackgroundPlaybackFragment

        // Runs on the main thread, because the callback was registered with mainHandler. Each
        // branch cancels or arms timers and updates views for one state kind.
        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            val playbackState = state.state
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                // Recorded before the duplicate check, so repeated PLAYING updates still refresh
                // the position that startPlayback later uses as its resume point.
                mPlaybackPosition = state.position
            }

            // Only real transitions pass. Example: BUFFERING, BUFFERING, PLAYING handles the first
            // BUFFERING and the PLAYING; the second BUFFERING returns here.
            if (mLastPlaybackState == null || mLastPlaybackState!!.state != playbackState) {
                mLastPlaybackState = state
            } else {
                return
            }

            // True only while the new state is PLAYING; every other new state sets it to false.
            SessionManager.getInstance().forceNewSession = mLastPlaybackState!!.state ==
                    PlaybackStateCompat.STATE_PLAYING

            // Shared completion action for both timer subscriptions.
            val onComplete = Functions.EMPTY_ACTION
            when (mLastPlaybackState!!.state) {

                PlaybackStateCompat.STATE_BUFFERING -> {
                    // Snapshots the session model at buffering time, so startPlayback can restart
                    // the same item later.
                    mCurrentPlayback = currentPlaybackItem

                    val extras = state.extras
                    // The cause comes from the state's extras. When there are no extras or no
                    // cause in them, it falls back to NEW_SESSION.
                    var bufferingCause: PlayerBufferingCause? = if (extras != null) {
                        extras.getSerializable("BUFFERING_CAUSE") as PlayerBufferingCause?
                    } else {
                        null
                    }
                    if (bufferingCause == null) {
                        bufferingCause = PlayerBufferingCause.NEW_SESSION
                    }

                    // Cancels any earlier delayed timer, so each entry into buffering has at most
                    // one pending one-second timer.
                    disposeDelayedPlaybackTimer()

                    // Requires mHost to be a FragmentNavigator with a current fragment; otherwise
                    // the cast or the !! throws. The delayed timer is armed only while that
                    // fragment is hidden.
                    val hidden = (mHost as FragmentNavigator).currentFragment!!.isHidden
                    if (hidden) {
                        // Fires one second after buffering begins
                        mDelayedPlaybackStartTimer = io.reactivex.rxjava3.core.Observable.timer(1L, TimeUnit.SECONDS)
                                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(
                                        CallbackAdapter(3, this@BackgroundPlaybackFragment, bufferingCause),
                                        ActionHandler(10),
                                        onComplete) as LambdaObserver<*>
                    }

                    // Unlike the delayed timer, an existing timeout is not restarted. The fifteen
                    // seconds count from the first buffering entry until PLAYING, ERROR or another
                    // state disposes it.
                    if (null == mTimeoutTimer) {
                        // Counts on the io scheduler and delivers its tick on the main thread.
                        mTimeoutTimer = io.reactivex.rxjava3.core.Observable.timer(15L, TimeUnit.SECONDS)
                                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(
                                        androidx.media3.exoplayer.m0_2(this@BackgroundPlaybackFragment, 9),
                                        { },
                                        onComplete) as LambdaObserver<*>
                    }
                }

                PlaybackStateCompat.STATE_PLAYING -> {
                    // Reaching playback clears the retry count and the startup flag, cancels both
                    // timers and hides any network error before the durations are flushed.
                    mSilentPlaybackRetries = 0
                    mStartupInProgress = false
                    disposeDelayedPlaybackTimer()
                    disposeTimeoutTimer()
                    hideNetworkError()
                    mHasStats!!.flushPendingDurations()

                    //hide the spinner
                    mBufferingIndicator!!.visibility = View.GONE
                    // Starts the standby timer only if it is not already running, so repeated
                    // PLAYING transitions do not restart it.
                    if (mPlaybackRetryManager.timerSubscription == null) {
                        mPlaybackRetryManager.start()
                    }
                }

                PlaybackStateCompat.STATE_ERROR -> {
                    // An error ends buffering, so both timers are cancelled first to keep them
                    // from firing over the error UI.
                    disposeDelayedPlaybackTimer()
                    disposeTimeoutTimer()
                    mHasStats!!.flushPendingDurations()

                    // turn off video loading spinner
                    mBufferingIndicator!!.visibility = View.GONE

                    // The standby timer stops here; the next PLAYING transition starts it again.
                    mPlaybackRetryManager.stop()
                    val lastState = mLastPlaybackState!!
                    val error = lastState.errorMessage
                    val errorBundle: BaseBundle? = lastState.extras
                    // Without extras the code is 0 and the diagnostic code is empty. getString can
                    // also return null when the key is missing, and onPlaybackError treats that as
                    // empty.
                    val errorCode = if (errorBundle != null) errorBundle.getLong("ERRORCODE") else 0L
                    val diagnosticCode = if (errorBundle != null) errorBundle.getString("DIAGNOSTIC_CODE") else ""
                    EventHub.getInstance().error("BackgroundPlaybackFragment",
                            "could not play content due to error: {}", error)

                    BaseAlertDialog.clearPending()

                    // One callback serves both the silent retry below and the retry button of any
                    // alert shown by onPlaybackError.
                    val retryCallback = RetryCallback(this, errorCode, error, diagnosticCode)

                    val wrapper = mMediaSessionWrapper
                    val sessionInfo = wrapper?.session?.session
                    // A wrapper whose session has a non-empty id never retries silently. A null
                    // wrapper, session or id counts as empty and continues to the next check,
                    // which needs silent retry enabled or retry not disabled, and fewer than 3
                    // silent retries so far.
                    val silentRetry = if (wrapper != null
                            && StringUtils.isNotEmpty(if (sessionInfo != null) sessionInfo.sessionId else "")) {
                        false
                    } else if ((MediaAlertHelper.isSilentRetryEnabled() || !ClientUtils.isRetryDisabled())
                            && mSilentPlaybackRetries < 3) {
                        EventHub.getInstance().error("BackgroundPlaybackFragment",
                                "media sessionWrapper error occurred; retry silently #{}",
                                mSilentPlaybackRetries)
                        // Each of these six codes has its own branch in onPlaybackError, so they
                        // are always surfaced and never retried silently. Example: code 500 with
                        // count 1 and the flags allowing it retries silently, and the count
                        // becomes 2.
                        if (errorCode != 2181038229L && errorCode != 412L && errorCode != 409L
                                && errorCode != 2147876930L && errorCode != 9L && errorCode != 2147549190L) {
                            EventHub.getInstance().debug("NET003DEBUG",
                                    "SILENT RETRY ACTIVATED: backgroundplaybackfragment error, errorCode == {} error message from media sessionWrapper == {} network available: {}",
                                    errorCode, error,
                                    if (isAdded) NetworkUtil.isNetworkAvailable(activity) else "NA")
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }

                    // The error is shown: the count restarts, the alert is picked, and the last
                    // state is cleared so the same error can be handled again.
                    if (!silentRetry) {
                        mSilentPlaybackRetries = 0
                        onPlaybackError(errorCode, error, diagnosticCode, retryCallback)
                        mLastPlaybackState = null

                        return
                    }

                    // Counted before retrying, so a failed retry that reports ERROR again sees the
                    // higher count.
                    mSilentPlaybackRetries++

                    // Retry silently; a failed retry reports its error through this callback again.
                    retryCallback.onRetry()
                    // Cleared so that an ERROR from the retry is not dropped as a repeat of this
                    // one.
                    mLastPlaybackState = null
                }

                else -> {
                    // Only STOPPED forgets the current item, which makes startPlayback a no-op.
                    // Paused and other states keep it.
                    if (PlaybackStateCompat.STATE_STOPPED == mLastPlaybackState!!.state) {
                        mCurrentPlayback = null
                    }

                    // The timeout is cancelled here, but the delayed timer is not. The network
                    // error screen stays while startup is in progress.
                    disposeTimeoutTimer()
                    if (!mStartupInProgress) hideNetworkError()
                    mHasStats!!.flushPendingDurations()

                    //hide the video loading spinner
                    mBufferingIndicator!!.visibility = View.GONE
                }
            }
        }

        // Picks at most one alert or screen for the error and then always resets the playback UI.
        // The offline check comes first and overrides the per-code branches whenever retry on
        // profiles load is enabled.
        fun onPlaybackError(errorCode: Long, error: CharSequence?, diagnosticCode: String?, retryCallback: ErrorAlert.RetryListener) {
            // Used only for ErrorCodeBuilder fields; the 412 and 409 branches pass the raw value
            // to setCode.
            val safeDiagnosticCode = diagnosticCode ?: ""

            // Offline while retry on load is enabled: offer a retry instead of an error.
            if (AppConfig.instance.isRetryOnProfilesLoad
                    && (!NetworkUtil.isNetworkAvailable(context) || !networkManager.connected)) {
                // With no network or a disconnected network manager, the user gets the retry
                // dialog whatever the error code.
                showRetryAlert(retryCallback)
            } else when {
                // Builds a NET code with subcode 1. This alert is not stored in mDialog, so it is
                // shown even while another dialog is tracked.
                errorCode == 2181038229L -> {
                    val networkError = ErrorCodeBuilder("NET")
                    networkError.subcode = 1
                    val errorCode: String = networkError.describe()
                    NetworkErrorAlert().apply {
                        possibleNetworkError = true
                        setCode(errorCode)
                        setRetryListener(retryCallback)
                        showWithoutActivity()
                    }
                }
                // Handle STREAM_MANAGER_RESOURCE_LIMIT_MET error during playback
                errorCode == 412L -> {
                    // Skipped while mDialog holds a builder. The dismiss listener receives this
                    // callbacks object, whose outer property exposes the fragment that owns
                    // mDialog.
                    if (mDialog == null) {
                        val alertBuilder = ErrorAlert.Builder(
                                "Don't cross the streams")
                                .apply {
                                    titleId = R.string.media_err_stream_manager_resource_limit_title
                                    messageId = R.string.media_err_stream_manager_resource_limit_message
                                    setCode(diagnosticCode)
                                    useOkOnly()
                                    dismissListener = MessageDismissListener(this@MediaSessionCallbacks, 1)
                                }
                        mDialog = alertBuilder
                        alertBuilder.showWithoutActivity()
                    }
                }
                // Handle "Same IP streaming error"
                errorCode == 409L -> {
                    // Same guard as the 412 branch, but with its own strings and dismiss listener.
                    if (mDialog == null) {
                        val alertBuilder = ErrorAlert.Builder("Same Ip Streaming")
                                .apply {
                                    titleId = R.string.same_ip_error_title
                                    messageId = R.string.same_ip_error_message
                                    setCode(diagnosticCode)
                                    useOkOnly()
                                    dismissListener = DialogDismissListener(this@MediaSessionCallbacks, 2)
                                }
                        mDialog = alertBuilder
                        alertBuilder.showWithoutActivity()
                    }
                }
                // With a network available, this shows either the retry dialog or a timeout dialog
                // with a MED 823 code. Without one, it shows the in-fragment timeout screen with
                // the same subcode. Neither path sets mDialog.
                errorCode == 2147876930L -> {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        if (AppConfig.instance.isRetryOnProfilesLoad) {
                            showRetryAlert(retryCallback)
                        } else {
                            val alertBuilder = ErrorAlert.Builder("Timeout exception during streaming")
                            alertBuilder.apply {
                                titleId = R.string.no_network_error_title
                                val messageText = mResourceLoader.getResolvedString(R.string.no_network_error_message)
                                // A messageId of -1 together with an explicit message makes the
                                // dialog show the resolved text instead of a resource id; the
                                // generic branch does the same.
                                messageId = -1
                                message = messageText
                                val networkError = ErrorCodeBuilder("MED")
                                networkError.subcode = 823
                                networkError.requestId = errorCode
                                networkError.errorCode = safeDiagnosticCode
                                code = networkError.describe()
                            }.setRetryListener(retryCallback)
                            alertBuilder.showWithoutActivity()
                        }
                    } else {
                        // No network: show the timeout error screen.
                        showNetworkTimeoutError(
                                823,
                                "Timeout exception during streaming, no network available")
                    }
                }
                // Shows the timeout screen with subcode 825 whether or not the network is
                // available.
                errorCode == 9L -> showNetworkTimeoutError(
                        825,
                        "No internet error during streaming")
                // Only logged, but resetPlaybackUi below still runs.
                errorCode == 2147549190L ->
                    EventHub.getInstance().debug("BackgroundPlaybackFragment", "playback lost TV connection")
                else -> {
                    // Try to show generic error, if we have context
                    context?.let { context ->
                        val messageText = (mResourceLoader.getResolvedString(R.string.server_not_available_message) + "\n")

                        EventHub.getInstance().debug("NET003DEBUG",
                                "backgroundplaybackfragment error, errorCode == {}" +
                                        " error message from media sessionWrapper == {} network available: {}",
                                errorCode, error,
                                NetworkUtil.isNetworkAvailable(context))

                        if (mDialog == null) {
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                val alertBuilder = ErrorAlert.Builder(String.format("Media error (0x%x)",
                                        errorCode))
                                alertBuilder.apply {
                                    messageId = -1
                                    message = messageText
                                    val networkError = ErrorCodeBuilder("MED")
                                    networkError.subcode = 26
                                    networkError.requestId = errorCode
                                    networkError.errorCode = safeDiagnosticCode
                                    code = networkError.describe()
                                }.setRetryListener(retryCallback)
                                mDialog = alertBuilder
                                alertBuilder.showWithoutActivity()
                            }
                        }
                    }

                }
            }

            // Runs after every branch, including the retry dialog and the log-only ones, so the
            // player is stopped and the play-next button hidden whatever was shown.
            resetPlaybackUi()
        }

        // Its first action invokes retryCallback.onRetry directly. The other is a
        // RetryCancelRunnable built from the same callback, and the two button labels are the
        // continue and try again strings.
        fun showRetryAlert(retryCallback: ErrorAlert.RetryListener) {
            NetworkErrorDialogs.showNetworkErrorWithActions(null, { retryCallback.onRetry() },
                    androidx.appcompat.widget.RetryCancelRunnable(retryCallback, 24), R.string.continue_alert_button_title,
                    R.string.try_again, true)
        }
    }

    /**
     * Safe to call repeatedly. Setting the field to null lets the next buffering entry arm a fresh
     * one-second timer.
     */
    fun disposeDelayedPlaybackTimer() {
        val timer = mDelayedPlaybackStartTimer
        if (timer != null && !timer.isDisposed) {
            DisposableHelper.dispose(timer)
        }
        mDelayedPlaybackStartTimer = null
    }

    /**
     * Setting the field to null is what lets the buffering branch create a new timeout, since it
     * only arms one when this field is null.
     */
    fun disposeTimeoutTimer() {
        val timer = mTimeoutTimer
        if (timer != null && !timer.isDisposed) {
            DisposableHelper.dispose(timer)
        }
        mTimeoutTimer = null
    }

    /**
     * Null when no session wrapper exists yet; otherwise the model of the wrapper's current
     * session.
     */
    val currentPlaybackItem: PlaybackSessionModel?
        get() = if (mMediaSessionWrapper != null) mMediaSessionWrapper!!.session.session else null

    /**
     * The visibility is read on the calling thread and the hide is posted to the main thread. The
     * layout must already be inflated, or the !! throws.
     */
    fun hideNetworkError() {
        if (mNetworkErrorMessageLayout!!.visibility == View.VISIBLE) {
            EventHub.getInstance().debug("BackgroundPlaybackFragment", "Hiding network error screen")
            mainHandler.post { mNetworkErrorMessageLayout!!.visibility = View.GONE }
        }
    }

    /**
     * The click listener is dropped as well, so the hidden button keeps no reference to a playback
     * action.
     */
    fun hidePlayNextButton() {
        mPlayNextButton!!.visibility = View.GONE
        mPlayNextButton!!.setOnClickListener(null)
    }


    /**
     * Logs the wrapper's recent connection records, which needs a session wrapper. It builds a MED
     * code with the given subcode, publishes an ErrorEvent, and shows "<timeout message> <code>"
     * on the screen. The views are changed directly, so call it on the main thread.
     */
    fun showNetworkTimeoutError(subcode: Int, message: String) {
        EventHub.getInstance().debug("NET008DEBUG",
                "Showing network timeout error due to {}, " + "most recent connection records: {}",
                message,
                mMediaSessionWrapper!!.session.connectionRecords())
        val networkErrorInfo = ErrorCodeBuilder("MED")
        networkErrorInfo.subcode = subcode
        val errorCode = networkErrorInfo.describe()
        val finalMessage = String.format("%s %s", mResourceLoader.getResolvedString(R.string.network_timeout_error_message),
                errorCode)
        EventHub.getInstance().publish(ErrorEvent(
                "Generic network error",
                finalMessage,
                "Network Error",
                EventHub.getInstance().currentContent
        ))
        mNetworkErrorTextView!!.text = finalMessage
        mNetworkErrorMessageLayout!!.visibility = View.VISIBLE
        EventHub.getInstance().error("BackgroundPlaybackFragment",
                "Showing network error screen : {} message : {}", message, finalMessage)
    }

    /**
     * The player stop and release happen immediately, while hiding the play-next button is posted
     * to the main thread.
     */
    fun resetPlaybackUi() {
        releaseMediaController()
        mainHandler.post { hidePlayNextButton() }
    }

    /**
     * Does nothing without a current item. A start-over item replays its live content, otherwise
     * its primary content. The position is converted from milliseconds to seconds: 93500 becomes
     * 93. mCallbacks and mHost must be set.
     */
    fun startPlayback(autoPlayEnabled: Boolean) {
        EventHub.getInstance().debug("BackgroundPlaybackFragment", "Starting playback")

        mCurrentPlayback?.let { playback ->
            val host = mHost
            val callbacks = mCallbacks
            val playbackHelper = PlaybackHelper(callbacks!!, host!!)
            val playbackItem = if (playback.startOver) playback.liveContent else playback.primaryContent

            val request = PlaybackTimingState(playbackItem).apply {
                this.autoStart = autoPlayEnabled
                this.resumePosition = mPlaybackPosition / 1000L
            }
            playbackHelper.play(request)
        }
    }

    /**
     * Only acts when a controller exists; it then needs the session wrapper too, which
     * onCreateView creates alongside it. The controller reference is kept, so later calls stop it
     * again.
     */
    fun releaseMediaController() {
        mMediaController?.apply {
            transportControls.stop()
            mMediaSessionWrapper!!.session.playerController.release()
        }
    }

    override fun onChannelSelected(newChannel: EpgChannel?, mediaSessionType: MediaSessionType?, wasPrimary: Boolean) = Unit

    /**
     * Hides the postroll image and clears the play-next flag. It then either fetches the postroll
     * episode for eligible content or clears any postroll state on the controller flow and the
     * session's fallback content.
     */
    override fun onSessionEnded() {
        mPlayNextShowing = false
        mPostRollView!!.visibility = View.GONE

        val playback = MediaSessionHolder.getInstance().getCurrentSessionInfo()
        if (playback != null && playback.primaryContent != null) {
            NextEpisodeLoader()
            if (NextEpisodeLoader.isEligibleForPostRoll(playback.primaryContent)) {
                // The episode goes to DispatchAdapter together with the session model, and errors
                // go to CallbackHandler. The subscription is not stored.
                NextEpisodeLoader().fetchPostRollEpisode(playback.primaryContent)
                        .subscribe(DispatchAdapter(playback, 8),
                                CallbackHandler(6) as rx.functions.Action1<Throwable>
                        )
            } else {
                val postrollController = TvControllerFragment.postrollFlow
                if (postrollController != null) {
                    postrollController.postroll = null
                    postrollController.showPostroll = false
                }
                // With no fallback content, onPositionChanged attaches no play-next click listener
                // for this session.
                playback.fallbackContent = null
            }
        }
    }

    override fun onReady() = Unit

    override fun onBufferUpdate(code: Int, value: Long) = Unit

    /**
     * Tries the postroll first. The fallback path runs only when there is no postroll flow or no
     * postroll model in it.
     */
    override fun onEndOfMedia() {
        hidePlayNextButton()

        var handledPostRoll = false

        val postRollImageView = mPostRollView

        // Check postroll first.
        val controller = TvControllerFragment.postrollFlow
        controller?.let {
            PostRollLogger.log("onEndOfMedia: " + controller.postroll)
            val episodes = it.postroll
            episodes?.let { episodes ->
                handledPostRoll = true

                // set the postroll background image
                postRollImageView?.let { postRollImageView ->
                    val pair = if (episodes.hasNextEpisode()) {
                        episodes.nextEpisode?.let { episode ->
                            TimeFormatter.getWallpaperOrFallback(episode)
                        }
                    } else {
                        episodes.seriesContent?.let { fallback ->
                            TimeFormatter.getWallpaperOrFallback(fallback)
                        }
                    }
                    pair?.let { pair ->
                        postRollImageView.visibility = View.VISIBLE
                        FrescoImage.Builder(postRollImageView).apply {
                            this.setFromImageData(pair)
                            this.setImageType(1)
                        }.apply()
                    }
                }
                // Marked for display even when the screen below is not pushed.
                it.showPostroll = true
                val ncc = it.uiFragInterface
                if (ncc != null) {
                    val navigator = (ncc as FragmentNavigator).currentFragment
                    // The postroll screen is pushed only when the back stack is empty and the
                    // current fragment is hidden, so it is not stacked over other visible UI.
                    if (ncc.fragmentManager.getBackStackEntryCount() == 0 && navigator != null &&
                            navigator.isHidden) {
                        // Only push the postroll screen when the back stack is empty and the
                        // current fragment is hidden.
                        it.postroll?.let { model ->
                            PostRollLogger.log("Push Postroll Screen")
                            val f = PostRollFragment()
                            f.viewModel = model
                            it.uiFragInterface?.let { host -> (host as FragmentNavigator).pushUIFragment(f, true) }
                        }
                    }
                }
            }
        }
        // mCallbacks must be a TvControllerFragment here; a null or any other type makes the cast
        // throw.
        if (!handledPostRoll) {
            val host = mHost
            val callbacks = mCallbacks
            val splashImageView = mSplashImageView

            val sessionModel = MediaSessionHolder.getInstance().getCurrentSessionInfo()
            val tvController = callbacks as TvControllerFragment
            // Recording playback: check whether the recording is still in progress.
            if (tvController.isLiveMode() && (sessionModel != null && sessionModel.recording != null)) {
                val content = sessionModel.primaryContent
                val episode = MediaSessionHolder.getInstance().getCurrentSessionInfo()!!.recording
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(RecordingUtils.fetchRecording(episode), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                PlaybackFollowUpAction(tvController, content, host, episode, 1),
                                TaskDispatcher(2, host!!, tvController) as rx.functions.Action1<Throwable>)

            } else {
                // Check system type. If it is a TV, show splash/background.
                if (AppManager.isTv()) {
                    // Needs the splash view from onCreateView, and loads marketing tiles into it.
                    splashImageView!!.visibility = View.VISIBLE
                    SplashTileLoader.getInstance().loadMarketingTiles(1, splashImageView)

                    val picked = sessionModel?.primaryContent
                    // RecordingSettingsFragment is pushed unless the primary content is an
                    // individual recording whose status is "ongoing"; a missing session or content
                    // also pushes it.
                    if (null == picked || picked.dataType != ContentData.Type.INDIVIDUAL_RECORDING
                            || "ongoing" != picked.recording.recording_status) {
                        val fragment = RecordingSettingsFragment()
                        (host as FragmentNavigator).pushUIFragment(fragment, true)
                    }
                } else if (sessionModel != null && sessionModel.recording != null && sessionModel.startOver) {
                    // Start-over recordings off TV tune to the live content's channel. If that
                    // channel is missing from the EPG repository, the content is reloaded instead.
                    val channelId = MediaSessionHolder.getInstance().getCurrentSessionInfo()!!
                            .liveContent
                            .channelData
                            .channelId
                    val channel = AppManager.mainController.getEpgRepository().getChannelById(channelId)
                    if (channel != null) {
                        val nextContent = ContentDataFactory.fromChannel(
                                channel)
                        val playbackHelper = PlaybackHelper(tvController, host!!)
                        playbackHelper.playContent(nextContent)
                    } else {
                        PlaybackHelper(tvController, host!!).reloadContent(false)
                    }
                } else {
                    // Every other case reloads the content with false.
                    PlaybackHelper(tvController, host!!).reloadContent(false)
                }
            }
        }
    }

    /**
     * The controller decides the button's visibility from the position, and its answer is stored
     * for the next call. This needs the controller, the button and a current item, all of which
     * are dereferenced with !!.
     */
    override fun onPositionChanged(currentPosition: Long) {
        mPlayNextShowing = mPlayNextController!!.updateNextEpisodeButton(currentPosition, currentPlaybackItem!!,
                mPlayNextButton!!, mPlayNextShowing)


        // A click action is attached only while the button shows and the item has fallback
        // content, which onSessionEnded may have cleared.
        if (mPlayNextShowing && currentPlaybackItem!!.fallbackContent != null) {
            mPlayNextButton!!.setOnClickListener(androidx.media3.ui.i_2(this, 15))
        }
    }

    override fun onTracksChanged(list: List<AudioTrack>?, track: AudioTrack?) { }

    override fun onCuePoint(networkStatistics: StreamInfo?, stats: PlaybackStats?) {
        FeatureOverrides.getBooleanPref(R.string.pref_config_video_diag)
    }

    override fun onDataReceived(data: ByteArray?) {
    }

    /**
     * Keeps the latest stats on the tracker that the state callbacks flush.
     */
    override fun onMetadataChanged(stats: PlaybackStats?) {
        mHasStats!!.session = stats
    }

    /**
     * Zeroes both start times so no pause or seek is pending in the tracker.
     */
    override fun resetStats() {
        val tracker = mHasStats!!
        tracker.pauseStartTime = 0L
        tracker.seekStartTime = 0L
    }

    /**
     * Clears the seek start, then shows the parental overlay only when there is a host, a current
     * session, a current fragment that is not the blocking screen, and locked live content.
     * Otherwise nothing more happens here.
     */
    override fun onRetry() {
        mHasStats!!.seekStartTime = 0L
        val host = mHost
        val callbacks = mCallbacks
        val controller = mMediaController
        if (host != null
                && MediaSessionHolder.getInstance().getCurrentSessionInfo() != null
                && (host as FragmentNavigator).currentFragment !is BlockingScreenFragment) {
            val content = MediaSessionHolder.getInstance().getCurrentSessionInfo()!!.liveContent
            if (ParentalControls.isParentalLocked(content)) {

                TVParentalControlOverlay.show(
                        MetadataTemplate.format(content, "{parental_guidance_rating}"), host,
                        PlaybackStartCallback(host, content, controller, callbacks))
            }
        }
    }

    override fun onSeek(totalBytes: Long, leftBytes: Long) {
    }

    override fun onPrepared() = Unit

    /**
     * Subscribes to in-home status changes, converted from a v1 to a v3 observable; changes go to
     * CallbackDispatcher2 and errors to CallbackHandler. onDestroy disposes the observer. It also
     * refreshes the location provider.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mHomeStatusObserver = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                (AppManager.appDependencies as ConnectComponentImpl).profileManager
                        .getInHomeStatusChangedPublisher())
                .subscribe(CallbackDispatcher2(this, 7),
                        CallbackHandler(5),
                        Functions.EMPTY_ACTION) as LambdaObserver<*>

        (AppManager.appDependencies as ConnectComponentImpl).locationProvider
            .refresh()

        // The tracker is created here, before onCreateView registers the callbacks that
        // dereference it.
        mHasStats = PendingDurationTracker()
        mPlaybackRetryManager.listener = PlaybackStandbyListener(this)
    }

    /**
     * Delegates to StartoverChecker with two listeners bound to this fragment and the current
     * session, which is null when no wrapper exists.
     */
    override val isHandled: Boolean get() {
        return StartoverChecker.handleStartoverExpired(
                GenericListener(this, 6),
                BaseCallback(this, 5),
                mMediaSessionWrapper?.session
        )
    }

    /**
     * Inflates the views, replaces the session wrapper, registers controller and session
     * callbacks, and hooks up HDMI and audio device listening. The views must exist before
     * callbacks are registered, because the callbacks touch them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView  = inflater.inflate(R.layout.tv_background_playback_fragment, container, false)
        mMetricsTextView = rootView.findViewById(R.id.textviewmediastats)
        mSplashImageView = rootView.findViewById(R.id.splash_image_view)

        mPostRollView = rootView.findViewById(R.id.postroll_background_image)

        mBufferingIndicator = rootView.findViewById(R.id.media_buffering_spinner)

        //Network error message layout elements
        mNetworkErrorMessageLayout = rootView.findViewById<LinearLayout>(R.id.network_error_message)!! as LinearLayout
        mNetworkErrorTextView = rootView.findViewById<TextView>(R.id.network_timeout_error_textview)!! as TextView
        // Default text of the timeout string followed by a NET subcode 1 code, joined without a
        // space, unlike showNetworkTimeoutError.
        val networkErrorInfo = ErrorCodeBuilder("NET")
        networkErrorInfo.subcode = 1
        val errorCode = networkErrorInfo.describe()
        val message = resources.getString(R.string.network_timeout_error_message) + errorCode
        mNetworkErrorTextView!!.text = message

        val mediaContainer = rootView.findViewById<FrameLayout>(R.id.playback_video_view)
        // A wrapper from an earlier view is closed before the new one replaces it.
        mMediaSessionWrapper?.apply {
            EventHub.getInstance().debug("BackgroundPlaybackFragment",
                    "release existing session: {}  and creating a new one", session.toString())
            this.close()
        }

        mPlayNextButton = rootView.findViewById(R.id.play_next_episode_float_button)
        // Needs an attached activity and the video container, or the !! throws. The fragment is
        // passed as the session's listener.
        mMediaSessionWrapper = MediaSessionHolder.getInstance().createSession(activity!!, mediaContainer!!,
                "BackgroundPlaybackFragment", this)
        // Registering with mainHandler delivers state changes on the UI thread.
        mMediaController = MediaSessionHolder.getInstance().mediaController.apply {
            this!!.registerCallback(mMediaSessionCallbacks, mainHandler)
        }
        // Routes MediaSessionListener events such as onEndOfMedia and onPositionChanged here;
        // onDestroyView removes it.
        mMediaSessionWrapper!!.session.addListener(this)

        // The metrics text shows only when the video diagnostics preference is exactly TRUE.
        mMetricsTextView!!.setVisibility(if (java.lang.Boolean.TRUE == FeatureOverrides.getBooleanPref(R.string.pref_config_video_diag))
            View.VISIBLE
        else
            View.GONE)

        mStartupInProgress = false
        // Must follow the controller assignment above, since it is built from mMediaController.
        mPlayNextController = NextEpisodeButtonController(mMediaController!!)

        if (hdmiListener == null) {
            hdmiListener = PlaybackHDMIListener(requireContext())
        }

        // Register the HDMI listener for cable and audio device changes
        val listener: PlaybackHDMIListener = hdmiListener!!
        val context = requireContext()
        val filter = IntentFilter()
        filter.addAction("HDMI_CABLE_CONNECTED")
        filter.addAction("HDMI_CABLE_DISCONNECTED")
        val sdkInt = Build.VERSION.SDK_INT
        // Below API 23 the platform HDMI audio plug broadcast is also watched. From API 23 audio
        // devices are followed through AudioManager callbacks instead.
        if (sdkInt < 23) {
            filter.addAction("android.media.action.HDMI_AUDIO_PLUG")
        }
        // From API 33 the receiver is registered as not exported through the media3 helper.
        if (sdkInt < 33) {
            context.registerReceiver(listener, filter)
        } else {
            androidx.media3.common.util.Util.registerReceiverNotExported(context, listener, filter)
        }
        if (sdkInt >= 23) {
            val audioManager = context.getSystemService("audio") as AudioManager?
            if (audioManager != null) {
                val callback = AudioDeviceCallbackAdapter(listener)
                listener.audioDeviceCallback = callback
                audioManager.registerAudioDeviceCallback(callback, null)
            }
        }
        // The callback is set after registration; it is built from this fragment.
        hdmiListener!!.callback = CallbackDispatcher(this, 12)

        return rootView
    }

    /**
     * Disposes the home-status observer and both timers, stops the standby timer, then unregisters
     * the audio device callback and the receiver before releasing the listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        val observer = mHomeStatusObserver
        if (observer != null && !observer.isDisposed()) {
            DisposableHelper.dispose(observer)
        }
        disposeDelayedPlaybackTimer()
        disposeTimeoutTimer()
        mPlaybackRetryManager.stop()
        val listener: PlaybackHDMIListener? = hdmiListener
        if (listener != null) {
            val context = requireContext()
            if (Build.VERSION.SDK_INT >= 23 && listener.audioDeviceCallback != null) {
                val audioManager = context.getSystemService("audio") as AudioManager?
                if (audioManager != null) {
                    audioManager.unregisterAudioDeviceCallback(listener.audioDeviceCallback)
                }
            }
            context.unregisterReceiver(listener)
            listener.release()
        }
    }

    /**
     * Unregistering first keeps further state changes from reaching views that are gone. The
     * wrapper must still exist here, and it is closed but not set to null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mMediaController?.unregisterCallback(mMediaSessionCallbacks)
        mMediaSessionWrapper!!.session.removeListener(this)
        mMediaSessionWrapper!!.close()
        SessionManager.getInstance().forceNewSession = false
    }

    /**
     * On Fire TV it returns with mVisibleBehind false and does not pause. Below API 26 it asks to
     * stay visible behind while playing and pauses if that is refused. From API 26 it does nothing
     * more.
     */
    override fun onPause() {
        super.onPause()

        EventHub.getInstance().debug("BackgroundPlaybackFragment", "onPause")
        if (DeviceType.FIRE_TV == AppManager.getDeviceType()) {
            mVisibleBehind = false
            return
        }
        if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
            val state = mMediaController!!.getPlaybackState()
            if (null != state && PlaybackStateCompat.STATE_PLAYING == state.state) {
                mVisibleBehind = activity!!.requestVisibleBehind(true)
            } else {
                mVisibleBehind = activity!!.requestVisibleBehind(false)
            }

            EventHub.getInstance().debug("BackgroundPlaybackFragment", "onPause : mVisibleBehind : {}", mVisibleBehind)

            if (!mVisibleBehind) {
                mMediaController!!.getTransportControls().pause()
            }
        }
    }

    /**
     * Resumes paused playback unless visible-behind is active, or autoplay applies. Autoplay
     * applies when it is enabled, the activity intent is a playback intent, and the current
     * fragment is a playback screen other than MultiViewFragment. In every case it then tracks the
     * state and hides the play-next button.
     */
    override fun onResume() {
        super.onResume()


        if ((mHost != null)
                && !mVisibleBehind
                && !(ClientUtils.isAutoPlayEnabled()
                && (activity != null && activity!!.intent != null
                && (mHost as FragmentNavigator).currentFragment !is MultiViewFragment)
                && ClientUtils.isPlaybackIntent(activity!!.intent)
                && (mHost as FragmentNavigator).currentFragment!!.isPlaybackScreen)
                ) {

            if (null != mMediaController
                    && PlaybackStateCompat.STATE_PAUSED == mMediaController!!.getPlaybackState().getState()) {
                mMediaController!!.getTransportControls().play()
            }


            EventHub.getInstance().debug("BackgroundPlaybackFragment", "onResume : startPlayback()")
        }

        Analytics.trackState("Media Player", null)

        hidePlayNextButton()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Leaving the foreground stops the standby timer and the player. onResume does not restart
     * them.
     */
    override fun onStop() {
        super.onStop()
        EventHub.getInstance().debug("BackgroundPlaybackFragment", "onStop")
        mPlaybackRetryManager.stop()
        releaseMediaController()
    }

    companion object {
        const val ZERO = 0
    }

    /** Signing out ends playback: timers stop, the player is released and the last session is forgotten. */
    fun onSignedOut() {
        disposeDelayedPlaybackTimer()
        disposeTimeoutTimer()
        mPlaybackRetryManager.stop()
        resetPlaybackUi()
        // With no current item, startPlayback does nothing until the next buffering state records
        // one.
        mCurrentPlayback = null
    }
}
