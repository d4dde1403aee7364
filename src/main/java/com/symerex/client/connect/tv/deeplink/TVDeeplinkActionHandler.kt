/*
 * Turns deeplink and voice commands from the DeeplinkActionHandler contract into screen navigation
 * and player control on the TV client. Navigation commands cast the activity host to
 * FragmentNavigator and usually pop to the root screen before pushing a new one, while main-menu
 * targets go through DeeplinkNavigator. Most playback commands run through
 * invokeOnMediaController, which acts only when the shared media session has transport controls
 * and current content. Many of them replay remote-control key presses as timed RxJava 1
 * Completable chains built by sendKeyEvent, pressKey, seek and schedulePlayerOverlayAction.
 * Content lookups run on the io scheduler and deliver on the main thread, and channel surfing
 * keeps its repeating chain in channelSubscription so that it can be cancelled later.
 */
package com.symerex.client.connect.tv.deeplink

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import platform.AppConfig as AppSettings

import app.session.CustomActionSender

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.deeplink.DeeplinkActionHandler
import com.symerex.client.connect.core.deeplink.DeeplinkPlayableContentProvider
import com.symerex.client.connect.core.epg.LiveFilterManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.screen.ThirdPartyAppLaunchClickEvent
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.media.MediaControllerUtils
import com.symerex.client.connect.core.notification.NotificationHelper
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ContentRefResolver
import com.symerex.client.util.DeviceUtils
import com.symerex.client.connect.core.recording.QueryParamStore
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.TvControllerFragment as UIActionHandlerImpl
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.connect.tv.modules.SeeAllFragment
import com.symerex.client.connect.tv.multiview.MultiViewFragment
import app.tvdetails.InfoOverlayFragment as PlaybackDetailsFragment
import com.symerex.client.connect.tv.playback.PlayerNavigator
import com.symerex.client.connect.tv.playback.PlaybackHelper
import com.symerex.client.connect.tv.settings.profiles.ProfileSelectionFragment as ProfilesFragment
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment
import com.symerex.client.util.CommonUtils

import tilelist.ModuleSection

import movies2.RecordingDetailsFragment

import app.connect.component.ConnectComponentImpl

import movies2.RecordingDetailsFragment as CancelRecordingFragment
import movies2.RecordingDetailsFragment as EditRecordingFragment

import app.listeners2.FilteredLiveFragment as ChannelFiltersDialogFragment

import app.mainmenu.TvBaseFragment
import app.mainmenu.MainMenuFragment
import app.mainmenu.ActivityHost

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver

import java.util.Collections
import java.util.concurrent.TimeUnit

import app.zaldafen.PlaybackLauncher

import app.captions.MediaSessionHolder

import com.symerex.client.connect.tv.settings.DeviceInfoFragment
import com.symerex.client.connect.tv.settings.SettingsMenuFragment as AccountFragment
import com.symerex.client.connect.tv.settings.SettingsMenuFragment as DeviceSettingsFragment
import menu.HelpFragment
import menu.HelpFragment as SupportFragment

import app.parental.CreatePinFragment
import app.parental.ParentalControlsFragment

import search.SearchDeeplinkAction

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import app.pcd.PCDTVFragment

import tasks.PlaybackControllerTask

/**
 * Handles deeplink actions such as navigating to a specific channel, applying filters, or playing content.
 * @param activity The activity context required for certain operations.
 * @param mUIFragmentInterface Interface for managing UI fragments.
 * @param uiActionHandler Handles UI-related actions.
 * @param loginController Controller for managing user login state.
 * @param clientConfig Configuration settings for the client.
 */
class TVDeeplinkActionHandler(
    val activity: FragmentActivity,
    val mUIFragmentInterface: ActivityHost,
    val uiActionHandler: PlaybackCallbacks,
    private val loginController: LoginController,
    private val clientConfig: ClientConfig
) : DeeplinkActionHandler {

    /**
     * Holds the endless chain started by startChannelSurfing; stopChannelSurfing unsubscribes it,
     * and every new surf cancels the previous chain first.
     */
    var channelSubscription: rx.Subscription? = null
    /**
     * Application context used for the toasts this handler shows.
     */
    val context = activity.applicationContext
    val resources = activity.resources

    /**
     * Error path for showContentDetails: a failed content lookup is logged with its message and
     * the user sees the generic deeplink error toast.
     */
    private val subscriptionErrorHandler: (Throwable) -> Unit = { throwable ->
        EventHub.getInstance()
            .error(TAG, "Error showing deeplinking content: ${throwable.message}")
        showErrorToast()
    }

    companion object {
        /**
         * Gap in milliseconds between steps of the seek and skip chains; seek also waits this long
         * after its overlay action and after PlaybackSeekAction.
         */
        const val SEEK_TIMEOUT_MILLIS = 300
        /**
         * Number of right presses skipAd sends; at SEEK_TIMEOUT_MILLIS apart that is 15 × 300 =
         * 4500 ms of presses.
         */
        private const val MAX_RETRIES = 15
        /**
         * Seconds channel surfing waits after each channel step before the next one.
         */
        private const val TIMEOUT_SECONDS = 5
        /**
         * Channel up and down press their key once per command.
         */
        private const val CHANNEL_RETRY_COUNT = 1
        /**
         * Wait after each channel key down and after the release: one pressKey step with count 1
         * and 50 ms completes after about 100 ms.
         */
        private const val CHANNEL_DELAY_MILLIS = 50
        private const val DEFAULT_DELAY_MILLIS = 200
        /**
         * Bundle key read by seek for the amount to seek, given as an integer in a string.
         */
        private const val DURATION_KEY = "duration"
        private const val NETFLIX_IID = "YOUR_NETFLIX_IID"
        private val TAG = TVDeeplinkActionHandler::class.java.simpleName

        /**
         * Builds the launch intent for the package named in resources, or returns null when the
         * package manager has no launch intent for it. The click event is logged only when an
         * intent exists. The flags start the app in a new task kept out of recents, and the data
         * URI is the resource prefix followed by NETFLIX_IID.
         */
        private fun FragmentActivity.createNetflixLaunchIntent(): Intent? {
            val netflixPackageID =
                this.getString(com.fortcollins.tv.platform.R.string.netflix_package_id)
            val netflixIntent = packageManager.getLaunchIntentForPackage(netflixPackageID)
            netflixIntent?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                it.action = Intent.ACTION_VIEW
                it.data = Uri.parse(
                    this.getString(
                        com.fortcollins.tv.platform.R.string.netflix_iid_uri
                    ).plus(NETFLIX_IID)
                )
                EventHub.getInstance()
                    .logEvent(
                        ThirdPartyAppLaunchClickEvent(
                            "Main Navigation",
                            netflixPackageID,
                            this.resources.getString(com.fortcollins.tv.platform.R.string.netflix_menu)
                        )
                    )
            }
            return netflixIntent
        }

        /**
         * Primary content of the current media session; null when there is no session info.
         */
        private fun getCurrentContentData(): ContentData? {
            val mediaPlayback = MediaSessionHolder.getInstance().getCurrentSessionInfo()
            return mediaPlayback?.primaryContent
        }

        /**
         * Only STATE_PLAYING counts: paused, buffering, or a missing controller or state all give
         * false, which is why play and resume then send play.
         */
        fun isPlaying(): Boolean {
            val playbackState = MediaSessionHolder.getInstance().mediaController?.playbackState
            return playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PLAYING
        }

        /**
         * Gate for the playback commands that need content: the action runs with the transport
         * controls only when a controller exists and content is current; otherwise false is
         * returned without running it, so the command reports that it was not handled.
         */
        private fun invokeOnMediaController(action: (MediaControllerCompat.TransportControls) -> Boolean): Boolean {
            val mediaController = MediaSessionHolder.getInstance().mediaController
            val transportControls = mediaController?.transportControls
            return if (transportControls != null && getCurrentContentData() != null) action(
                transportControls
            ) else false
        }
    }

    /** The player is full screen while no screen is shown over it (the UI is hidden). */
    override fun isFullscreen(): Boolean {
        // A null current fragment also counts as fullscreen, since nothing is drawn over the
        // player.
        val fragment = (mUIFragmentInterface as FragmentNavigator).currentFragment
        return fragment == null || fragment.isHidden
    }

    /** Leaves full screen by showing the screen over the player again (see isFullscreen). */
    fun exitFullscreen() {
        (mUIFragmentInterface as FragmentNavigator).showUI()
    }

    /**
     * The string argument is not used; the stack is popped to its root here and again inside
     * DeeplinkNavigator.navigate, and the result of navigate is dropped.
     */
    override fun goToPage(s: String, action: FlowAction) {
        val controller = mUIFragmentInterface as FragmentNavigator
        controller.popToFirstFragment(true)
        DeeplinkNavigator.navigate(mUIFragmentInterface, action, false)
    }

    override fun showPlayer() {
        val holder = PlayerNavigator(uiActionHandler, mUIFragmentInterface)
        holder.show(true)
    }

    /**
     * True means the caption request was sent through the media controller, not that captions
     * appeared; false means there is no controller.
     */
    override fun enableCaptions(): Boolean {
        val mediaController = MediaSessionHolder.getInstance().mediaController
        if (mediaController != null) {
            CustomActionSender.sendClosedCaptionsState(mediaController, true)
            return true
        }
        return false
    }

    override fun goToRecommendations(action: FlowAction) {
        // Rewrites the recommendations target in the URI: with the flag on, a URI containing the
        // RECOMMENDATIONS target is shown as POPULAR results, otherwise as PROFILE_RECOMMENDATIONS
        // results. String.replace changes every occurrence.
        if (clientConfig.getBoolean("use_popular_voice_recommendations")) {
            val data =
                action.uri.replace(
                    FlowAction.TARGET.RECOMMENDATIONS.target,
                    FlowAction.TARGET.POPULAR.target
                )
            showResults(FlowAction(Uri.parse(data)))
        } else {
            val data =
                action.uri.replace(
                    FlowAction.TARGET.RECOMMENDATIONS.target,
                    FlowAction.TARGET.PROFILE_RECOMMENDATIONS.target
                )
            showResults(FlowAction(Uri.parse(data)))
        }
    }

    /**
     * The action is ignored; the multiview category is opened from the root screen.
     */
    override fun goToMultiView(action: FlowAction) =
        openFragment(TvBaseFragment.createForCategory("multiview"))

    override fun goToProgramDetails(type: String, programId: String) {
        showContentDetails(type, programId)
    }

    /**
     * Skips only on content that is not known to be live. The chain is a centre tap, an 800 ms
     * wait, 15 right presses 300 ms apart (4500 ms), the release plus 300 ms, then the overlay
     * action plus 300 ms, about 5.9 s in all. The method returns true as soon as the chain is
     * subscribed.
     */
    override fun skipAd() = invokeOnMediaController {
        if (getCurrentContentData()?.isLiveProgram() != true) {
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER)
                .andThen(pressKey(KeyEvent.KEYCODE_DPAD_RIGHT, MAX_RETRIES, SEEK_TIMEOUT_MILLIS))
                .andThen(schedulePlayerOverlayAction())
                .subscribe(newCommandSubscriber())
            true
        } else {
            false
        }
    }

    /**
     * On API 23 and later the music stream is adjusted with no flags, so no volume UI appears;
     * older releases use the deprecated setStreamMute. A missing audio service does nothing.
     */
    override fun unmute() {
        val audioManager =
            activity.getSystemService(Context.AUDIO_SERVICE) as?
                    AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, 100, 0)
        } else {
            @Suppress("DEPRECATION")
            audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, false)
        }
    }

    /**
     * Lite UX mode never shows profiles. Otherwise the user must be LoggedIn or LoggingIn; the
     * stack is popped to its root and ProfilesFragment is pushed, and false is returned for any
     * other login status.
     */
    override fun goToProfiles(): Boolean {
        if (AppManager.component.profileManager.isLiteUXMode) {
            return false
        }
        val loginStatus = loginController.loginStatus
        if (loginStatus == LoginStatus.LoggedIn || loginStatus == LoginStatus.LoggingIn) {
            val controller = mUIFragmentInterface as FragmentNavigator
            controller.popToFirstFragment(true)
            if (!AppManager.component.profileManager.isUserInHome) {
                // The cast to TvControllerFragment (imported as UIActionHandlerImpl) throws
                // ClassCastException if uiActionHandler is another PlaybackCallbacks. The task is
                // posted, not run, so it executes after this method returns.
                val playbackController = (uiActionHandler as UIActionHandlerImpl).backgroundPlaybackFragment
                playbackController.mainHandler.post(PlaybackControllerTask(playbackController, 15))
            }
            controller.pushUIFragment(ProfilesFragment(), true)
            return true
        }
        return false
    }

    /**
     * Channel down: on live content presses DPAD_DOWN once and releases it, about 100 ms in all;
     * non-live or unknown content returns false.
     */
    override fun previousChannel() =
        invokeOnMediaController {
            if (getCurrentContentData()?.isLiveProgram() == true) {
                pressKey(
                    KeyEvent.KEYCODE_DPAD_DOWN,
                    CHANNEL_RETRY_COUNT, CHANNEL_DELAY_MILLIS
                )
                    .subscribe(newCommandSubscriber())
                true
            } else {
                false
            }
        }

    /**
     * Returns false only when the recordings screen cannot open (not logged in, or zero quota).
     * Otherwise the id is looked up first among recordings, then among series recordings, and the
     * cancel screen is pushed for the first match. When neither list has it, the error toast is
     * shown but the result stays true, because the recordings screen is already open.
     */
    override fun cancelRecording(recordingId: String, action: FlowAction) =
        if (!openRecordings(action, false)) {
            false
        } else {
            val contentData = if (CommonUtils.hasItems(RecordingUtils.getRecordings(recordingId))) {
                ContentDataFactory.fromRecording(RecordingUtils.getRecordings(recordingId)[0])
            } else if (CommonUtils.hasItems(RecordingUtils.getSeriesRecordings(recordingId))) {
                ContentDataFactory.fromSeriesRecording(RecordingUtils.getSeriesRecordings(recordingId)[0])
            } else {
                null
            }
            if (null != contentData) {
                val cancelRecordingFragment = CancelRecordingFragment()
                cancelRecordingFragment.flowAction = action
                cancelRecordingFragment.content = contentData
                val controller = mUIFragmentInterface as FragmentNavigator
                controller.pushUIFragment(cancelRecordingFragment, true)
                controller.showUI()
            } else {
                showErrorToast()
            }
            true
        }

    /**
     * In lite UX mode the command toggles: if the live screen is already current it is popped and
     * nothing new opens.
     */
    override fun goToLiveGuide(action: FlowAction) {
        if (AppManager.component.profileManager.isLiteUXMode) {
            val controller = mUIFragmentInterface as FragmentNavigator
            if (controller.currentFragment is LiveTvFragment) {
                EventHub.getInstance()
                    .debug(TAG, "Hospitality Mode! Program guide is already open, dismiss it.")
                controller.doPop(true)
                return
            }
        }
        // The action's query params are merged into the fragment's existing arguments; a key
        // present in both takes the action's value.
        val frag = TvBaseFragment.createForCategory("live")
        frag.setFlowAction(action)
        val args = frag.arguments ?: Bundle()
        args.putAll(action.queryParams)
        frag.arguments = args
        openFragment(frag)
    }

    override fun goToSearchResults(action: FlowAction) = showResults(action)

    override fun goToAccount() = openFragment(AccountFragment())

    override fun disableCaptions(): Boolean {
        val mediaController = MediaSessionHolder.getInstance().mediaController
        if (mediaController != null) {
            CustomActionSender.sendClosedCaptionsState(mediaController, false)
            return true
        }
        return false
    }

    /**
     * Opens a See All list of series networks, titled with the network string resource.
     */
    override fun goToSeriesNetworks() {
        val ls = SeeAllFragment()
        ls.aggregatorData =
            ModuleSection(
                resources.getString(com.fortcollins.tv.platform.R.string.network),
                "networks_series", "app:", emptyList(), "logo_horizontal"
            )
        openFragment(ls)
    }

    /**
     * Opens the recordings screen with the UI shown; false when not logged in or when the quota is
     * ZERO.
     */
    override fun goToRecordings(action: FlowAction) = openRecordings(action, true)

    override fun goToVodDetails(type: String, programId: String) {
        showContentDetails(type, programId)
    }

    /**
     * Records only when recordings are enabled, content is current and RecordingUtils allows the
     * program. The centre tap runs, then after 800 ms DeeplinkRecordingAction runs with the
     * content captured here. True is returned once the chain is subscribed, and the chain has no
     * error callback.
     */
    override fun record() = invokeOnMediaController {
        val data = getCurrentContentData()
        if (!FeatureFlags.enableRecordings || data == null || !RecordingUtils.canRecordProgram(data.programData)) {
            return@invokeOnMediaController false
        }
        sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER)
            .andThen(rx.Completable.fromAction(DeeplinkRecordingAction(this, data)))
            .subscribe()
        true
    }

    /**
     * Each space-separated word is title-cased for display, e.g. "abc news" becomes "Abc News";
     * runs of spaces are preserved. A target equal to MOVIES_ALL, ignoring case, opens movies_all
     * and any other target opens tv_all. These args replace any arguments the category fragment
     * had, and the stack is not popped first, unlike openFragment.
     */
    override fun goToNewNetworkDetails(network: String, action: FlowAction, target: String) {
        val args = Bundle()
        args.putString("network", network)
        args.putString(
            "network_title",
            network.split(" ")
                .joinToString(" ") { it.replaceFirstChar { firstChar -> firstChar.titlecase() } })
        val frag = if (FlowAction.TARGET.MOVIES_ALL.target
                .equals(target, true)
        ) {
            TvBaseFragment.createForCategory("movies_all")
        } else {
            TvBaseFragment.createForCategory("tv_all")
        }
        frag.arguments = args
        (mUIFragmentInterface as FragmentNavigator).pushUIFragment(frag, true)
    }

    override fun goToLive(action: FlowAction) = goToLiveGuide(action)

    /**
     * Closes only when the current screen is the playback details screen; otherwise does nothing.
     */
    override fun closePlaybackDetails() {
        val currentFragment = (mUIFragmentInterface as FragmentNavigator).currentFragment
        (currentFragment as? PlaybackDetailsFragment)?.close()
    }

    /**
     * Returns false when the recordings screen cannot open or the recording id is unknown; in the
     * second case the recordings screen stays open under the error toast. The details screen is
     * pushed without calling showUI.
     */
    override fun goToRecordingDetails(recordingId: String, action: FlowAction) =
        if (!openRecordings(action, false)) {
            false
        } else {
            val recording = RecordingManager.getRecording(recordingId)
            if (null != recording) {
                val contentData = ContentDataFactory.fromRecording(recording)
                val detailsFragment = RecordingDetailsFragment()
                detailsFragment.flowAction = action
                detailsFragment.content = contentData
                (mUIFragmentInterface as FragmentNavigator).pushUIFragment(detailsFragment, true)
                true
            } else {
                showErrorToast()
                false
            }
        }

    override fun goToHelp() = openFragment(
        HelpFragment()
    )

    /**
     * Nothing happens when the host has no activity. Otherwise the platform notifications panel is
     * opened, then notifications are marked seen in memory, in preferences and in the helper
     * state. If no activity handles the intent, startActivity throws before any of this is
     * recorded.
     */
    override fun openNotifications() {
        val notifHelper: NotificationHelper =
            (AppManager.appDependencies as ConnectComponentImpl).appDependencies.notificationHelperProvider.get()
        val hostActivity =
            (mUIFragmentInterface as FragmentNavigator).activity ?: return
        val notificationIntent = Intent("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL")
        ContextCompat.startActivity(hostActivity, notificationIntent, null)
        val timestamp = System.currentTimeMillis()
        notifHelper.lastSeenTimestamp = timestamp
        val editor = notifHelper.preferences.editor
        editor.putLong("last_seen_notification_timestamp", timestamp)
        editor.apply()
        notifHelper.setState(NotificationHelper.NotificationState.SEEN)
    }

    /**
     * Mute counterpart of unmute: no volume UI on API 23 and later, and setStreamMute(true) on
     * older releases.
     */
    override fun mute() {
        val audioManager =
            activity.getSystemService(Context.AUDIO_SERVICE) as?
                    AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, -100, 0)
        } else {
            @Suppress("DEPRECATION")
            audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, true)
        }
    }

    /**
     * Already playing is reported as handled without sending play again. Otherwise play is sent
     * and the overlay action runs, and its chain completes 300 ms later.
     */
    override fun play() = invokeOnMediaController {
        if (isPlaying()) {
            return@invokeOnMediaController true
        }
        it.play()
        schedulePlayerOverlayAction().subscribe(newCommandSubscriber())
        true
    }

    /**
     * Forward seek; the bundle may carry DURATION_KEY. Returns true whenever a controller and
     * content exist.
     */
    override fun fastForward(bundle: Bundle): Boolean {
        return invokeOnMediaController {
            seek(1, bundle)
            true
        }
    }

    /**
     * Cancels any earlier surf before starting. Each cycle presses up once (about 100 ms) and then
     * waits TIMEOUT_SECONDS, so the channel advances about every 5.1 s until stopChannelSurfing.
     * Errors end the loop quietly instead of reaching a subscriber.
     */
    override fun startChannelSurfing() {
        stopChannelSurfing()
        channelSubscription =
            (pressKey(
                KeyEvent.KEYCODE_DPAD_UP,
                CHANNEL_RETRY_COUNT,
                CHANNEL_DELAY_MILLIS
            )
                .delay(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS))
                .repeat(Long.MAX_VALUE)
                .onErrorComplete()
                .subscribe()
    }

    override fun goBack() {
        (mUIFragmentInterface as FragmentNavigator).popAndShowUIFragment()
    }

    override fun goToCategoryResults(action: FlowAction) = showResults(action)

    /**
     * Same checks as goToRecordingDetails, but the edit screen is pushed and the UI shown; an
     * unknown id leaves the recordings screen open and returns false.
     */
    override fun editRecording(recordingId: String, action: FlowAction) =
        if (!openRecordings(action, false)) {
            false
        } else {
            val recording = RecordingManager.getRecording(recordingId)
            if (null != recording) {
                val contentData = ContentDataFactory.fromRecording(recording)
                val editRecordingFragment = EditRecordingFragment()
                editRecordingFragment.content = contentData
                editRecordingFragment.flowAction = action
                val controller = mUIFragmentInterface as FragmentNavigator
                controller.pushUIFragment(editRecordingFragment, true)
                controller.showUI()
                true
            } else {
                showErrorToast()
                false
            }
        }

    /**
     * Opens a See All list of movie networks, titled with the network string resource.
     */
    override fun goToMovieNetworks() {
        val ls = SeeAllFragment()
        ls.aggregatorData =
            ModuleSection(
                resources.getString(com.fortcollins.tv.platform.R.string.network),
                "networks_movies", "app:", emptyList(), "logo_horizontal"
            )
        openFragment(ls)
    }

    /**
     * Never refreshes in place: always pops to the root and hands the action to the main menu,
     * returning false when the root is something else.
     */
    override fun openInMainFragment(action: FlowAction): Boolean {
        return DeeplinkNavigator.navigate(mUIFragmentInterface, action, false)
    }

    override fun goToAbout() = openFragment(
        DeviceInfoFragment()
    )

    /**
     * Does nothing while DeviceUtils.isFireTv is true and a visible main menu is current, or while
     * multiview is current. Otherwise the player is closed, then the flow action of whichever
     * screen is current after closing is cleared.
     */
    override fun closePlayer() {
        val controller = mUIFragmentInterface as FragmentNavigator
        val foregroundFragment = controller.currentFragment
        val isMainFragmentActive =
            DeviceUtils.isFireTv() && foregroundFragment is MainMenuFragment && foregroundFragment.isVisible
        val isMultiviewVisible = foregroundFragment is MultiViewFragment
        if (isMainFragmentActive || isMultiviewVisible) {
            return
        }

        PlayerNavigator(uiActionHandler, mUIFragmentInterface).close()
        controller.currentFragment?.setFlowAction(null)
    }

    /**
     * Cancels the running surf chain, if there is one.
     */
    override fun stopChannelSurfing() {
        channelSubscription?.unsubscribe()
    }

    override fun goToHome() = openFragment(TvBaseFragment.createForCategory("home"))

    override fun openCatchup(action: FlowAction) = openFragment(TvBaseFragment.createForCategory("catch_up"))

    override fun goToDeviceSettings() = openFragment(DeviceSettingsFragment())

    /**
     * The config query parameter from the URI is passed to PCDTVFragment as source_config; without
     * a non-empty value nothing opens.
     */
    override fun goToSourceConfig(action: FlowAction) {
        val config = QueryParamStore().apply { parseUrl(action.uri) }.params["config"] as String?
        if (CommonUtils.hasText(config)) {
            val frag = PCDTVFragment()
            val args = frag.arguments ?: Bundle()
            args.putString("source_config", config)
            frag.arguments = args
            openFragment(frag)
        }
    }

    /**
     * Same title-casing as goToNewNetworkDetails; opens the network category with content type
     * "network", again without popping the stack.
     */
    override fun goToNetworkDetails(network: String, action: FlowAction) {
        val args = Bundle()
        args.putString("network", network)
        args.putString(
            "network_title",
            network.split(" ")
                .joinToString(separator = " ", transform = {
                    it.replaceFirstChar { firstChar ->
                        firstChar.titlecase()
                    }
                })
        )
        args.putString("source_content_type", "NETWORK".lowercase())
        val frag = TvBaseFragment.createForCategory("network")
        frag.arguments = args
        (mUIFragmentInterface as FragmentNavigator).pushUIFragment(frag, true)
    }

    override fun goToTvShows(action: FlowAction) = goToAllTvShows()

    /**
     * Channel up on live content: one DPAD_UP press and its release, about 100 ms; otherwise
     * false.
     */
    override fun nextChannel() = invokeOnMediaController {
        if (getCurrentContentData()?.isLiveProgram() == true) {
            pressKey(
                KeyEvent.KEYCODE_DPAD_UP, CHANNEL_RETRY_COUNT, CHANNEL_DELAY_MILLIS
            ).subscribe(newCommandSubscriber())
            true
        } else {
            false
        }
    }

    /**
     * Like editRecording, but the id is resolved through the first series recording and series
     * content is built from it.
     */
    override fun editSeriesRecording(recordingId: String, action: FlowAction) =
        if (!openRecordings(action, false)) {
            false
        } else {
            val recording = RecordingUtils
                .getFirstSeriesRecording(recordingId)
            if (null != recording) {
                val contentData = ContentDataFactory.fromSeriesRecording(recording)
                val editRecordingFragment = EditRecordingFragment()
                editRecordingFragment.content = contentData
                editRecordingFragment.flowAction = action
                val controller = mUIFragmentInterface as FragmentNavigator
                controller.pushUIFragment(editRecordingFragment, true)
                controller.showUI()
                true
            } else {
                showErrorToast()
                false
            }
        }

    override fun goToGenreResults(action: FlowAction) = showResults(action)

    /**
     * Jumps to live by looking up the current content's channel in the EPG repository and playing
     * that channel; false when no channel is found.
     */
    override fun goToLivePoint() = invokeOnMediaController {
        val cId = getCurrentContentData()?.getChannelId()
        val channel = AppManager.mainController.getEpgRepository().getChannelById(cId)
        if (null != channel) {
            val holder = PlaybackHelper(uiActionHandler, mUIFragmentInterface)
            holder.playContent(ContentDataFactory.fromChannel(channel))
            true
        } else {
            false
        }
    }

    /**
     * Resolves the reference off the main thread, with the RxJava 1 schedulers converted for the
     * RxJava 3 single, and hands the result to the play consumer on the main thread. Failures go
     * to DeeplinkErrorConsumer rather than the toast handler used by showContentDetails.
     */
    override fun showContent(type: String, programId: String) {
        ContentRefResolver.resolveContent(null, programId, type)
            .subscribeOn(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Scheduler(Schedulers.io()))
            .observeOn(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Scheduler(AndroidSchedulers.mainThread()))
            .subscribe(
                ConsumerSingleObserver(
                    DeeplinkPlayConsumer(this),
                    DeeplinkErrorConsumer(this)
                )
            )
    }

    override fun startover() = invokeOnMediaController {
        // Send player to the start from the beginning.
        it.seekTo(0L)
        true
    }

    /**
     * With refreshIfShown and the main menu already current, only the UI is shown and the current
     * action is kept; otherwise this behaves like openInMainFragment.
     */
    override fun goToMainFragment(action: FlowAction, refreshIfShown: Boolean): Boolean {
        if (refreshIfShown) {
            val controller = mUIFragmentInterface as FragmentNavigator
            if (controller.currentFragment is MainMenuFragment) {
                controller.showUI()
                return true
            }
        }
        return DeeplinkNavigator.navigate(mUIFragmentInterface, action, false)
    }

    /**
     * Does nothing without a host activity or when no launch intent exists; a failing start is
     * logged under "Menu" and not rethrown.
     */
    override fun launchNetflix() {
        (mUIFragmentInterface as FragmentNavigator).activity?.let { hostActivity ->
            try {
                hostActivity.createNetflixLaunchIntent()?.let {
                    ContextCompat.startActivity(hostActivity, it, null)
                }
            }
            catch (exception: Exception) {
                EventHub.getInstance().error("Menu", "Failed to launch netflix: $exception")
            }
        }
    }

    /**
     * Builds the search from the URI query params. With no ref types given it searches VOD,
     * programs and series, and channels are excluded unless CHANNEL was requested; for example, a
     * query with only q searches the three types without channels.
     */
    override fun watch(action: FlowAction) {
        EventHub.getInstance().info(TAG, "actual watch command uri:${action.uri}")
        val queryParams = QueryParamStore().apply { parseUrl(action.uri) }
        EventHub.getInstance()
            .info(TAG, "watch command query params after formatting: $queryParams")
        val searchRequest = SearchRequest(queryParams)
        if (searchRequest.getRefTypes().isEmpty()) {
            searchRequest.addRefType(SearchRequest.RefType.VOD)
            searchRequest.addRefType(SearchRequest.RefType.PROGRAM)
            searchRequest.addRefType(SearchRequest.RefType.SERIES)
        }
        searchRequest.excludeChannels = !searchRequest.getRefTypes().contains(SearchRequest.RefType.CHANNEL)
        val contentProvider = DeeplinkPlayableContentProvider()

        val matchingContent = AppManager.mainController.getOnDemandManager().searchDetailsWithLimit(searchRequest)

        // An empty result becomes an empty observable, and toSingle turns that into an error, so
        // an empty search reaches the error callback rather than the no-result toast. The toast
        // appears only when pickPlayableContent returns null.
        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(matchingContent, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
            .flatMap { result ->
                if (result.contents.isEmpty()) rx.Observable.empty() else rx.Observable.just(result.contents)
            }
            .map { contents ->
                // Without a query the matches are shuffled before one is picked.
                val query = searchRequest.params["q"] as String?
                if (query.isNullOrEmpty()) {
                    // The copy is needed because shuffle works in place; the search result list
                    // itself stays unchanged.
                    val list = ArrayList(Collections.unmodifiableList(contents))
                    list.shuffle()
                    contentProvider.pickPlayableContent(list, searchRequest)
                } else {
                    contentProvider.pickPlayableContent(Collections.unmodifiableList(contents), searchRequest)
                }
            }
            .toSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { matchedVideo: ContentData? ->
                    if (matchedVideo == null) {
                        ToastHelper.showToast(
                            context,
                            resources.getString(com.fortcollins.tv.platform.R.string.alexa_play_request_no_result)
                        )
                    } else {
                        // Plays the match, treating it as live when the content reports a live
                        // program.
                        PlaybackLauncher.playContent(
                            matchedVideo,
                            mUIFragmentInterface,
                            uiActionHandler,
                            matchedVideo.isLiveProgram()
                        )
                    }
                }, { e: Throwable -> androidx.media3.exoplayer.x_2(this, 1).call(e) }
            )
    }

    override fun goToAllMovies() = openFragment(TvBaseFragment.createForCategory("movies_all"))

    override fun goToMovies(action: FlowAction) = goToAllMovies()

    /**
     * Each chain gets its own DeeplinkSubscriber bound to this handler.
     */
    private fun newCommandSubscriber() = DeeplinkSubscriber(this)

    /**
     * CenterKeyOrPlayPauseAction with 0 runs as soon as the chain reaches it, and its completion
     * is held back 300 ms on the main thread, so anything chained after it waits.
     */
    private fun schedulePlayerOverlayAction(): rx.Completable {
        val overlayAction = rx.Completable.fromAction(CenterKeyOrPlayPauseAction(this, 0))
        return overlayAction.delay(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
    }

    // direction -1 seeks backwards, any other value forwards
    private fun seek(direction: Int, arguments: Bundle?) {
        // Only -1 goes backwards: rewind passes -1 and gets DPAD_LEFT, while fastForward passes 1
        // and gets DPAD_RIGHT.
        val keyCode = if (direction == -1) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT
        val durationText = arguments?.getString(DURATION_KEY)
        val delay = SEEK_TIMEOUT_MILLIS.toLong()
        // Without a duration the chain is a key tap, 800 ms, the overlay action with 1 plus 300
        // ms, then KeyOrPlaybackAction with the direction, about 1.1 s before the last step.
        if (durationText.isNullOrBlank()) {
            val keyEvent = sendKeyEvent(keyCode)
            val overlayAction = rx.Completable.fromAction(CenterKeyOrPlayPauseAction(this, 1))
            keyEvent
                .andThen(overlayAction.delay(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                .andThen(rx.Completable.fromAction(KeyOrPlaybackAction(this, direction, 1)))
                .subscribe(newCommandSubscriber())
        } else {
            // toInt throws NumberFormatException for a non-numeric duration before any key is
            // sent, and the exception leaves fastForward or rewind.
            val duration = durationText.toInt()
            val keyEvent = sendKeyEvent(keyCode)
            val overlayAction = rx.Completable.fromAction(CenterKeyOrPlayPauseAction(this, 1))
            // With a duration, PlaybackSeekAction runs after the same tap and overlay steps, and
            // 300 ms later CenterKeyOrPlayPauseAction with 1 runs again.
            keyEvent
                .andThen(overlayAction.delay(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                .andThen(rx.Completable.fromAction(PlaybackSeekAction(this, duration, direction)).delay(delay, TimeUnit.MILLISECONDS))
                .andThen(rx.Completable.fromAction(CenterKeyOrPlayPauseAction(this, 1)))
                .subscribe(newCommandSubscriber())
        }
    }

    // Repeats the key down repeatCount times, then releases the key.
    private fun pressKey(keyCode: Int, repeatCount: Int, delayMillis: Int): rx.Completable {
        // Each repetition runs the key-down action and then waits delayMillis on the main thread.
        // After repeatCount repetitions the key-up action runs, followed by one more wait. For
        // example, 15 at 300 ms gives key downs at 0, 300, …, 4200 ms, the release at 4500 ms and
        // completion at 4800 ms.
        val delay = delayMillis.toLong()
        val keyDown = rx.Completable.fromAction(KeyEventSender(this, keyCode))
        val repeatedKeyDown = keyDown.delay(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).repeat(repeatCount.toLong())
        val keyUp = rx.Completable.fromAction(KeyOrPlaybackAction(this, keyCode, 0))
        return repeatedKeyDown.andThen(
            keyUp.delay(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        )
    }

    /**
     * Already paused is reported as handled. When the controller allows pausing, pause and a
     * centre tap are sent; when it does not, a toast explains why. The result is true in both
     * cases.
     */
    override fun pause() = invokeOnMediaController {
        val mediaController = MediaSessionHolder.getInstance().mediaController
        val playbackState = mediaController?.playbackState

        if (playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
            return@invokeOnMediaController true
        }
        if (mediaController != null && MediaControllerUtils.isPauseAllowed(mediaController)) {
            it.pause()
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER).subscribe(newCommandSubscriber())
        } else {
            ToastHelper.showToast(
                context,
                resources.getString(com.fortcollins.tv.platform.R.string.playback_control_pause_not_allowed_msg)
            )
        }
        true
    }

    override fun goToAllTvShows() = openFragment(TvBaseFragment.createForCategory("tv_all"))

    override fun goToFreeChannels() = openFragment(TvBaseFragment.createForCategory("tivoplus"))

    /**
     * Pops back to a search results screen already on the stack. If that screen is now current it
     * is replaced by the new one; otherwise the new one is pushed, so an existing search screen is
     * reused in place rather than stacked again.
     */
    private fun showResults(action: FlowAction) {
        val frag: TvBaseFragment = SearchDeeplinkAction()
        frag.flowAction = action
        val controller = mUIFragmentInterface as FragmentNavigator
        controller.popToFragmentOfClass(SearchDeeplinkAction::class.java)

        if (SearchDeeplinkAction::class.java.isInstance(controller.currentFragment)) {
            controller.replaceUIFragment(frag)
        } else {
            controller.pushUIFragment(frag, true)
        }
    }

    /**
     * Same behaviour as play: already playing is reported as handled, otherwise play is sent
     * followed by the overlay action.
     */
    override fun resume() = invokeOnMediaController {
        if (isPlaying()) {
            return@invokeOnMediaController true
        }
        it.play()
        schedulePlayerOverlayAction().subscribe(newCommandSubscriber())
        true
    }

    override fun goToSeriesDetails(seriesId: String) {
        showContentDetails("series", seriesId)
    }

    /**
     * Like showContent, but the result goes to DeeplinkContentConsumer and errors go to
     * subscriptionErrorHandler, which logs and shows a toast.
     */
    private fun showContentDetails(type: String, programId: String) {
        ContentRefResolver.resolveContent(null, programId, type)
            .subscribeOn(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Scheduler(Schedulers.io()))
            .observeOn(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Scheduler(AndroidSchedulers.mainThread()))
            .subscribe(
                ConsumerSingleObserver(
                    DeeplinkContentConsumer(this),
                    subscriptionErrorHandler
                )
            )
    }

    /**
     * Backward seek; the bundle may carry DURATION_KEY.
     */
    override fun rewind(bundle: Bundle) = invokeOnMediaController {
        seek(-1, bundle)
        true
    }

    /**
     * Shared entry for the recording commands. It requires LoggedIn, so LoggingIn is not enough
     * here, unlike goToProfiles, and a quota other than ZERO. It pops to the root and pushes the
     * recordings screen, and shows the UI only when showSettings is true; callers that push a
     * screen on top call showUI themselves.
     */
    private fun openRecordings(action: FlowAction, showSettings: Boolean): Boolean {
        if (loginController.loginStatus != LoginStatus.LoggedIn) {
            return false
        }
        if (QuotaType.ZERO == RecordingManager.quotaType) {
            return false
        }
        val controller = mUIFragmentInterface as FragmentNavigator
        controller.popToFirstFragment(true)

        val recordings: TvBaseFragment = RecordingSettingsFragment()
        recordings.flowAction = action
        controller.pushUIFragment(recordings, true)

        if (showSettings) {
            controller.showUI()
        }
        return true
    }

    /**
     * Ignored when apps are disabled in the app settings.
     */
    override fun goToApps() {
        if (AppSettings.current.appsEnabled) {
            openFragment(TvBaseFragment.createForCategory("apps"))
        }
    }

    override fun goToSupport() = openFragment(SupportFragment())

    /**
     * Pops down to the root screen before pushing; a null fragment is passed straight to
     * pushUIFragment.
     */
    private fun openFragment(frame: TvBaseFragment?) {
        val controller = mUIFragmentInterface as FragmentNavigator
        controller.popToFirstFragment(true)
        controller.pushUIFragment(frame, true)
    }

    /**
     * Settings is opened first, then either the parental controls screen (the account already has
     * a PIN) or the create-PIN screen is pushed. With no active profile the result is false, but
     * the settings screen has already been pushed.
     */
    override fun goToParentalControls(action: FlowAction): Boolean {
        goToSettings(action)
        val activeProfile = AppManager.component.profileManager.activeProfile
        return if (activeProfile != null) {
            if (activeProfile.account.pin_enabled) {
                (mUIFragmentInterface as FragmentNavigator).pushUIFragment(ParentalControlsFragment(), true)
            } else {
                (mUIFragmentInterface as FragmentNavigator).pushUIFragment(CreatePinFragment(), true)
            }
            true
        } else {
            false
        }
    }

    /**
     * The only caller here that passes refreshIfShown through to DeeplinkNavigator.
     */
    override fun navigateInMainFragment(action: FlowAction, refreshIfShown: Boolean): Boolean {
        return DeeplinkNavigator.navigate(mUIFragmentInterface, action, refreshIfShown)
    }

    /**
     * While the playback details screen is current, no key is sent and the Completable completes
     * at once. Otherwise KeyTapSender runs on the main thread when subscribed and the completion
     * is held back 800 ms, so the next step of a chain starts 800 ms after the tap.
     */
    private fun sendKeyEvent(keyCode: Int): rx.Completable {
        val fragment = (mUIFragmentInterface as FragmentNavigator).currentFragment
        if (fragment is PlaybackDetailsFragment) {
            return rx.Completable.complete()
        }
        val keyPress = rx.Completable.fromAction(KeyTapSender(this, keyCode))
            .subscribeOn(AndroidSchedulers.mainThread())
        return keyPress.delay(800L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * With apps disabled, the recordings screen is opened first when login and quota allow, so
     * settings sits on top of it. With apps enabled nothing is popped and settings is pushed onto
     * the current stack. The UI is shown in both cases.
     */
    override fun goToSettings(action: FlowAction) {
        if (!AppSettings.current.appsEnabled) {
            openRecordings(action, false)
        }

        val controller = mUIFragmentInterface as FragmentNavigator
        controller.pushUIFragment(TvBaseFragment.createForCategory("settings"), true)
        controller.showUI()
    }

    /**
     * Generic failure toast shared by the lookup and recording commands.
     */
    private fun showErrorToast() {
        ToastHelper.showToast(
            context,
            resources.getString(com.fortcollins.tv.platform.R.string.deeplink_toast_error_message)
        )
    }

    /**
     * A last path segment of "category", in any case, refreshes a visible live screen in place or
     * opens a new one. Otherwise the segment must match a live filter display name, ignoring case,
     * to open the filter dialog; with no match it logs and returns false.
     */
    override fun goToFilter(action: FlowAction): Boolean {
        val lastTarget = action.lastSegment

        if (FlowAction.TARGET.CATEGORY.target.equals(lastTarget, true)) {
            val controller = mUIFragmentInterface as FragmentNavigator
            controller.popToFirstFragment(true)

            val currentFragment = controller.currentFragment
            if (currentFragment is LiveTvFragment && currentFragment.isVisible) {
                currentFragment.flowAction = action
                currentFragment.refresh()
            } else {
                val liveFragment: TvBaseFragment = LiveTvFragment()
                liveFragment.flowAction = action
                openFragment(liveFragment)
            }
            return true
        }

        val possibleFilters = LiveFilterManager.getInstance().getFilters()

        if (possibleFilters.any { filter ->
                filter.display_name.equals(lastTarget, true)
            }) {
            val filterMenu: TvBaseFragment = ChannelFiltersDialogFragment()
            filterMenu.flowAction = action
            openFragment(filterMenu)
            return true
        }

        EventHub.getInstance().info(TAG, "cannot find the filter named : {}, aborting deeplink.", lastTarget)
        return false
    }

    /**
     * Main-menu routing shared by goToPage, openInMainFragment, goToMainFragment and
     * navigateInMainFragment.
     */
    private object DeeplinkNavigator {
        @JvmStatic
        fun navigate(
            mUIFragmentInterface: ActivityHost,
            action: FlowAction,
            refreshIfShown: Boolean
        ): Boolean {
            // With refreshIfShown and the main menu current, only the UI is shown; the stack is
            // not popped and the action is not applied.
            if (refreshIfShown) {
                val controller = mUIFragmentInterface as FragmentNavigator
                if (controller.currentFragment is MainMenuFragment) {
                    controller.showUI()
                    return true
                }
            }
            // Otherwise the stack is popped to the root and the action is handed to the root when
            // it is the main menu; any other root returns false and the action is dropped.
            val controller = mUIFragmentInterface as FragmentNavigator
            controller.popToFirstFragment(true)
            val fragment = controller.currentFragment
            return if (fragment is MainMenuFragment) {
                fragment.setFlowAction(action)
                true
            } else {
                false
            }
        }
    }

}
