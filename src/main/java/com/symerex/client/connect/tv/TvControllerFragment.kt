/*
 * Hosts the TV client's main screen. It builds a FragmentNavigator for the UI stack, adds a
 * background playback fragment and a loading fragment, and connects remote keys, login, deep
 * links, network changes and media session events to them. The lifecycle methods work in pairs:
 * what onStart and onResume set up, onStop and onPause take down, and fragment transactions queued
 * while paused are committed in onResumeFragments. A raw key goes through handleKeyEvent first,
 * and only reaches onKeyDown or onKeyUp when that returns false. resumePlayback chooses what to
 * play from the shared UserExperienceModel content and any pending program.
 */
package com.symerex.client.connect.tv

import com.adobe.mobile.Analytics
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.media3.exoplayer.m0_2

import actions.UserAction
import actions.UserActionDispatcher
import stream.StreamInfo as CuePoint
import app.connect.component.ConnectComponentImpl as AppDependencies
import app.tvdetails.DetailsFragment
import alert.EasAlertService
import remote.RemoteKeyMapper
import remote.TvRemoteActions
import medialist.MediaList
import mediaplayer.MediaPlayerApi
import app.captions.MediaSessionHolder
import pendingplayback.PendingPlaybackStore
import playbackbridge.PlaybackUiBridge
import app.playback.tracking.PlaybackStats
import app.player2.PlaybackTimingState as PlayRequest
import com.symerex.client.connect.core.media.PlaybackEligibility
import postroll.PostrollFlow
import postroll2.PostRollFragment
import app.flags.FeatureOverrides
import app.search2.PresenterFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import app.mainmenu.MainMenuFragment as HomeFragment

import com.fortcollins.tv.platform.R
import com.symerex.client.auth.ActionRunnable
import com.symerex.client.connect.core.ActivityLifeCycleActionHandler
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ContextCallback
import com.symerex.client.connect.core.CoreFragment
import com.symerex.client.connect.core.ActivityDelegateFragment
import com.symerex.client.connect.core.FireTVDependencyUtils
import com.symerex.client.connect.core.PlaybackTickPredicate
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgChannel as MediaToken
import com.symerex.client.connect.core.epg.RecordingResultConsumer
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.ChannelResultConsumer
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.media.MediaUtils
import com.symerex.client.connect.core.media.UserExperienceModel
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.trickery.ReleaseOverlay
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.PlatformUtils
import com.symerex.client.connect.core.recording.RecordingErrorConsumer
import com.symerex.client.connect.core.util.tinydancer.FpsMeter as TinyDancer
import com.symerex.client.connect.mobile.CaseDispatchObserver
import com.symerex.client.connect.tv.android.WatchNextController
import com.symerex.client.connect.tv.deeplink.TVDeeplinkHandler
import com.symerex.client.connect.tv.live.help.LiveHelpController
import com.symerex.client.connect.tv.live.help.HelperOverlayPlaybackCallback
import com.symerex.client.connect.tv.notification.NotificationService
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.connect.tv.playback.ChannelChangeHelper
import com.symerex.client.connect.tv.playback.LastAudioContent
import com.symerex.client.connect.tv.playback.LoadingFragment
import com.symerex.client.connect.tv.playback.PlaybackOptionsOverlayFragment as DorvaNexFragment
import com.symerex.client.connect.tv.playback.PlaybackHelper
import com.symerex.client.connect.tv.playback.PlaybackUiHandler
import com.symerex.client.connect.tv.profile.ProfileSelectionController
import com.symerex.client.connect.tv.utils.TvSnackBar
import com.symerex.client.util.Checks
import com.symerex.client.util.NetworkUtil
import com.symerex.client.vending.VendingManager

import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.maybe.MaybeCallbackObserver
import io.reactivex.rxjava3.internal.operators.maybe.MaybeObserveOn
import io.reactivex.rxjava3.internal.operators.observable.ObservableSkipWhile
import io.reactivex.rxjava3.internal.operators.single.SingleDoFinally

import java.util.concurrent.TimeUnit

/**
 * Serves three roles: the playback callbacks target for BackgroundPlaybackFragment, a network
 * change listener that is registered only between onResume and onPause, and the screen lifecycle
 * callbacks host for the activity's key and resume events.
 */
class TvControllerFragment : ActivityDelegateFragment(), PlaybackCallbacks, NetworkManager.NetworkChangeListener, ScreenLifecycleCallbacks {

    /**
     * Set in onActivityCreated from the child fragment that onCreateView commits. Key, network and
     * resume handling all read it, so none of them may run before that.
     */
    lateinit var backgroundPlaybackFragment: BackgroundPlaybackFragment
    /**
     * Found in the activity layout, not in this fragment's view. blockInputWhileLoading and
     * showSpinner show it; unblockInput and hideSpinner hide it again.
     */
    lateinit var loadingSpinner: ProgressBar
    /**
     * Belongs to the activity layout. While it is visible, the next key up only hides it and is
     * consumed (see onKeyUp).
     */
    lateinit var snackBar: TvSnackBar
    /**
     * Created in onActivityCreated before every other helper, because most of them take it. Any
     * use before then throws, since the property is lateinit.
     */
    lateinit var fragmentNavigator: FragmentNavigator
    @JvmField
    var inHomeStatusDisposable: Disposable? = null
    @JvmField
    var voiceCommandManager: VoiceCommandManager? = null
    @JvmField
    var loginFlowController: LoginStatusChangeController? = null
    /**
     * Rebuilt on each onStart. onPause disposes its resume and content subscriptions, so a resume
     * result cannot arrive after the screen has paused.
     */
    lateinit var mediaResumeHandler: MediaResumeHandler
    /**
     * Rebuilt on each onStart around the shared player. onStop disposes its subscription and
     * unregisters its media controller callback.
     */
    lateinit var playbackErrorController: PlaybackErrorController
    /**
     * Used only on Fire TV. While it is true, handleKeyEvent, onKeyDown and onKeyUp consume every
     * key. Other devices block input through a window flag instead.
     */
    @JvmField
    var inputBlocked = false
    /**
     * Added as an observer of this fragment's lifecycle at the end of onActivityCreated.
     */
    lateinit var lifeCycleActionHandler: ActivityLifeCycleActionHandler
    @JvmField
    var deepLinkHandler: TVDeeplinkHandler? = null
    @JvmField
    var liveHelpController: LiveHelpController? = null
    @JvmField
    val keyHandlerHost = RemoteKeyMapper()
    @JvmField
    val metadataService = (AppManager.component as AppDependencies).searchRepository
    @JvmField
    var androidTvIntegration: WatchNextController? = null
    @JvmField
    var userExperienceModel: UserExperienceModel =
        UserExperienceModel().also { MediaSessionHolder.getInstance().experienceModel = it }
    @JvmField
    var isPlayingDeepLink = false

    /** The UI player's playback flags; a play request copies its mute flag here. */
    @JvmField
    val sessionMediaController = com.symerex.client.connect.core.media.params.PlaybackConfiguration()
    /**
     * True from onResumeFragments until onStop. It is passed to the deep link handler so the
     * handler knows whether child fragments are resumed.
     */
    @JvmField
    var fragmentsResumed = false

    /**
     * Added to the shared media player in onStart and removed in onStop. Only session changes
     * trigger any work; every other event is ignored.
     */
    @JvmField
    val mediaPlayerListener: MediaPlayerApi.Listener = object : MediaPlayerApi.Listener {
        override fun onMediaSessionChanged(mediaToken: MediaToken, type: MediaSessionType, playbackStarted: Boolean) {
            val context = context
            // When playback starts on a new session, the playback options overlay is popped if it
            // is showing, so it does not stay over the new content.
            if (playbackStarted) {
                val navigator = fragmentNavigator
                if (navigator.currentFragment is DorvaNexFragment) {
                    navigator.doPop(true)
                }
                // For the main session only, a ticker fires every 500 ms starting at once.
                // skipWhile drops ticks while PlaybackTickPredicate holds, elementAt(0) keeps the
                // first tick that gets through, and ContextCallback receives that tick on the main
                // thread. For example, if the predicate stops holding at the third tick, the
                // callback runs about 1000 ms after the session change. Errors fall to the
                // library's missing-error default.
                if (type == MediaSessionType.MAIN && context != null) {
                    val interval = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                    val filteredTicks = ObservableSkipWhile(interval, PlaybackTickPredicate(this, 2))
                    val firstTick = io.reactivex.rxjava3.internal.operators.observable.ObservableElementAtMaybe(filteredTicks, 0L)
                    val firstTickOnMain = MaybeObserveOn(firstTick, AndroidSchedulers.mainThread())
                    firstTickOnMain.subscribe(MaybeCallbackObserver(ContextCallback(context, 7), io.reactivex.rxjava3.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION))
                }
            }
        }

        override fun onBufferingEnded() {}

        override fun onImageReceived(image: ByteArray) {}

        override fun onNavItemChanged(mediaNavItemId: Long, programId: Long) {}

        override fun onPlaybackInfoChanged(playbackEntitlements: PlaybackStats) {}

        override fun onQualityChanged(playerQuality: Int, cdnId: Long) {}

        override fun onCuePointsChanged(insertionPoints: List<*>, selectedCue: CuePoint) {}

        override fun onPlaybackCompleted() {}

        override fun onMediaListReceived(mediaList: MediaList, message: PlaybackStats) {}

        override fun onPlaybackStopped() {}

        override fun onPlayerAction(playerActionId: Long) {}

        override fun onBufferingStarted() {}

        override fun onPlaybackReady() {}

        override fun onSessionEnded() {}
    }
    /**
     * The application-wide login controller, read at construction. Voice commands and the deep
     * link handler are given this same instance.
     */
    @JvmField
    val loginController: LoginController = AppManager.component.loginController


    /**
     * Observes the view model's recordingQuota for as long as this fragment's lifecycle lasts. It
     * also starts NotificationService from the host activity every time the fragment is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProvider(this).get(TVControllerViewModel::class.java).recordingQuota.observe(this, CaseDispatchObserver(this, 4))
        val intent = Intent(activity, NotificationService::class.java)
        requireActivity().startService(intent)
    }

    /**
     * Runs after onCreateView has committed the background playback fragment, which is why the
     * lookup by id below finds it. The navigator is built first because the playback fragment,
     * postroll flow, PIN prompt, deep link handler, remote actions and UI bridge all take it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventHub.getInstance().debug("l", "TV Controller Fragment - onActivityCreated()")
        val epgDataManager = AppManager.component.epgDmaManager
        fragmentNavigator = FragmentNavigator(requireActivity(), childFragmentManager, this, epgDataManager)
        val playbackFragment =
            childFragmentManager.findFragmentById(R.id.background_playback_fragment) as BackgroundPlaybackFragment
        backgroundPlaybackFragment = playbackFragment
        // The playback fragment uses the navigator as its host and this fragment as its callbacks.
        playbackFragment.mHost = fragmentNavigator
        playbackFragment.mCallbacks = this

        // Both views come from the activity layout. requireViewById throws if either id is
        // missing.
        loadingSpinner = activity!!.requireViewById(R.id.loading_spinner) as ProgressBar
        snackBar = activity!!.requireViewById(R.id.tv_snack_bar) as TvSnackBar

        // The postroll flow lives in the companion object, so one instance outlives this fragment
        // and is repointed at the newest navigator on each call.
        if (postrollFlow == null) {
            postrollFlow = PostrollFlow()
        }
        val instance = postrollFlow
        val mediaPlayerClient = fragmentNavigator
        with(instance) {
            this!!.uiFragInterface = mediaPlayerClient
        }
        // The playback checks' PIN prompt (set on phones by PlaybackInitTask) is the TV's PIN challenge over this navigator.
        app.login.LogConstants.loginProvider = com.symerex.client.connect.tv.playback.PinPromptProvider(fragmentNavigator)

        val tinyDancerEnabled = java.lang.Boolean.TRUE
        FeatureOverrides.getBooleanPref(R.string.pref_config_enable_tiny_dancer)
        if (tinyDancerEnabled.equals(null)) {
            val frameLayout = activity!!.requireViewById(R.id.tiny_dancer_container) as FrameLayout
            frameLayout.visibility = View.VISIBLE
            TinyDancer().setViewContainer(frameLayout)
            TinyDancer.install(requireContext())
        }

        // add the release overlay
        val container = activity!!.requireViewById(R.id.empty_container) as ViewGroup
        container.addView(
            ReleaseOverlay(container.context),
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        )

        // The home screen is placed only when the activity layout contains a ui_frame view.
        if (activity!!.findViewById<View>(R.id.ui_frame) != null) {
            fragmentNavigator.showUI()
            fragmentNavigator.replaceUIFragment(HomeFragment())
            // The root screen stands over live playback, so it holds the channel up/down helper.
            fragmentNavigator.currentFragment!!.channelChangeHelper = ChannelChangeHelper(this, fragmentNavigator)
        }
        // With the flag off, voiceCommandManager stays null, and onStart and onStop skip voice
        // commands entirely.
        if (!FeatureFlags.enableAlexa) {
            FeatureOverrides.getBooleanPref(R.string.pref_enable_alexa_feature)
        } else {
            voiceCommandManager = VoiceCommandManager(requireContext(), loginController)
        }
        fragmentNavigator.initialize()
        deepLinkHandler = TVDeeplinkHandler(
            requireActivity(),
            fragmentNavigator,
            this,
            loginController,
            AppManager.component.clientConfig
        )
        liveHelpController = LiveHelpController()
        // The same remote actions object backs keyHandlerHost, which handleKeyEvent and onKeyUp
        // use for player-level keys such as DPAD_CENTER channel entry.
        val iLifecycleCallbacks = TvRemoteActions(this, fragmentNavigator)
        keyHandlerHost.actions = iLifecycleCallbacks
        // A static bridge. onDestroy sets it back to null, so it does not keep this navigator
        // after the fragment is gone.
        PlaybackUiBridge.uiHandler = PlaybackUiHandler(fragmentNavigator)
        lifeCycleActionHandler = ActivityLifeCycleActionHandler(lifecycle)
        lifecycle.addObserver(lifeCycleActionHandler)
    }

    /**
     * Inflates the layout and places the background playback and loading fragments in their
     * containers. commitNow runs each transaction synchronously; onActivityCreated relies on this
     * when it looks up background_playback_fragment by id.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EventHub.getInstance().debug("l", "Create TV Controller Fragment view")
        val view = inflater.inflate(R.layout.tv_main, container, false)
        val backgroundPlaybackFragment = BackgroundPlaybackFragment()
        val backgroundFragsTransaction = childFragmentManager.beginTransaction()
        backgroundFragsTransaction.replace(
            R.id.background_playback_fragment,
            backgroundPlaybackFragment,
            null
        )
        backgroundFragsTransaction.commitNow()

        val loadingFragment = LoadingFragment()
        val loadingFragsTransaction = childFragmentManager.beginTransaction()
        loadingFragsTransaction.replace(R.id.loading_fragment, loadingFragment, null)
        loadingFragsTransaction.commitNow()
        return view
    }

    /**
     * Sets up everything that onStop takes down: the player listener, the resume and error
     * handlers, the in-home subscription, voice commands and the login flow listener.
     */
    override fun onStart() {
        super.onStart()
        val currentFragment = fragmentNavigator.currentFragment
        // A screen that asks to be dismissed on start is popped before anything else sees it.
        if (currentFragment != null && currentFragment.shouldDismissOnStart()) {
            fragmentNavigator.doPop(true)
        }
        // Removed in onStop. Adding it again on each start relies on that removal.
        MediaSessionHolder.getInstance().mediaPlayer.addListener(mediaPlayerListener)

        mediaResumeHandler = MediaResumeHandler(
            fragmentNavigator,
            this,
            AppManager.component.disasterRecoveryManager
        )

        // shoud we move this to a DI
        val errorController = PlaybackErrorController(
            activity,
            MediaSessionHolder.getInstance().mediaPlayer,
            snackBar,
            m0_2(this, 12)
        )
        playbackErrorController = errorController
        // If the media controller cannot be built, the failure is only logged, and the error
        // controller runs without a controller callback.
        try {
            val mediaController = MediaControllerCompat(
                errorController.context,
                errorController.mediaPlayer.getSessionToken()
            )
            errorController.mediaController = mediaController
            mediaController.registerCallback(errorController.controllerCallback, null)
        } catch (e: Exception) {
            EventHub.getInstance().error("i", "Failed to create MediaControllerCompat with exception " + e.message)
        }

        // The profile manager's publisher is converted to an RxJava 3 observable and observed on
        // the main thread. When the device leaves home and the user is restricted outside the
        // home, the no-rights alert is shown. The current fragment is told of every change either
        // way.
        inHomeStatusDisposable = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
            AppManager.component.profileManager.getInHomeStatusChangedPublisher()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Boolean> {
            override fun accept(inHome: Boolean) {
                val profileManager = AppManager.component.profileManager
                if (!inHome && profileManager.isUserRestrictedInOOH == true) {
                    profileManager.showNoOutOfHomeRightAlert()
                }
                val fragment = fragmentNavigator.currentFragment
                if (fragment != null) {
                    fragment.onInHomeStatusChanged()
                }
            }
        })

        (AppManager.component as AppDependencies).ottAppProvider.refresh()
        (AppManager.component as AppDependencies).ottAppProvider.refresh()

        // Voice commands start only when the user is already logged in. The start runs on the io
        // scheduler, and onErrorComplete with alwaysTrue turns any error into a quiet completion.
        if (voiceCommandManager != null && loginController.loginStatus == LoginStatus.LoggedIn) {
            val task = io.reactivex.rxjava3.functions.Action { voiceCommandManager!!.start(this) }
            val subscribed = io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(task).subscribeOn(Schedulers.io())
            io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(subscribed, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()).subscribe()
        }

        // Built only once. Later onStart calls reuse it together with the navigator and playback
        // fragment it captured at creation.
        if (this.loginFlowController == null) {
            val profileManager = AppManager.component.profileManager
            val applicationContext = activity!!.applicationContext
            val navigator = fragmentNavigator
            this.loginFlowController = LoginStatusChangeController(
                requireActivity(),
                navigator,
                backgroundPlaybackFragment,
                ProfileSelectionController(profileManager, navigator, this, { StartupTask(this).invoke() }),
                loginController,
                PresenterFactory(applicationContext, fragmentNavigator, this, profileManager),
                TvDependencies(
                    VendingManager.getInstance(),
                    AppManager.component.clientConfig,
                    applicationContext,
                    this,
                    backgroundPlaybackFragment
                )
            )
        }
        // The listener is registered on every onStart and removed on every onStop. When the user
        // is already logged in, the current status is applied with the multi-user flag and the
        // Fire TV dependencies are initialized. Otherwise the listener gets a logged-out call
        // directly, so the screen matches the login state even without a change event.
        val flowController = this.loginFlowController!!
        val loginListener = flowController.loginListener
        val flowLoginController = flowController.loginController
        flowLoginController.registerListener(loginListener)
        flowController.profileSelection.onStart()
        if (flowLoginController.loginStatus == LoginStatus.LoggedIn) {
            flowController.onStatusChanged(flowController.profileSelection.isMultiUserModeEnabled)
            FireTVDependencyUtils.fireTVDependencyProvider?.initialize()
        } else {
            loginListener.onLoggedOut()
        }

        // The static flag lets onStart build the integration only once until onDestroy clears it.
        // An older integration is first unhooked from its login controller and the app lifecycle
        // before the new one replaces it.
        if (!androidTvIntegrationActive) {
            val previousIntegration = androidTvIntegration
            if (previousIntegration != null) {
                val previousLoginController = previousIntegration.loginController
                if (previousLoginController != null) {
                    previousLoginController.unregisterListener(previousIntegration.loginObserver)
                    AppManager.lifecycle.unregister(previousIntegration.lifecycleObserver)
                }
                androidTvIntegrationActive = false
            }
            val dependencies = AppManager.component
            val integration = WatchNextController(requireContext(), dependencies)
            androidTvIntegration = integration
            val integrationLoginController = (dependencies as AppDependencies).loginController
            val appLifecycle = AppManager.lifecycle
            // Each integration registers at most once, and only where watch next is supported. It
            // is still stored, and the flag still set, when watch next is unsupported.
            if (!integration.registered && integration.isWatchNextSupported()) {
                integration.registered = true
                integration.loginController = integrationLoginController
                appLifecycle.register(integration.lifecycleObserver)
                integrationLoginController.registerListener(integration.loginObserver)
            }
            androidTvIntegrationActive = true
        }
    }

    /**
     * Registers for network changes until onPause and tells the navigator the UI is shown.
     * liveHelpController gets a new playback callback for the current child fragment manager,
     * registered on a new MediaControllerCompat built from the player's session token. If that
     * controller cannot be built, the failure is logged and the callback stays unregistered.
     */
    override fun onResume() {
        super.onResume()
        EventHub.getInstance().debug("l", "TV Controller Fragment - onResume()")
        AppManager.component.networkManager.addNetworkChangeListener(this)
        fragmentNavigator.notifyUiShown()
        val helpController = liveHelpController!!
        val context = context
        val childFragmentManager = childFragmentManager
        val mediaPlayer = MediaSessionHolder.getInstance().mediaPlayer
        helpController.callback = HelperOverlayPlaybackCallback(mediaPlayer, childFragmentManager)
        try {
            val mediaController = MediaControllerCompat(context, mediaPlayer.getSessionToken())
            helpController.mediaController = mediaController
            mediaController.registerCallback(helpController.callback, null)
        } catch (e: Exception) {
            EventHub.getInstance().debug("c", "Error while creating MediaControllerCompat instance" + e.message)
        }
    }


    /**
     * Undoes onResume and stops pending resume work. Both resume subscriptions are disposed and
     * nulled, so their results cannot arrive after the pause.
     */
    override fun onPause() {
        super.onPause()
        val resumeHandler = mediaResumeHandler
        val channelDisposable = resumeHandler.resumeDisposable
        if (channelDisposable != null && !channelDisposable.isDisposed) {
            resumeHandler.resumeDisposable!!.dispose()
            resumeHandler.resumeDisposable = null
        }
        val pendingDisposable = resumeHandler.contentDisposable
        if (pendingDisposable != null && !pendingDisposable.isDisposed) {
            resumeHandler.contentDisposable!!.dispose()
            resumeHandler.contentDisposable = null
        }
        fragmentNavigator.pause()

        AppManager.component.networkManager.removeNetworkChangeListener(this)

        // The playback options overlay is not kept across a pause.
        if (fragmentNavigator.currentFragment is DorvaNexFragment) {
            fragmentNavigator.doPop(true)
        }

        // canCommit stays false until onResumeFragments, which sets it back to true and commits
        // whatever pendingTransactions holds.
        fragmentNavigator.canCommit = false
        val helpController = liveHelpController!!
        val mediaController = helpController.mediaController
        if (mediaController != null) {
            mediaController.unregisterCallback(helpController.callback)
        }
    }

    /**
     * Releases what onStart set up. The media session holder is detached and the player listener
     * removed. The login listener is unregistered, the presenter and profile selection
     * subscriptions are disposed, and the purchase refresher's periodic subscription is stopped.
     * The error controller and in-home subscriptions are disposed last.
     */
    override fun onStop() {
        super.onStop()
        val mediaApi = MediaSessionHolder.getInstance().mediaPlayer
        if (mediaApi != null) {
            MediaSessionHolder.getInstance().detach()
            mediaApi.removeListener(mediaPlayerListener)
        }

        val flowController = loginFlowController!!
        flowController.loginController.unregisterListener(flowController.loginListener)
        flowController.presenterFactory.dispose()
        // The selected profile and its subscription are cleared, leaving no profile chosen until
        // selection runs again.
        val selectionModel = flowController.profileSelection.model
        val selectionDisposable = selectionModel.disposable
        if (selectionDisposable != null) {
            selectionDisposable.dispose()
        }
        selectionModel.disposable = null
        selectionModel.selectedProfile = null
        val refresher = flowController.purchaseRefresher.vendingManager.helper
        if (refresher != null) {
            val subscription = refresher.subscription
            if (subscription != null) {
                DisposableHelper.dispose(subscription)
            }
            refresher.logger.info("Periodic Refresher: Stopping Periodic Refresh")
            refresher.subscription = null
        }
        val flowDisposable = flowController.uiSequenceSubscription
        if (flowDisposable != null && !flowDisposable.isDisposed) {
            flowController.uiSequenceSubscription!!.dispose()
        }

        val errorController = playbackErrorController
        val errorDisposable = errorController.disposable
        if (errorDisposable != null) {
            errorDisposable.dispose()
            errorController.disposable = null
        }
        // Skipped when the controller was never created in onStart.
        errorController.mediaController?.unregisterCallback(errorController.controllerCallback)

        // Disposes and clears the field only for a live subscription; one that is already disposed
        // stays in the field.
        inHomeStatusDisposable?.run { if (!isDisposed) dispose().also { inHomeStatusDisposable = null } }

        if (voiceCommandManager != null) {
            voiceCommandManager!!.stop()
        }

        // Both flags stay false until the next onResumeFragments.
        isPlayingDeepLink = false
        fragmentsResumed = false

    }

    /**
     * Clears the static UI bridge handler and unhooks the watch next integration. It then resets
     * the static flag so the next fragment's onStart builds a new integration.
     */
    override fun onDestroy() {
        super.onDestroy()
        PlaybackUiBridge.uiHandler = null
        val integration = androidTvIntegration
        if (integration != null) {
            val integrationLoginController = integration.loginController
            if (integrationLoginController != null) {
                integrationLoginController.unregisterListener(integration.loginObserver)
                AppManager.lifecycle.unregister(integration.lifecycleObserver)
            }
            androidTvIntegrationActive = false
        }
    }

    /** Sends a key as if it came from the remote, through the activity's dispatch. */
    fun dispatchKey(event: KeyEvent): Boolean = requireActivity().dispatchKeyEvent(event)

    //returns true if the key event was handled
    override fun handleKeyEvent(event: KeyEvent): Boolean {
        // The first key after an EAS forced tune only ends the forced tune and returns false, so
        // processKeyEvent still routes that key to onKeyDown or onKeyUp.
        if (EasAlertService.forceTuneStarted) {
            EventHub.getInstance().debug("Key", "End of EAN - Deactivate EAN Force Tuner", event.toString())
            EasAlertService.forceTuneStarted = false
            return false
        }

        val fragment = fragmentNavigator.currentFragment
        // The key is consumed outright, by the final return true, when input is blocked or when a
        // long press arrives for a fragment that does not handle long presses. Otherwise every key
        // down tells the navigator the UI is shown.
        if (!inputBlocked && (!event.isLongPress || fragment == null || fragment.handlesLongPress())) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                fragmentNavigator.notifyUiShown()
            }

            // Releasing BACK on a visible home screen pushes the postroll screen when the postroll
            // flow asks for it. The key counts as handled even when no postroll model is set.
            if (event.action == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == event.keyCode) {
                val postrollFlowListener = postrollFlow
                if (postrollFlowListener != null) {
                    var handledPostroll = false
                    val uiHost = postrollFlowListener.uiFragInterface
                    if (uiHost != null) {
                        // The cast holds because onActivityCreated set the flow's UI interface to
                        // the FragmentNavigator.
                        val shownFragment = (uiHost as FragmentNavigator).currentFragment
                        if (shownFragment != null && shownFragment is HomeFragment && !shownFragment.isHidden) {
                            PostrollFlow.log(
                                "Handle back key for postroll - Menu is hidden. Should show? " + postrollFlowListener.showPostroll
                            )
                            if (postrollFlowListener.showPostroll) {
                                val postroll = postrollFlowListener.postroll
                                if (postroll != null) {
                                    PostrollFlow.log("Push Postroll Screen")
                                    val postrollFragment = PostRollFragment()
                                    postrollFragment.viewModel = postroll
                                    val postrollHost = postrollFlowListener.uiFragInterface
                                    if (postrollHost != null) {
                                        (postrollHost as FragmentNavigator).pushUIFragment(postrollFragment, true)
                                    }
                                }
                                handledPostroll = true
                            }
                        }
                    }
                    if (handledPostroll) {
                        return true
                    }
                }
            }

            // Only an added, resumed fragment gets the key. A fragment that passes keys to the
            // player first lets DPAD_CENTER submit typed channel input. Failing that, the key goes
            // to the fragment's own down or up dispatch, chosen by action; any other action gives
            // false.
            if (fragment != null && fragment.isAdded && fragment.isResumed) {
                var handledController = false
                if (fragment.passesKeysToPlayer) {
                    val fragmentKeyHandler = fragment.keyHandler?.actions
                    handledController = fragmentKeyHandler != null &&
                            event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&
                            fragmentKeyHandler.submitChannelInput()
                }
                if (!handledController) {
                    handledController = when (event.action) {
                        KeyEvent.ACTION_DOWN -> fragment.dispatchKeyDown(event)
                        KeyEvent.ACTION_UP -> fragment.dispatchKeyUp(event)
                        else -> false
                    }
                }

                if (handledController) {
                    return true
                }
            }

            // Unhandled keys reach the player-level mapper only when no fragment is shown or the
            // shown one passes keys to the player. There, only DPAD_CENTER is handled, by
            // submitting channel input. A missing actions object or any other key returns false,
            // so processKeyEvent can pass the key on.
            val currentFragment = fragmentNavigator.currentFragment
            return if (currentFragment == null || currentFragment.passesKeysToPlayer) {
                val mediaResumeController = this.keyHandlerHost.run {
                    actions ?: return@run false

                    // BACK button is handled on onKeyDown method
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return@run actions!!.submitChannelInput()
                    }

                    return@run false
                }

                mediaResumeController
            } else {
                false
            }
        }

        // Reached when input is blocked or a long press is not for the current fragment; the key
        // is consumed.
        return true
    }

    /**
     * Releases the media session, if one exists, when the activity can no longer stay visible
     * behind other content, and marks the playback fragment as no longer visible behind.
     */
    override fun onVisibleBehindCanceled() {
        EventHub.getInstance().debug("l", "onVisibleBehindCanceled called.")
        MediaSessionHolder.getInstance().session?.mediaSession?.release()
        backgroundPlaybackFragment.mVisibleBehind = false
    }

    /**
     * Runs the action against the host activity and always reports it as handled.
     */
    override fun onUserAction(userAction: UserAction): Boolean {
        UserActionDispatcher.getInstance()
        userAction.perform(this.activity)
        return true
    }


    override fun handleBackPressed(): Boolean {
        return if (fragmentNavigator.currentFragment == null) false else false
    }

    /**
     * Blocked input consumes every key. The current fragment may intercept the key first. BACK is
     * tracked with startTracking so that the long press and canceled-long-press handling below can
     * apply. Play/pause is consumed on key down; every other key returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (inputBlocked) {
            return true
        }

        val fragment = fragmentNavigator.currentFragment
        if (fragment != null && fragment.interceptKeyDown(event)) {
            return true
        }

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            event.startTracking()
            return true
        }

        return if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            true
        } else false
    }

    /**
     * A long BACK pops the current screen when that fragment handles long presses and is not the
     * home screen. Any other long press goes to the fragment's interceptLongPress, and with no
     * fragment the result is false.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        val fragment = fragmentNavigator.currentFragment
        if (fragment != null && KeyEvent.KEYCODE_BACK == keyCode && fragment.handlesLongPress() && fragment !is HomeFragment) {
            fragmentNavigator.doPop(false)
            return true
        }
        return fragment != null && fragment.interceptLongPress(event)
    }

    /**
     * The checks run in order, and the first one that applies consumes the key: blocked input, the
     * up of a handled long BACK, a visible snack bar, a visible network error overlay, the
     * fragment's interceptKeyUp, and BACK itself. Only what is left reaches keyHandlerHost, and
     * only when no fragment is shown or the shown one passes keys to the player.
     */
    override fun onKeyUp(code: Int, event: KeyEvent): Boolean {
        val currentFragment = fragmentNavigator.currentFragment

        if (inputBlocked) {
            return true
        }

        // While the playback fragment's retry manager has a timer running, a key up restarts it at
        // most once every 5000 ms. Example: with the last report at 10,000, a key at 14,000 does
        // nothing, while a key at 15,001 restarts the timer and stores 15,001.
        val heartbeat = backgroundPlaybackFragment.mPlaybackRetryManager
        if (heartbeat.timerSubscription != null) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis > heartbeat.lastReportTime + 5000) {
                heartbeat.lastReportTime = currentTimeMillis
                heartbeat.start()
            }
        }

        // When a long BACK was handled, its key up carries FLAG_CANCELED_LONG_PRESS and is
        // consumed here, so it does not also act as a short BACK.
        if (KeyEvent.KEYCODE_BACK == code && (event.flags and KeyEvent.FLAG_CANCELED_LONG_PRESS) != 0) {
            return true
        }

        // The snack bar is hidden and the fragment still sees the key, but the key is consumed
        // whatever the fragment answers.
        if (snackBar.visibility == View.VISIBLE) {
            snackBar.visibility = View.GONE // dismiss toast
            if (currentFragment != null) {
                currentFragment.interceptKeyUp(event)
            }
            return true
        }

        val playBackFragment = backgroundPlaybackFragment
        var inPlaybackContext = false

        if (playBackFragment.isAdded && KeyEvent.KEYCODE_ENTER != code) { // any key but Enter dismisses an active UI overlay
            val overlayView = playBackFragment.mNetworkErrorMessageLayout
            if (overlayView != null && overlayView.visibility == View.VISIBLE) { // check whether the UI overlay view is visible
                playBackFragment.hideNetworkError()
                inPlaybackContext = true
            }
        }

        if (inPlaybackContext) { // if UI overlay is visible
            return true
        }

        if (currentFragment != null && currentFragment.interceptKeyUp(event)) {
            return true
        }

        if (code == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return if (fragmentNavigator.currentFragment == null || fragmentNavigator.currentFragment!!.passesKeysToPlayer) this.keyHandlerHost.handleKey(code, event) else false
    }

    /**
     * Entry point for a raw key. handleKeyEvent goes first, and only when it returns false is the
     * event passed to onKeyDown or onKeyUp, chosen by action. Events with any other action are
     * dropped.
     */
    fun processKeyEvent(event: KeyEvent) {
        if (!handleKeyEvent(event)) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                onKeyDown(event.keyCode, event)
            } else if (KeyEvent.ACTION_UP == event.action) {
                onKeyUp(event.keyCode, event)
            }
        }
    }

    /**
     * True only while the shared experience model is in LIVE_MODE.
     */
    fun isLiveMode(): Boolean {
        return userExperienceModel.mode == UserExperienceModel.Mode.LIVE_MODE
    }

    /**
     * Lets the navigator commit again and drains its queue, then checks the activity's launch
     * intent for a deep link. fragmentsResumed is set only after the deep link is handled, so the
     * handler sees false during this pass.
     */
    override fun onResumeFragments() {
        val navigator = fragmentNavigator
        navigator.canCommit = true

        // Commit the FragmentTransactions that were queued while the fragments were not resumed
        val transactionList = navigator.pendingTransactions
        if (Checks.hasItems(transactionList)) {
            EventHub.getInstance().debug(
                "o",
                "onResumeFragments: queued Fragment Transactions : {}",
                transactionList.size
            )
            // The cast assumes pendingTransactions is an ArrayList. Commits run in queue order,
            // and the list is cleared only after all of them, so no transaction is committed
            // twice.
            for (trans in transactionList as ArrayList<FragmentTransaction>) {
                EventHub.getInstance().debug("o", "onResumeFragments: commit the queued FragmentTransaction : {}", trans)
                trans.commit()
            }
            transactionList.clear()
        }

        val intent = if (activity != null && activity?.intent != null) {
            activity!!.intent
        } else {
            null
        }
        // When handleDeepLink acts on the link it nulls the activity's intent, so a later
        // onResumeFragments does not replay the same link.
        val deepLinkAction = if (intent != null) handleDeepLink(intent.data) else null
        if (deepLinkAction != null && FlowAction.ACTION.PLAY.action.equals(deepLinkAction.action)) {
            isPlayingDeepLink = true
        } else {
            isPlayingDeepLink = false
        }
        fragmentsResumed = true
    }

    override fun onNewIntent(intent: Intent) {
    }

    /**
     * Reports only a visible current fragment; a hidden or missing one sends nothing.
     */
    fun reportCurrentScreen() {
        val currentFragment = fragmentNavigator.currentFragment
        if (currentFragment != null && currentFragment.isVisible) {
            reportScreenName(currentFragment.getScreenName())
        }
    }

    /**
     * A null or empty name is logged instead of tracked.
     */
    override fun reportScreenName(screenName: String?) {
        if (Checks.hasText(screenName)) {
            Analytics.trackState(screenName, null)
        } else {
            EventHub.getInstance().debug("l", "getScreenName() was not implemented for class")
        }
    }

    /**
     * Needs loginFlowController, which exists only after the first onStart. A link is acted on
     * only once a profile is selected or when FeatureFlags.isDeepLinkAlwaysAllowed is set.
     * Otherwise the result is null and the activity's intent is kept. When the link is acted on,
     * the intent is cleared first so the same link is not handled again.
     */
    fun handleDeepLink(data: Uri?): FlowAction? {
        EventHub.getInstance().debug("l", "Received deeplink: $data")
        var flowAction: FlowAction?

        val profileSelectionModel = loginFlowController!!.profileSelection.model
        if (profileSelectionModel.isSelected || FeatureFlags.isDeepLinkAlwaysAllowed) {
            activity?.run {
                intent = null
            }
            flowAction = deepLinkHandler!!.handleDeepLink(data, requireContext(), fragmentsResumed)
        } else {
            flowAction = null
        }

        return flowAction
    }

    /**
     * Hides the network error. If the playback fragment has a media controller whose playback
     * state is anything but 3, playback restarts. startPlayback gets true only while the home
     * screen is the current fragment.
     */
    override fun onNetworkConnected(connectionType: NetworkUtil.NetworkState) {
        val playbackFragment = backgroundPlaybackFragment
        val retryInBackground = fragmentNavigator.currentFragment !is HomeFragment
        EventHub.getInstance().debug("BackgroundPlaybackFragment", "Network connected")
        playbackFragment.hideNetworkError()
        val mediaController = playbackFragment.mMediaController
        if (mediaController != null && mediaController.getPlaybackState().getState() != 3) {
            playbackFragment.startPlayback(!retryInBackground)
        }
    }

    /**
     * Shows the playback fragment's network timeout error. onNetworkConnected hides it again, and
     * so does any key up other than Enter while it is visible.
     */
    override fun onNetworkDisconnected() {
        EventHub.getInstance().debug("l", "Network has been disconnected.")
        val playbackFragment = backgroundPlaybackFragment
        EventHub.getInstance().debug("BackgroundPlaybackFragment", "Network disconnected")
        playbackFragment.showNetworkTimeoutError(827, "Network disconnected")
    }

    /**
     * Reverses blockInputWhileLoading. It hides the spinner, then clears either the Fire TV flag
     * or, on other devices, the window's FLAG_NOT_FOCUSABLE. The window flag is left as it is when
     * the fragment is not added.
     */
    fun unblockInput() {
        loadingSpinner.visibility = View.INVISIBLE
        if (AppManager.getDeviceType().equals(DeviceType.FIRE_TV)) {
            inputBlocked = false
        } else {
            if (isAdded) {
                activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }
    }

    /**
     * On Fire TV, input is blocked through inputBlocked, which the key handlers check. On other
     * devices the window is made not focusable instead. The spinner is shown in both cases.
     */
    fun blockInputWhileLoading() {
        if (AppManager.getDeviceType().equals(DeviceType.FIRE_TV)) {
            inputBlocked = true
        } else {
            if (isAdded) {
                activity!!.window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
            }
        }
        showSpinner()
    }

    fun showSpinner() {
        loadingSpinner.visibility = View.VISIBLE
    }

    fun hideSpinner() {
        loadingSpinner.visibility = View.INVISIBLE
    }

    /**
     * Removing the helper overlay records in session data that the quick channel change info was
     * shown. resumePlayback sets the same key back to false when it starts new content.
     */
    fun dismissHelperOverlay() {
        val fragmentManager = childFragmentManager
        val helperOverlayFragment = fragmentManager.findFragmentByTag("HelperOverlayFragment")
        if (helperOverlayFragment != null) {
            SessionManager.getInstance().sessionData.put("quickChannelChangeInfoShown", true)
            fragmentManager.beginTransaction().remove(helperOverlayFragment).commit()
        }
    }

    /** Ends a loading state: input blocked while loading is given back. */
    fun resetPlaybackState() {
        unblockInput()
    }

    /**
     * Does nothing unless the fragment is resumed and the details screen is not current. The
     * choices apply in this order: the audio-only fallback, lite UX clearing the content, a deep
     * link already playing, a pending program, a reload when there is no content, and finally the
     * saved content by type.
     */
    fun resumePlayback() {
        if (!isResumed || fragmentNavigator.currentFragment is DetailsFragment) {
            return
        }

        val savedMediaToken = userExperienceModel.content
        (AppManager.component as AppDependencies).ottAppProvider.refresh()

        // On an audio-only device with non-audio saved content: if there is no last audio content,
        // the helper reloads and the method returns. Otherwise the saved content is dropped, so
        // the content-null reload below applies unless a deep link or a pending program comes
        // first.
        if (PlatformUtils.isAudioOnlyDevice() && !MediaUtils.isAudio(savedMediaToken)) {
            val audioMediaToken = LastAudioContent.current()
            if (audioMediaToken == null) {
                PlaybackHelper(this, fragmentNavigator).reloadContent(false)
                return
            } else {
                userExperienceModel.content = null
            }
        }

        // In lite UX mode, saved content is never resumed.
        if (AppManager.component.profileManager.isLiteUXMode) {
            userExperienceModel.content = null
        }

        // A PLAY deep link seen by onResumeFragments already owns playback, so this resume is
        // skipped once.
        if (isPlayingDeepLink) {
            EventHub.getInstance().info("l", "Playing deep linked content")
            isPlayingDeepLink = false
            return
        }

        // The pending program is taken out of the store before it plays, so it plays only once.
        val savedProgram = PendingPlaybackStore.pending
        if (savedProgram != null) {
            val currentFragment = this.fragmentNavigator
            PendingPlaybackStore.pending = null
            PendingPlaybackStore.play(this, currentFragment, savedProgram)
            SessionManager.getInstance().sessionData.put("quickChannelChangeInfoShown", false)
        } else if (userExperienceModel.content == null) {
            PlaybackHelper(this, fragmentNavigator).reloadContent(false)
            SessionManager.getInstance().sessionData.put("quickChannelChangeInfoShown", false)
        } else {
            val model = userExperienceModel
            val resumeHandler = mediaResumeHandler
            val resumableMediaToken = model.content
            val callbacks = resumeHandler.playbackContext
            val uiHost = resumeHandler.playerSession
            if (resumableMediaToken == null) {
                PlaybackHelper(callbacks, uiHost).reloadContent(false)
            } else {
                val contentType = resumableMediaToken.dataType
                if (contentType === ContentData.Type.PROGRAM) {
                    resumeHandler.resumeProgram(resumableMediaToken, model)
                } else if (contentType === ContentData.Type.CHANNEL) {
                    val channelId = resumableMediaToken.contentId
                    val lastPlayerPos = model.resumeMillis
                    // A resume position of -1 means no position was saved, so the helper reloads
                    // instead.
                    if (lastPlayerPos == -1L) {
                        EventHub.getInstance().debug(
                            "d",
                            "Media resume: could not get last playback position for {} channel id!! Falling back recent or first channel available.",
                            channelId
                        )
                        PlaybackHelper(callbacks, uiHost).reloadContent(false)
                    } else {
                        val mc = callbacks as TvControllerFragment
                        mc.blockInputWhileLoading()
                        val epgDataManager = AppManager.component.epgManager
                        val previousDisposable = resumeHandler.resumeDisposable
                        if (previousDisposable != null) {
                            previousDisposable.dispose()
                            resumeHandler.resumeDisposable = null
                        }
                        val programOnMain = epgDataManager.loadPrograms(
                            lastPlayerPos / 1000L,
                            channelId,
                            false
                        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        val programWithFinally = SingleDoFinally(programOnMain, ActionRunnable(resumeHandler, 7))
                        val observer = ConsumerSingleObserver(
                            ChannelResultConsumer(2, resumeHandler, model),
                            TvRecordingErrorHandler(resumeHandler, channelId, 1)
                        )
                        programWithFinally.subscribe(observer)
                        resumeHandler.resumeDisposable = observer
                    }
                } else if (contentType === ContentData.Type.INDIVIDUAL_RECORDING) {
                    // An individual recording is looked up by its program id on io and handled on
                    // main. The observer is kept in contentDisposable so onPause can dispose it.
                    val recordingObserver = ConsumerSingleObserver(
                        RecordingResultConsumer(2, resumeHandler, resumableMediaToken),
                        RecordingResultConsumer(1, resumeHandler, resumableMediaToken)
                    )
                    RecordingManager.fetchProgramRecording(resumableMediaToken.recording.program_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(recordingObserver)
                    resumeHandler.contentDisposable = recordingObserver
                } else if (PlaybackEligibility.isPlayableNow(resumableMediaToken)) {
                    val activeNavItem = PlayRequest(resumableMediaToken)
                    activeNavItem.showControls = false
                    activeNavItem.prepared = true
                    PlaybackHelper(callbacks, uiHost).play(activeNavItem)
                }
            }
        }
    }


    /**
     * Static state shared by every instance. It holds the postroll flow, whose uiFragInterface
     * points at the latest navigator, and the flag that stops onStart from building a second watch
     * next integration until onDestroy clears it.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var postrollFlow: PostrollFlow? = null

        @JvmField
        var androidTvIntegrationActive: Boolean = false
    }
}
