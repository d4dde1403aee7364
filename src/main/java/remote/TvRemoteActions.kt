/*
 * Carries out remote commands by driving the host's fragment navigation, the current media session
 * and channel-number entry. Most navigation methods cast uiFragmentInterface to FragmentNavigator,
 * pop back toward the first fragment, then push or select a destination and show or hide the UI.
 * Typed digits build up in channelInput, and each digit restarts a 2.5-second debounce on
 * channelInputSubject. Either that timer or submitChannelInput then calls tuneToChannelNumber. The
 * buffer is shared by the key handler, the debounce callback and the tuning path, and it is
 * cleared after each lookup, whether it succeeds or fails.
 */
package remote

import android.widget.Toast
import app.captions.MediaSessionHolder
import app.connect.component.ConnectComponentImpl
import app.mainmenu.ActivityHost
import app.mainmenu.MainMenuFragment
import app.mainmenu.TvBaseFragment
import app.player2.PlaybackTimingState
import app.purchase.ContentPurchaseChecker
import app.tvdetails.DetailsFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.connect.tv.modules.SeeAllFragment
import com.symerex.client.connect.tv.playback.PlaybackHelper
import com.symerex.client.util.StringUtils
import tilelist.ModuleSection
import java.util.Collections
import java.util.concurrent.TimeUnit
import rx.subjects.PublishSubject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

open class TvRemoteActions(
    activity: PlaybackCallbacks,
    uiFragmentInterface: ActivityHost
) : RemoteCommands {

    val activity: PlaybackCallbacks = activity

    val uiFragmentInterface: ActivityHost = uiFragmentInterface

    /**
     * Holds the digits typed so far, never longer than the EPG repository's digitCount. It is
     * reset to empty after each lookup.
     */
    var channelInput = ""

    /**
     * Each appended digit emits the current buffer here. The debounced subscription fires tuning
     * once 2500 ms pass with no new digit.
     */
    val channelInputSubject = PublishSubject.create<String>()
    /**
     * Kept so that a new digit or an explicit submit can cancel the pending debounce before it
     * tunes.
     */
    var channelInputSubscription: Subscription? = null
    /**
     * Toast showing the buffer. It is cancelled before each replacement, when input would overflow
     * and when a lookup fails.
     */
    var channelToast: Toast? = null

    /**
     * Pops to the first fragment and shows the UI. Returns true only if that fragment is the main
     * menu, which then gets a NAVIGATE flow action aimed at HOME. eventType starts at NONE (0) and
     * becomes -1 as the success marker.
     */
    override fun openHome(): Boolean {
        var eventType = Companion.NONE
        EventHub.getInstance().log("a", "Opening home screen")
        val flowAction = FlowAction(FlowAction.ACTION.NAVIGATE.action, Collections.singletonList(FlowAction.TARGET.HOME.target))
        (uiFragmentInterface as FragmentNavigator).popToFirstAndShowUI()
        val currentNavigationFragment = uiFragmentInterface.currentFragment
        if (currentNavigationFragment is MainMenuFragment) {
            currentNavigationFragment.setFlowAction(flowAction)
            eventType = -1
        }
        return eventType == -1
    }

    /**
     * Pops back to the first fragment before pushing the 'tv_all' category immediately, then shows
     * the UI. openMovies and openRecordings follow the same three steps with other categories.
     */
    override fun openShows() {
        EventHub.getInstance().log("a", "Opening shows screen")
        (uiFragmentInterface as FragmentNavigator).popToFirstFragment(true)
        (uiFragmentInterface as FragmentNavigator).pushUIFragmentImmediate(TvBaseFragment.createForCategory("tv_all"))
        (uiFragmentInterface as FragmentNavigator).showUI()
    }

    /**
     * Pops to the first fragment with the UI hidden, then pushes 'catch_up' through the
     * non-immediate pushUIFragment and reports the key as handled.
     */
    override fun openCatchUp(): Boolean {
        if (uiFragmentInterface == null) {
            return false
        }
        (uiFragmentInterface as FragmentNavigator).popToFirstAndHideUI()
        (uiFragmentInterface as FragmentNavigator).pushUIFragment(TvBaseFragment.createForCategory("catch_up"), true)
        return true
    }

    /**
     * Pops to the first fragment, hides the UI and pushes a SeeAllFragment. Its ModuleSection gets
     * the resolved network string as its first argument, fixed 'networks_series', 'app:' and
     * 'logo_horizontal' values, and an empty list.
     */
    override fun openNetworks() {
        (uiFragmentInterface as FragmentNavigator).popToFirstFragment(true)
        (uiFragmentInterface as FragmentNavigator).hideUI()
        val seeAllFragment = SeeAllFragment()
        seeAllFragment.aggregatorData = ModuleSection((AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig().getResolvedString(R.string.network), "networks_series", "app:", Collections.emptyList(), "logo_horizontal")
        (uiFragmentInterface as FragmentNavigator).pushUIFragment(seeAllFragment, true)
    }

    /**
     * Opens a details screen for the live content of the current media session. Returns false when
     * there is no session or the session has no live content.
     */
    override fun showCurrentContent(): Boolean {
        if (uiFragmentInterface == null) {
            return false
        }
        val currentSessionInfo = MediaSessionHolder.getInstance().getCurrentSessionInfo()
        val liveContent = currentSessionInfo?.liveContent
        if (liveContent == null) {
            return false
        }
        (uiFragmentInterface as FragmentNavigator).doPop(true)
        val createFragment = (uiFragmentInterface as FragmentNavigator).createFragment(liveContent, null)
        val currentNavigationFragment = uiFragmentInterface.currentFragment
        // After the first pop, a second pop is done only when a DetailsFragment is still on top.
        // Pressing the key again therefore replaces the details screen rather than stacking
        // another one.
        if (currentNavigationFragment != null && currentNavigationFragment is DetailsFragment) {
            (uiFragmentInterface as FragmentNavigator).doPop(true)
        }
        (uiFragmentInterface as FragmentNavigator).pushUIFragmentImmediate(createFragment)
        return true
    }

    override fun openMovies() {
        EventHub.getInstance().log("a", "Opening movies screen")
        (uiFragmentInterface as FragmentNavigator).popToFirstFragment(true)
        (uiFragmentInterface as FragmentNavigator).pushUIFragmentImmediate(TvBaseFragment.createForCategory("movies_all"))
        (uiFragmentInterface as FragmentNavigator).showUI()
    }

    override fun openRecordings(): Boolean {
        // A ZERO quota type is treated as DVR being disabled. The press is only logged and
        // reported as unhandled.
        if (RecordingManager.quotaType === QuotaType.ZERO) {
            EventHub.getInstance().log("a", "DVR is disabled. Button click ignored.")
            return false
        } else {
            EventHub.getInstance().log("a", "Opening recordings screen")
            (uiFragmentInterface as FragmentNavigator).popToFirstFragment(true)
            (uiFragmentInterface as FragmentNavigator).pushUIFragmentImmediate(TvBaseFragment.createForCategory("profile"))
            (uiFragmentInterface as FragmentNavigator).showUI()
            return true
        }
    }

    /**
     * Tunes at once to the typed number instead of waiting for the debounce. Returns false when
     * channel numbers are switched off or the buffer length is outside 1..digitCount.
     */
    override fun submitChannelInput(): Boolean {
        if (!FeatureFlags.showChannelNumbers) {
            return false
        }
        if (channelInput.length <= 0 || channelInput.length > AppManager.mainController.getEpgRepository().digitCount) {
            return false
        }
        // Cancelling the debounce first is needed. A successful tune clears channelInput, and the
        // timer would later call tuneToChannelNumber with the empty buffer, find no channel and
        // show the not-found message.
        if (channelInputSubscription != null) {
            channelInputSubscription!!.unsubscribe()
        }
        tuneToChannelNumber(channelInput)
        return true
    }

    override fun appendChannelDigit(digit: Int) {
        if (!FeatureFlags.showChannelNumbers) {
            return
        }
        val digitText = digit.toString()
        // The limit is checked on the length after appending. With digitCount 3 and buffer '123',
        // pressing 4 gives length 4, so the digit is dropped and only the toast is cancelled.
        val newLength = (channelInput + digitText).length
        if (newLength <= 0 || newLength > AppManager.mainController.getEpgRepository().digitCount) {
            if (channelToast == null) {
                return
            }
            channelToast!!.cancel()
            return
        }
        channelInput = StringBuffer().append(channelInput).append(digitText).toString()
        if (channelInputSubscription != null) {
            channelInputSubscription!!.unsubscribe()
        }
        // Subscribing again for every digit restarts the 2500 ms window. The callback runs on the
        // main thread and reads channelInput when it fires, not the emitted value.
        channelInputSubscription = channelInputSubject.debounce(2500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { tuneToChannelNumber(channelInput) }
        if (channelToast != null) {
            channelToast!!.cancel()
        }
        // The toast shows the whole buffer, for example '12' after pressing 1 and then 2.
        channelToast = ToastHelper.showToast((uiFragmentInterface as FragmentNavigator).activity, channelInput, ToastHelper.Duration.LONG)
        // The emission must come after the new subscription, because a PublishSubject does not
        // replay. An earlier emission would be missed and no tune would fire.
        channelInputSubject.onNext(channelInput)
    }

    /**
     * Search opens through showSearch rather than a pushed category, after popping to the first
     * fragment.
     */
    override fun openSearch() {
        EventHub.getInstance().log("a", "Opening search screen")
        (uiFragmentInterface as FragmentNavigator).popToFirstFragment(true)
        (uiFragmentInterface as FragmentNavigator).showSearch(null)
    }

    /**
     * In lite UX mode the guide key toggles: a LiveTvFragment already current is popped instead of
     * reopened. Otherwise the 'live' category is pushed over the first fragment with the UI
     * hidden.
     */
    override fun openProgramGuide() {
        val fragmentNavigator = uiFragmentInterface as FragmentNavigator
        val profileManager = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager()
        if (profileManager.isLiteUXMode && fragmentNavigator.currentFragment is LiveTvFragment) {
            EventHub.getInstance().log("a", "Hospitality Mode! Program guide is already open, dismiss it.")
            fragmentNavigator.doPop(true)
            return
        }
        EventHub.getInstance().log("a", "Opening program guide")
        fragmentNavigator.popToFirstAndHideUI()
        fragmentNavigator.pushUIFragment(TvBaseFragment.createForCategory("live"), true)
    }

    /**
     * For a live session, seeks to the live start position from MediaAlertHelper and plays. With
     * no session or non-live media, PlaybackHelper reloads content instead.
     */
    override fun openPlayer() {

        EventHub.getInstance().log("a", "Opening home screen")
        val mediaSessionWrapper = MediaSessionHolder.getInstance().session
        val session = mediaSessionWrapper?.session
        if (session == null || session.mediaType !== MEDIA_TYPE.LIVE) {
            PlaybackHelper(activity, uiFragmentInterface).reloadContent(true)
            return
        }
        // The !! cannot fail here, because a non-null session is only possible when
        // mediaSessionWrapper was non-null.
        val transportControls = mediaSessionWrapper!!.mediaController.getTransportControls()
        transportControls.seekTo(MediaAlertHelper.getLiveStartPosition(mediaSessionWrapper))
        transportControls.play()
    }

    /**
     * Works like openHome with a RECENTLY_WATCHED target. When the first fragment is not the main
     * menu it returns false and the flow action is dropped.
     */
    override fun openRecentlyWatched(): Boolean {
        val flowAction = FlowAction(FlowAction.ACTION.NAVIGATE.action, Collections.singletonList(FlowAction.TARGET.RECENTLY_WATCHED.target))
        (uiFragmentInterface as FragmentNavigator).popToFirstAndShowUI()
        val currentNavigationFragment = uiFragmentInterface.currentFragment
        if (currentNavigationFragment !is MainMenuFragment) {
            return false
        }
        currentNavigationFragment.setFlowAction(flowAction)
        return true
    }

    /**
     * Returns -1 as the "found" marker, or the missing-channel string resource when no channel was
     * found. tuneToChannelNumber compares the result against -1.
     */
    fun findChannelError(epgChannel: EpgChannel?): Int {
        if (epgChannel != null) return -1
        return R.string.channel_does_not_exist
    }

    /**
     * Starts playback of the given channel unless it must be skipped. A null channel does nothing.
     */
    fun tuneToChannel(epgChannel: EpgChannel?) {

        var canTuneToChannel: Boolean
        if (epgChannel == null) return

        val mediaClass = epgChannel.mediaClass
        var isLiveOtt = false
        // A channel counts as OTT when its non-empty mediaClass exactly matches an entry of the
        // client config's 'linear_ott_media_class' array.
        if (StringUtils.isNotEmpty(mediaClass)) {
            val jsonArray = (AppManager.appDependencies as ConnectComponentImpl).getClientConfig().getJsonArray("linear_ott_media_class")
            for (i2 in 0 until jsonArray.length()) {
                if (jsonArray.optString(i2) == mediaClass) {
                    isLiveOtt = true
                    break
                }
            }
        }
        // OTT channels and the channel that is already playing are not tuned again
        if (isLiveOtt) {
            canTuneToChannel = true
        } else {
            val currentSessionInfo = MediaSessionHolder.getInstance().getCurrentSessionInfo()
            val liveContent = currentSessionInfo?.liveContent
            // For non-OTT channels the flag is true only when the channel is already playing, so
            // entering the current number again starts nothing.
            canTuneToChannel = isCurrentChannel(liveContent, epgChannel)
        }
        if (!canTuneToChannel) {
            val fragmentNavigator = uiFragmentInterface as FragmentNavigator
            fragmentNavigator.popToFirstAndHideUI()
            val fromChannel = ContentDataFactory.fromChannel(epgChannel)
            val navigateToChannel = fragmentNavigator.currentFragment
            if (navigateToChannel != null) {
                navigateToChannel.channelChangeHelper?.currentChannel = null
            }
            val objPlaybackHelper = PlaybackHelper(activity, uiFragmentInterface)
            // Playback is built as a seekable PlaybackTimingState from the channel's ContentData
            // and passed to a new PlaybackHelper.
            val contentPlayback = PlaybackTimingState(fromChannel)
            contentPlayback.seekable = true
            objPlaybackHelper.play(contentPlayback)
        }
    }

    /**
     * True only when the live content is airing now and its channel id equals the given channel's
     * id, ignoring case. The id comes from channelData when present, otherwise from
     * programData.channel_id; if both are missing the result is false. For example, 'ABC1' against
     * a current 'abc1' gives true.
     */
    fun isCurrentChannel(liveContent: ContentData?, epgChannel: EpgChannel): Boolean {
        var canTuneToChannel: Boolean

        if (liveContent != null && liveContent.isAiringNow) {
            val channelData = liveContent.channelData
            val channelID = epgChannel.channelId
            var currentChannelID = channelData?.channelId
            if (channelData != null && currentChannelID != null) {
                canTuneToChannel = channelID.equals(currentChannelID, ignoreCase = true)
            } else {
                val programData = liveContent.programData
                if (programData != null) {
                    currentChannelID = programData.channel_id
                    if (currentChannelID != null) {
                        canTuneToChannel = channelID.equals(currentChannelID, ignoreCase = true)
                        return canTuneToChannel
                    }
                }
                canTuneToChannel = false
            }
        } else {
            canTuneToChannel = false
        }
        return canTuneToChannel
    }

    /**
     * Shows a resolved string resource as a toast and clears the typed buffer, so the next digit
     * starts a new number.
     */
    fun showMessage(text: Int) {
        ToastHelper.show(
            (uiFragmentInterface as FragmentNavigator).activity,
            (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig().getResolvedString(text)
        )
        channelInput = ""
    }

    fun tuneToChannelNumber(input: String) {
        var epgChannel: EpgChannel? = null
        // Empty input skips the lookup, which leaves epgChannel null and leads to the not-found
        // message.
        if (StringUtils.isNotEmpty(input)) {
            val epgProvider = AppManager.mainController.getEpgRepository()
            val channelNumber = input.toLong()
            // Holding the repository lock keeps the DMA refresh and the channel scan in one
            // critical section.
            synchronized(epgProvider.lock) {
                epgProvider.dmaManager.refresh()
                val mode = EpgDmaManager.EpgDmaMode.Default
                val channelAggregator = epgProvider.regionChannelsById
                // Region channels are preferred. The full channel map is used only when the region
                // map is empty.
                val epgChannels = if (channelAggregator.isEmpty()) epgProvider.channelsById else channelAggregator
                val values = epgChannels.values
                for (channel in values) {
                    var epgChannelFromValue = channel
                    val content = ContentDataFactory.fromChannel(epgChannelFromValue)
                    // The first channel in map order whose number equals the input and whose
                    // content passes isPurchasable is chosen.
                    if (!epgChannelFromValue.channelNumber.equals(channelNumber) || !ContentPurchaseChecker.isPurchasable(content)) {
                        continue
                    }
                    epgChannel = epgChannelFromValue
                    break
                }
            }
        }
        // On success the buffer is cleared before tuning. On failure the digit toast is cancelled
        // and the not-found message is shown, which also clears the buffer.
        val channelNotFoundMsg = findChannelError(epgChannel)
        if (-1 == channelNotFoundMsg) {
            channelInput = ""
            tuneToChannel(epgChannel)
        } else {
            if (channelToast != null) {
                channelToast!!.cancel()
            }
            showMessage(channelNotFoundMsg)
        }
    }

    companion object {
        /**
         * openHome's starting result marker. Only -1 counts as success there.
         */
        const val NONE = 0
    }
}
