/*
 * Runs the TV main menu: a leanback rows list with an ad carousel row, a main navigation row and a
 * recently watched row, hosted in a child MenuRowsFragment. onViewCreated builds the rows adapter
 * and its presenter selector and starts the ad load. loadRecentlyWatched feeds recent items to
 * MenuUpdateAction through an Rx subscription that onStart opens and onStop closes. Row selection,
 * flow actions and BACK presses all steer focus between these rows. keyLocked records whether the
 * carousel row holds focus with ads, and shapes how BACK and HOME are handled.
 */
package app.mainmenu

import com.adobe.mobile.Analytics
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.j_2
import androidx.appcompat.widget.v0_2
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import animation2.FadeController
import app.callback.CallbackDispatcher
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.MultiCallback
import com.symerex.client.connect.core.RecentsManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.menu.MainNavDisplayItem
import com.symerex.client.connect.core.ott.isContentAvailable
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.mobile.playback.FragmentUpdateObserver
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.deeplink.TVDeeplinkHandler
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRowPresenter
import com.symerex.client.connect.tv.hpt.ui.AdCarouselTransitionManager
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.connect.tv.hpt.util.AdsPresenter
import com.symerex.client.connect.tv.hpt.util.CTAButtonHandler
import com.symerex.client.connect.tv.playback.PlaybackController
import com.symerex.client.connect.tv.playback.PlaybackStateCallback
import com.symerex.client.connect.tv.playback.PlaybackUiInterface
import com.symerex.client.connect.tv.presenters.DraweeCardView
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.client.connect.core.featureflags.FeatureFlags
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.Objects
import app.ui.rows.ContentTypeMapper
import menu.TVMenuViewModel
import app.zaldafen.PlaybackLauncher
import app.tv.browse2.InlineRowPresenter
import app.tv.browse2.RecentlyWatchedPresenter
import app.recents.RecentsQuery
import rows.MenuRowsFragment
import rx.schedulers.Schedulers
import app.captions.MediaSessionHolder
import rx.Subscription
import tasks.RowSelectionTask
import com.symerex.client.connect.tv.playback.PlaybackFragment

/**
 * Casts uiFragmentInterface to FragmentNavigator and tvController to TvControllerFragment in many
 * methods, so each of those calls throws ClassCastException under a host of another type.
 */
open class MainMenuFragment : TvBaseFragment(), PlaybackUiInterface {

    /**
     * Created in onCreate and again in onViewCreated if null; most methods dereference it with !!,
     * so they must not run before onCreate.
     */
    @JvmField
    var rowsFragment: MenuRowsFragment? = null
    /**
     * Passed to CardFocusController in onCreate; that controller uses it for the recently watched
     * cards.
     */
    var rowsPresenter: RecentlyWatchedPresenter? = null
    @JvmField
    var rowsAdapter: ArrayObjectAdapter? = null
    @JvmField
    var recentRowsAdapter: ArrayObjectAdapter? = null
    @JvmField
    var adRow: ListRow? = null
    /** Set once the recently watched row is in the rows adapter, so menu updates don't add it again. */
    var recentRowAdded = false
    @JvmField
    var menuController: CardFocusController? = null
    /**
     * Replaced on every loadRecentlyWatched call and unsubscribed in onStop.
     */
    var recentWatchedSubscription: Subscription? = null
    /**
     * Holds the RecordingManager.recordingChanges subscription made in onViewCreated; released in
     * onDestroyView or before it is resubscribed.
     */
    var adsSubscription: Subscription? = null
    /**
     * Presenter for MainNavRow; handleMenuKey reads its first and selected tab ids.
     */
    var deeplinkPresenter: MainNavPresenter? = null
    /**
     * onStart compares it with the active profile and clears the rows when they differ.
     */
    var activeProfileId: String? = null
    var viewModel: TVMenuViewModel? = null
    /**
     * Created once in onActivityCreated and released in onDestroy, where its media callback is
     * unregistered.
     */
    var playbackController: PlaybackController? = null
    var notificationSubscription: Subscription? = null

    /**
     * Holds the carousel row and its expiry time; refreshAds reloads only once isStillValid fails.
     */
    var adDataModel: AdDataModel? = null
    /**
     * Presenter for AdCarouselRow; its transitionManager plays, stops and expands or collapses the
     * carousel.
     */
    var mainNavPresenter: AdCarouselRowPresenter? = null
    /**
     * onCreateView sets its color, and replaceAds sets the gradient drawable when there are no
     * ads.
     */
    var menuParentView: View? = null
    var tivoBrandingView: View? = null
    /**
     * Fades the branding view over 300 ms, with 0.8f passed as its third argument.
     */
    var tivoBrandingAnimator: FadeController? = null
    var adsPresenter: AdsPresenter? = null
    var eventHandler: AdEventLogger? = null

    /**
     * Time of the last accepted item click; clicks less than 1000 ms later are dropped.
     */
    var lastClickTime: Long = 0
    var hasFocusedMenu = false
    var menuHidden = false
    /**
     * -1 means no color is set: onCreateView skips it and replaceAds resets it to -1 when the ad
     * list is empty.
     */
    var menuBackgroundColor = -1
    /**
     * Cleared in onPause and when hidden; onResume skips the navigation focus when it is true and
     * the carousel or HPT is present.
     */
    var menuVisible = true
    @JvmField
    var globalLayoutListener: FocusOnLayoutListener? = null
    /**
     * Set true in onResume and when shown, false in onPause and when hidden.
     */
    var resumed = false
    /** Set while the ad row has focus with items; BACK then collapses the carousel. */
    var keyLocked = false
    var isMenuFragment = false

    /**
     * Reports menuHidden, which resetPlaybackState clears when the menu must show again.
     */
    override fun canHandleKeys(): Boolean {
        return menuHidden
    }

    /**
     * Consumes every BACK press: handleMenuKey gets the first chance, and if it declines the host
     * toggles the UI fragment. Any other key returns false.
     */
    override fun handleOtherKeyDown(keyEvent: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyEvent.keyCode) {
            if (handleMenuKey(keyEvent)) {
                return true
            }
            (uiFragmentInterface as FragmentNavigator).toggleUIFragment()
            return true
        }
        return false
    }

    /**
     * Not added returns false, hidden defers to the superclass, and BACK tries handleMenuKey
     * first. An unconsumed BACK falls through to the media key checks and then to the superclass.
     */
    override fun handleKeyUp(keyEvent: KeyEvent): Boolean {
        if (!isAdded) {
            return false
        } else if (isHidden) {
            return super.handleKeyUp(keyEvent)
        } else if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleMenuKey(keyEvent)) {
                return true
            }
        }
        when (keyEvent.keyCode) {
            // Pause shows the UI but is not consumed, so the superclass still sees it.
            KeyEvent.KEYCODE_MEDIA_PAUSE -> (uiFragmentInterface as FragmentNavigator).showUI()
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY -> {
                (uiFragmentInterface as FragmentNavigator).showUI()
                // Only a ContentData card in the recently watched row starts playback here; other
                // items fall through to the superclass after the UI is shown.
                if (rowsFragment!!.selectedRow == 2) {
                    val highlightedItem = rowsFragment!!.getRowViewHolder(2).selectedItem
                    if (highlightedItem is ContentData) {
                        PlaybackLauncher.playContent(highlightedItem, menuController!!.fragmentHost,
                                menuController!!.preferences, true)
                        return true
                    }
                }
            }
            KeyEvent.KEYCODE_MENU -> {
                (uiFragmentInterface as FragmentNavigator).showUI()
                return true
            }
        }
        return super.handleKeyUp(keyEvent)
    }

    /**
     * Ignores the login value and only rebinds the first row, so the carousel presenter redraws
     * for the new login state.
     */
    override fun onLoginStateChanged(loggedIn: Boolean?) {
        if (rowsAdapter != null && rowsAdapter!!.size() > 0) {
            rowsAdapter!!.notifyArrayItemRangeChanged(0, 1)
        }
    }

    /**
     * Runs the action at once only when visible and resumed; otherwise it stays pending until
     * onHiddenChanged(false) calls handleHomeFlowAction. onStop passes null, which drops any
     * pending action.
     */
    override fun setFlowAction(x: FlowAction?) {
        flowAction = x
        if (isVisible && isResumed) {
            handleHomeFlowAction()
            handleRecentlyWatchedFlowAction()
        }
    }

    /**
     * Called from onStart when the active profile changes, so rows from the old profile don't
     * remain.
     */
    fun clearRows() {
        if (recentRowsAdapter != null) {
            recentRowsAdapter!!.clear()
        }
        if (adRow != null) {
            adRow!!.headerItem = null
            rowsAdapter!!.remove(adRow)
            recentRowAdded = false
        }
        hasFocusedMenu = false
    }

    /**
     * Consumes the action only for HOME or MENU targets, leaving other targets for
     * handleRecentlyWatchedFlowAction, which setFlowAction calls next.
     */
    fun handleHomeFlowAction() {
        if (flowAction != null) {
            val flowDestination = flowAction!!.firstSegment
            if (flowDestination == FlowAction.TARGET.HOME.target || flowDestination == FlowAction.TARGET.MENU.target) {
                // keyLocked means the carousel row holds ads and focus, the only case where the
                // carousel can be expanded.
                if (keyLocked) {
                    val transitionManager = mainNavPresenter!!.transitionManager
                    val expansionController = transitionManager.expansionController
                    // Collapse the ad carousel if it is expanded.
                    if (expansionController != null && expansionController.isExpandedOrExpanding2) {
                        transitionManager.stopPlayback()
                        expansionController.collapse()
                    }
                }
                focusOnMenu()
                flowAction = null
            }
        }
    }

    /**
     * The action is consumed even when the recent list is empty, so it is not retried after items
     * arrive later.
     */
    fun handleRecentlyWatchedFlowAction() {
        if (flowAction != null) {
            val flowDestination = flowAction!!.firstSegment
            if (flowDestination == FlowAction.TARGET.RECENTLY_WATCHED.target) {
                if (recentRowsAdapter!!.size() > 0) {
                    rowsFragment!!.setRowsEnabled(true)
                    menuController!!.scheduleFocus(rowsAdapter, rowsFragment, true)
                    // Row 2 is enabled and selected only after scheduleFocus, so the pending card
                    // focus lands on that row.
                    rowsFragment!!.selectRow(2, true)
                    (tvController as TvControllerFragment).reportScreenName("Recently Watched")
                    mainHandler.post(v0_2(this, 17))
                }
                flowAction = null
            }
        }
    }

    /**
     * Moves focus to the navigation row: rows are disabled, the recent grid is reset to its first
     * card so a return starts at the beginning, and pending card focus is cleared so it can't pull
     * focus back.
     */
    fun focusOnMenu() {
        rowsFragment!!.setRowsEnabled(false)
        val recentWatchedHolder = rowsFragment!!.getRowViewHolder(2) as InlineRowPresenter.InlineViewHolder?
        if (recentWatchedHolder != null) {
            recentWatchedHolder.gridView.setSelectedPosition(0)
        }
        rowsFragment!!.selectRow(1, false)
        menuController!!.clearPendingFocus()
    }

    /**
     * Checks in order: an expanded carousel on row 0 returns to the menu; with tab navigation, row
     * 0 focuses the first tab and row 1 goes back to the first tab or exits the app; otherwise
     * paused, non blacked-out playback shows its controls. Returning false lets the caller run its
     * own BACK handling.
     */
    fun handleMenuKey(event: KeyEvent): Boolean {
        val row = rowsFragment!!.selectedRow
        if (row == 0) {
            val expansionController = mainNavPresenter!!.transitionManager.expansionController
            if (expansionController != null && expansionController.isExpandedOrExpanding2) {
                focusOnMenu()
                return true
            }
        }
        // With tab navigation on, rows 0 and 1 always consume the key, while row 2 goes on to the
        // playback check.
        if (FeatureFlags.tabNavigation) {
            val selectedRow = rowsFragment!!.selectedRow
            if (selectedRow == 0) {
                val viewHolder = deeplinkPresenter!!.currentViewHolder
                if (viewHolder != null) {
                    val view = viewHolder.tabLayout.findViewById<View>(deeplinkPresenter!!.firstTabId)
                    if (view != null) {
                        view.requestFocus()
                    }
                }
                return true
            }
            if (selectedRow == 1) {
                val tabToSelect = deeplinkPresenter!!.firstTabId
                // BACK on the first tab exits the app; on any other tab it returns to the first
                // tab.
                if (tabToSelect == deeplinkPresenter!!.selectedTabId) {
                    AppLifecycle.exitApp(AppManager.lifecycle)
                } else {
                    deeplinkPresenter!!.selectedTabId = tabToSelect
                    val viewHolder = deeplinkPresenter!!.currentViewHolder
                    if (viewHolder != null) {
                        val view = viewHolder.tabLayout.findViewById<View>(tabToSelect)
                        if (view != null) {
                            view.requestFocus()
                        }
                    }
                }
                return true
            }
        }
        val session = MediaSessionHolder.getInstance().session
        // Only a paused session that is not blacked out brings up the playback controls.
        if (TvBaseFragment.isPaused() && session != null && !session.isBlackedOut()) {
            (uiFragmentInterface as FragmentNavigator).showUI()
            pushPlaybackControls(event)
            return true
        }
        return false
    }

    /**
     * Loads the recently watched list.
     *
     * Accounts for LiteUX mode, super aggregation support and the bte2 lineup.
     */
    fun loadRecentlyWatched() {
        val serviceProvider = AppManager.component as ConnectComponentImpl
        if (serviceProvider.profileManager.isLiteUXMode) {
            return
        }
        // Drops any load still running so two result lists can't race onto the row.
        if (recentWatchedSubscription != null && !recentWatchedSubscription!!.isUnsubscribed) {
            recentWatchedSubscription!!.unsubscribe()
            recentWatchedSubscription = null
        }
        val source = ContentDataSourceFactory.createSource(ContentDataSource.Type.RECENTLY_WATCHED)
        val refIdsList: ArrayList<String>
        // vod is requested only when VOD can play at the current location.
        refIdsList = if (PlaybackEligibility.isVodPlayableAtCurrentLocation()) {
            ArrayList(
                    Arrays.asList("channel", "vod", "recording", "program"))
        } else {
            ArrayList(
                    Arrays.asList("channel", "recording", "program"))
        }
        var lineupValue = ""
        // Without super aggregation the lineup stays empty, so series is never added.
        if (isSuperAggregationSupported()) {
            lineupValue = serviceProvider.clientConfig.getConfig("lineup") as String? ?: ""
        }
        if (lineupValue.contains("bte2")) {
            refIdsList.add("series")
        }
        // The set removes duplicates, so the refIds order follows hash order. Example: with VOD
        // playable and a bte2 lineup, refIds holds channel, vod, recording, program and series in
        // that set's order.
        val refIdsSet: HashSet<String> = HashSet()
        val mediaDataRecentsQuery = RecentsQuery()
        refIdsSet.addAll(refIdsList)
        mediaDataRecentsQuery.type = false.toString()
        mediaDataRecentsQuery.refIds = ArrayList(refIdsSet)
        // Items are loaded on the io scheduler; take(15) then toList yields one list of at most 15
        // items once the source ends or the fifteenth item arrives, delivered on the main thread
        // to MenuUpdateAction or to RowUpdateErrorAction on error.
        recentWatchedSubscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(source.load(mediaDataRecentsQuery), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .take(15)
            .toList()
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(MenuUpdateAction(this, 0), RowUpdateErrorAction(this, 0) as rx.functions.Action1<Throwable>)
    }

    /**
     * Dropped clicks don't move lastClickTime. Example: a click at 5000 ms is accepted, one at
     * 5800 ms is dropped (800 < 1000), and one at 6000 ms is accepted.
     */
    val itemClickListener: OnItemViewClickedListener = object : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: androidx.leanback.widget.Row?) {
            if (TimeUtils.currentTimeMillis() - lastClickTime < 1000) {
                return
            }
            lastClickTime = TimeUtils.currentTimeMillis()
            if (item is ContentData) {
                // Available OTT content goes to the OTT deeplink handler and never to local
                // playback, even when no media is found.
                if (isContentAvailable(item)) {
                    val media = RecentsManager.getMediaForRecent(item)
                    if (StringUtils.hasAnyNonNull(media)) {
                        (AppManager.component as ConnectComponentImpl)
                            .ottDeeplinkHandler.launchOtt(requireActivity(), item, media!!)
                    }
                    return
                }
            }
            // Clears the current channel on the active fragment's channel change helper before
            // local playback starts.
            val frag = (uiFragmentInterface as FragmentNavigator).currentFragment
            if (frag != null && frag.channelChangeHelper != null) {
                frag.channelChangeHelper.currentChannel = null
            }
            if (item is ContentData) {
                PlaybackLauncher.playContent(item, menuController!!.fragmentHost,
                        menuController!!.preferences, true)
            }
        }
    }
    /**
     * Clears pending focus on every selection. For inline rows it focuses the card, and for
     * channel cards it stores the holder and channel and reposts focusRunnable. Example: three
     * channels selected 200 ms apart run the runnable once, 500 ms after the third.
     */
    val itemSelectedListener: OnItemViewSelectedListener = object : OnItemViewSelectedListener {
        override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: androidx.leanback.widget.Row?) {
            val controller = menuController!!
            controller.clearPendingFocus()
            if (rowViewHolder is InlineRowPresenter.InlineViewHolder) {
                if (itemViewHolder != null) {
                    // The cast throws if an inline row binds a card view of another type.
                    val iv = (itemViewHolder.view as DraweeCardView)
                    iv.requestFocus()
                }
                val value = item as ContentData?
                if (null != value && value.dataType == ContentData.Type.CHANNEL) {
                    // Highlight the channel card after a short delay.
                    val channel = value.channelData
                    controller.focusedViewHolder = itemViewHolder
                    controller.selectedEntry = channel
                    val handler = controller.handler
                    val highlightRunnable = controller.focusRunnable
                    handler.removeCallbacks(highlightRunnable)
                    handler.postDelayed(highlightRunnable, 500L)
                }
            }
        }
    }

    /**
     * Shows the menu again only while this fragment is current, no fast channel change observer
     * exists and the loading fragment is hidden.
     */
    fun resetPlaybackState() {
        val fragment = uiFragmentInterface as FragmentNavigator
        val currentFragment = fragment.currentFragment
        if (currentFragment === this) {
            val playbackObserver = if (currentFragment.channelChangeHelper == null) null else currentFragment
                .channelChangeHelper.fastChangeObserver
            if (null == playbackObserver && fragment.loadingFragment.isHidden) {
                menuHidden = false
                (uiFragmentInterface as FragmentNavigator).showUI()
            }
        }
    }

    /**
     * Builds the playback controller once: pending work is cancelled and any callback on the
     * previous media controller is unregistered before the holder's controller is attached and a
     * new PlaybackStateCallback is registered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (playbackController == null) {
            val controller = PlaybackController(this)
            playbackController = controller
            controller.cancelPendingSubscription()
            val oldCallback = controller.playbackStateCallback
            if (oldCallback != null) {
                val oldMediaController = controller.mediaController
                if (oldMediaController != null) {
                    oldMediaController.unregisterCallback(oldCallback)
                }
            }
            controller.mediaController = MediaSessionHolder.getInstance().mediaController
            val callback = PlaybackStateCallback(controller)
            controller.playbackStateCallback = callback
            val mediaController = controller.mediaController
            if (mediaController != null) {
                mediaController.registerCallback(callback, null)
            }
        }
    }

    /**
     * Hiding stops carousel work and playback, clears pending focus and pending playback, and
     * disposes the ad event observer. Showing restores keyLocked, refreshes ads, handles a pending
     * HOME action, reloads recents and schedules navigation focus. Both paths reset
     * adsIterationCount.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            keyLocked = false
            if (null != mainNavPresenter) {
                val transitionManager = mainNavPresenter!!.transitionManager
                AdCarouselTransitionManager.log("Main Nav is hidden")
                transitionManager.cancelScheduledTasks()
                transitionManager.stopPlayback()
            }
            menuVisible = false
            menuController!!.clearPendingFocus()
            Analytics.trackState("Media Player", null)
            if (null != MediaSessionHolder.getInstance().session) {
                MediaSessionHolder.getInstance().session?.pendingPlayback = false
            }
            resumed = false
            if (null != eventHandler!!.executor.observer && !eventHandler!!.executor.observer.isDisposed()) {
                eventHandler!!.executor.observer?.let { DisposableHelper.dispose(it) }
            }
        } else {
            if (tvController != null) {
                (tvController as TvControllerFragment).reportScreenName("Main Menu")
            }
            EventHub.getInstance().hptInfo.resetScreenEnterTime()
            // keyLocked is restored only when the carousel row is selected and holds ads.
            val hasAdsShown = rowsFragment!!.selectedRow == 0
            val row = if (hasAdsShown) adDataModel!!.carouselRow else null
            val hasFocus = row != null && StringUtils.isNotEmpty(row.ads)
            keyLocked = hasFocus
            refreshAds()
            handleHomeFlowAction()
            loadRecentlyWatched()
            log("focusOnMenu()")
            // Focus lands on the navigation row after the next layout, once the rows are measured.
            scheduleLayoutFocus(1)
            (tvController as TvControllerFragment).reportScreenName("Main Navigation")
            if (mainNavPresenter != null) {
                // Tells the carousel presenter whether its row holds focus, so it can resume or
                // hold carousel activity.
                mainNavPresenter!!.onFocusChanged(rowsFragment!!.selectedRow == 0)
            }
            resumed = true
        }
        EventHub.getInstance().hptSuccessInfo.adsIterationCount = 0
    }

    /**
     * No-op while rowsFragment or its grid is missing; replaces any earlier listener so only the
     * latest position is applied on the next global layout.
     */
    fun scheduleLayoutFocus(position: Int) {
        if (rowsFragment != null && rowsFragment!!.gridView != null) {
            val grid = rowsFragment!!.gridView
            val observer = grid.viewTreeObserver
            if (globalLayoutListener != null) {
                observer.removeOnGlobalLayoutListener(globalLayoutListener)
            }
            globalLayoutListener = FocusOnLayoutListener(this, grid, position, observer)
            observer.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    override fun onStart() {
        super.onStart()
        val currentProfileId = (AppManager.component as ConnectComponentImpl).profileManager.activeProfileId
        if (activeProfileId != currentProfileId) { // If we're in a new profile, clear out the old profile data.
            clearRows()
            activeProfileId = currentProfileId
        }
        loadRecentlyWatched()
        // Restores the adapter that onStop detached, but only when none is set.
        if (rowsFragment != null && rowsAdapter != null && rowsFragment!!.adapter == null) {
            rowsFragment!!.setAdapter(rowsAdapter)
        }
    }

    /**
     * Drops the pending flow action and recent load, detaches the adapters and the layout
     * listener, then cancels carousel tasks; mainNavPresenter is non-null here because onCreate
     * set it.
     */
    override fun onStop() {
        super.onStop()
        setFlowAction(null)
        if (recentWatchedSubscription != null && !recentWatchedSubscription!!.isUnsubscribed) {
            recentWatchedSubscription!!.unsubscribe()
            recentWatchedSubscription = null
        }
        if (rowsFragment != null) {
            rowsFragment!!.setAdapter(null)
            if (rowsFragment!!.verticalGridView != null) {
                rowsFragment!!.verticalGridView.adapter = null
                if (globalLayoutListener != null) {
                    rowsFragment!!.verticalGridView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
                }
            }
        }
        mainNavPresenter!!.transitionManager.cancelScheduledTasks()
    }

    /**
     * Builds the presenters and controllers from uiFragmentInterface and tvController, so both
     * must be set before onCreate. One AdEventLogger is shared by the carousel presenter, its CTA
     * handler and adDataModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log("OnCreate")
        EventHub.getInstance().hptInfo.resetScreenEnterTime()
        isMenuFragment = true
        rowsFragment = MenuRowsFragment()
        eventHandler = AdEventLogger(j_2())
        mainNavPresenter = AdCarouselRowPresenter(AdCarouselListener(this),
            CTAButtonHandler(uiFragmentInterface, tvController, eventHandler!!),
            eventHandler!!,
            AdCarouselCallback(this))
        rowsPresenter = RecentlyWatchedPresenter(
            TVRecordingEntryPoint(
                tvController,
                uiFragmentInterface))
        menuController = CardFocusController(rowsPresenter, uiFragmentInterface, tvController)
        val config = (AppManager.component as ConnectComponentImpl).clientConfig
        deeplinkPresenter = MainNavPresenter(
            uiFragmentInterface,
            (AppManager.component as ConnectComponentImpl).appDependencies.notificationHelperProvider.get(),
            TVDeeplinkHandler(
                requireActivity(),
                uiFragmentInterface,
                tvController,
                (AppManager.component as ConnectComponentImpl).loginController,
                config
            ),
            (AppManager.component as ConnectComponentImpl).networkConfig.getResolvedString(R.string.scheme)
        )
        // Scoped to this fragment; onViewCreated observes its menuItems.
        viewModel = ViewModelProvider(this).get(TVMenuViewModel::class.java)
        adDataModel = AdDataModel(eventHandler)
        activeProfileId = (AppManager.component as ConnectComponentImpl).profileManager.activeProfileId
        adsPresenter = AdsPresenter(adDataModel!!, RowCallbackThree(this))
    }

    /**
     * A color stored before the view existed is applied here, so it survives view recreation; -1
     * leaves the layout background unchanged.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        log("onCreateView()")
        val view = inflater.inflate(R.layout.tv_main_menu_fragment, container, false)
        val parentView = view.findViewById<View>(R.id.tv_menu_parent_container)!!
        menuParentView = parentView
        val backgroundColor = menuBackgroundColor
        if (backgroundColor != -1) {
            parentView.setBackgroundColor(backgroundColor)
        }
        return view
    }

    /**
     * Detaches row listeners and releases the media callback before super.onDestroy, so no
     * callback reaches a destroyed fragment.
     */
    override fun onDestroy() {
        rowSelectedListener = null
        rowsFragment!!.selectionListener = null
        val gridView = rowsFragment!!.gridView
        if (gridView != null) {
            gridView.setOnChildViewHolderSelectedListener(null)
        }
        playbackController?.let {
            it.cancelPendingSubscription()
            val callback = it.playbackStateCallback
            if (callback != null) {
                val mediaController = it.mediaController
                if (mediaController != null) {
                    mediaController.unregisterCallback(callback)
                }
            }
            playbackController = null
        }
        mainNavPresenter!!.listener = null
        super.onDestroy()
    }

    /**
     * Releases the subscriptions opened in onViewCreated and the ad event observer, so none of
     * them touches the old view.
     */
    override fun onDestroyView() {
        log("onDestroyView()")
        keyLocked = false
        if (adsSubscription != null) {
            adsSubscription?.run { unsubscribe() }
            adsSubscription = null
        }
        if (notificationSubscription != null) {
            notificationSubscription?.run { unsubscribe() }
            notificationSubscription = null
        }
        if (null != MediaSessionHolder.getInstance().session) {
            MediaSessionHolder.getInstance().session?.pendingPlayback = false
        }
        EventHub.getInstance().hptSuccessInfo.adsIterationCount = 0
        if (null != eventHandler!!.executor.observer && !eventHandler!!.executor.observer.isDisposed()) {
            eventHandler!!.executor.observer?.let { DisposableHelper.dispose(it) }
        }
        super.onDestroyView()
    }

    override fun getScreenName(): String {
        return ""
    }

    /**
     * Marks the menu as neither visible nor resumed until onResume or a show event.
     */
    override fun onPause() {
        super.onPause()
        menuVisible = false
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        log("onResume()")
        resumed = true
        if (tvController != null && isVisible) {
            (tvController as TvControllerFragment).reportScreenName("Main Menu")
        }
        EventHub.getInstance().hptInfo.resetScreenEnterTime()
        refreshAds()
        // UI notifications are enabled only when voice announcements are off and HPT is disabled;
        // otherwise any pending request is cancelled.
        if (uiFragmentInterface != null) {
            if (!AppManager.mainController.voiceOver.isAnnounceEnabled && !ClientUtils.isHptEnabled) {
                (uiFragmentInterface as FragmentNavigator).notifyEnabled = true
                (uiFragmentInterface as FragmentNavigator).notifyUiShown()
            } else {
                (uiFragmentInterface as FragmentNavigator).notifyEnabled = false
                (uiFragmentInterface as FragmentNavigator).cancelPendingRequest()
            }
        }
        EventHub.getInstance().hptSuccessInfo.adsIterationCount = 0
        // False only with HPT enabled, an activity present, keyLocked or an intent set, and a
        // last-channel intent. Example: HPT on and launched from a last-channel intent gives
        // false, so no navigation focus is scheduled.
        val intentBeforeHpt = if (ClientUtils.isHptEnabled && activity != null && (keyLocked || activity!!.intent != null)) {
            !ClientUtils.isLastChannelIntent(activity!!.intent)
        } else {
            true
        }
        // Navigation focus is skipped while menuVisible is true and either the first row is the
        // carousel or HPT is enabled.
        if (intentBeforeHpt && !(menuVisible
                        && ((rowsAdapter!!.size() > 0 && rowsAdapter!!.get(0) is AdCarouselRow) || ClientUtils.isHptEnabled))) {
            log("focusOnMenu()")
            scheduleLayoutFocus(1)
            (tvController as TvControllerFragment).reportScreenName("Main Navigation")
        }
    }

    /**
     * Valid ads stay in place; expired ones are blanked at once (which also sets the gradient
     * background) and a scheduled refresh reports to MultiCallback.
     */
    fun refreshAds() {
        if (adDataModel!!.isStillValid(adDataModel!!.expiryTime)) {
            log("Showing Previous Ads as they are still valid")
            return
        }
        EventHub.getInstance().info("d", "Ad expired. Refreshing..")
        replaceAds(AdCarouselRow(ArrayList<AdItem>()), false)
        val refreshCallback = MultiCallback(this, 9)
        adDataModel!!.refresh(refreshCallback, AdDataModel.ADRefreshType.SCHEDULED_AD_REFRESH)
    }

    /** Shows the TV playback screen with its controls over the menu, for the [event] (BACK) that asked for it. */
    fun pushPlaybackControls(event: KeyEvent) {
        log("pushPlaybackControls(${event.keyCode})")
        uiFragmentInterface.pushUIFragment(PlaybackFragment(), true)
    }

    fun log(message: String) {
        EventHub.getInstance().debug("MenuFragment", message)
    }

    /**
     * Needs an item at index 0, which onViewCreated adds. The carousel position is reset to -1
     * before the new row is bound, so no stale index carries over.
     */
    fun replaceAds(adCarouselRow: AdCarouselRow, shouldScheduleFocus: Boolean) {
        EventHub.getInstance().info("d", "Replacing Ads on UI")
        mainNavPresenter!!.currentPosition = -1
        val adListRows = rowsAdapter!!
        adListRows.replace(0, adCarouselRow)
        adListRows.notifyArrayItemRangeChanged(0, 1)
        rowsAdapter!!.notifyArrayItemRangeChanged(0, 1)
        if (shouldScheduleFocus) {
            focusOnMenu()
        }
        // With no ads the stored color is cleared and the gradient drawable is shown instead.
        if (adCarouselRow.ads.isEmpty()) {
            menuBackgroundColor = -1
            val background = ClientUtils.getDrawableCompat(
                    requireContext(),
                    R.drawable.background_menu_gradient)
            menuParentView!!.background = background
        }
    }

    // Row 0 holds the ad carousel, row 1 the main navigation and row 2 the recently watched list.
    var rowSelectedListener: OnChildViewHolderSelectedListener? = object : OnChildViewHolderSelectedListener() {
        // On each selection, updates the carousel focus and keyLocked, moves row enabling and
        // focus when the selected row changes, shows branding except on the recent row, and posts
        // a RowSelectionTask.
        override fun onChildViewHolderSelected(parent: RecyclerView?, vh: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
            val fragment = this@MainMenuFragment
            fragment.log("OnChildViewHolderSelected: pos: $position subpos: $subposition")
            fragment.mainNavPresenter!!.onFocusChanged(fragment.isVisible && position == 0)
            val row = if (!fragment.isVisible || position != 0) null else fragment.adDataModel!!.carouselRow
            val hasAdFocus = row != null && StringUtils.isNotEmpty(row.ads)
            fragment.keyLocked = hasAdFocus
            // Focus and screen reporting change only when the fragment's selected row differs from
            // the new position.
            if (fragment.rowsFragment!!.selectedRow != position) {
                if (position == 1) {
                    fragment.rowsFragment!!.setRowsEnabled(false)
                    fragment.menuController!!.scheduleFocus(
                            fragment.rowsAdapter,
                            fragment.rowsFragment,
                            false)
                    // Reports the navigation screen only when it isn't already the reported
                    // screen, so repeated selections don't report it twice.
                    if (!EventHub.getInstance().screenViewInfo.ScreenName.equals("Main Navigation")) {
                        (fragment.tvController as TvControllerFragment).reportScreenName("Main Navigation")
                    }
                } else if (position == 2) {
                    fragment.rowsFragment!!.setRowsEnabled(true)
                    fragment.menuController!!.scheduleFocus(
                            fragment.rowsAdapter,
                            fragment.rowsFragment,
                            true)
                    (fragment.tvController as TvControllerFragment).reportScreenName("Recently Watched")
                }
            }
            fragment.updateTivoBranding(position != 2)
            fragment.mainHandler.post(RowSelectionTask(fragment, position, 1))
        }
    }

    /**
     * Sets the visibility for the Tivo branding stamp.
     * @param visible Whether the branding stamp will be visible.
     */
    fun updateTivoBranding(visible: Boolean) {
        // Hides the branding entirely off TV or when show_tivo_branding is false; otherwise shows
        // it and fades to the requested state. Example: on TV with the flag set, selecting row 2
        // passes false and the stamp fades out.
        if (!AppManager.isTv()
                || !(AppManager.component as ConnectComponentImpl).clientConfig.getBoolean("show_tivo_branding")) {
            tivoBrandingView!!.visibility = View.GONE
            return
        }
        tivoBrandingView!!.visibility = View.VISIBLE
        tivoBrandingAnimator!!.animateTo(null, visible)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        log("onViewCreated()")
        // On Fire TV, shows a hint made of start text, an inline back-button icon aligned to the
        // baseline and end text, with its own content description.
        if (DeviceType.FIRE_TV === AppManager.getDeviceType()) {
            val networkInfo = (AppManager.component as ConnectComponentImpl).networkConfig
            val fireTvBackText = view.findViewById<View>(
                    R.id.dismiss_menu_hint) as TextView
            val backImage = ImageSpan(
                    context!!,
                    R.drawable.icon_back_firetv,
                    DynamicDrawableSpan.ALIGN_BASELINE)
            val spannableString = SpannableStringBuilder()
                .append(networkInfo.getResolvedString(R.string.exit_app_msg_start))
                .append(" ", backImage, 0)
                .append(" ")
                .append(networkInfo.getResolvedString(R.string.exit_app_msg_end))
            fireTvBackText.text = spannableString
            fireTvBackText.contentDescription = networkInfo
                .getResolvedString(R.string.accessibility_txt_exit_info)
            fireTvBackText.visibility = View.VISIBLE
        }
        val fragmentManager = childFragmentManager
        // The child rows fragment and its adapter are built only when no fragment with this tag
        // exists yet.
        if (fragmentManager.findFragmentByTag("NavMenuFragment") == null) {
            log("Creating new child Leanback Rows Fragment.")
            if (rowsFragment == null) {
                rowsFragment = MenuRowsFragment()
            }
            // Menu item changes reach the rows through FragmentUpdateObserver while this
            // fragment's lifecycle is active.
            viewModel!!.menuItems.observe(this, FragmentUpdateObserver(this, 3))
            rowsFragment!!.setRowsEnabled(false)
            val rowsCategoryPresenter = ClassPresenterSelector()
            // Routes each row class to its presenter: carousel, main navigation, and ListRow for
            // the inline recent row.
            rowsCategoryPresenter.addClassPresenter(AdCarouselRow::class.java, mainNavPresenter)
            rowsCategoryPresenter.addClassPresenter(MainNavRow::class.java, deeplinkPresenter)
            rowsCategoryPresenter.addClassPresenter(ListRow::class.java, InlineRowPresenter(0))
            checkNotNull(rowsCategoryPresenter)
            rowsAdapter = ArrayObjectAdapter(rowsCategoryPresenter)
            rowsFragment!!.setAdapter(rowsAdapter)
            // An empty carousel row holds index 0 before ads arrive, so the navigation and recent
            // rows keep indexes 1 and 2.
            rowsAdapter!!.add(0, AdCarouselRow(ArrayList<AdItem>()))
            // Ad data is fetched only when ads and HPT are both enabled, with the result going to
            // CallbackDispatcher.
            if (AdDataModel.isAdsEnabled() && ClientUtils.isHptEnabled) {
                EventHub.getInstance().info("d", "Fetching Ad Data")
                adDataModel!!.load(CallbackDispatcher(this, 12))
            }
            rowsAdapter!!.add(1, MainNavRow(ArrayList<MainNavDisplayItem>()))
            rowsFragment!!.setOnItemViewClickedListener(itemClickListener)
            rowsFragment!!.setOnItemViewSelectedListener(itemSelectedListener)
            // The same selection listener goes on the rows fragment and its grid, and onDestroy
            // clears both.
            rowsFragment!!.selectionListener = rowSelectedListener
            val gridView = rowsFragment!!.gridView
            if (gridView != null) {
                gridView.setOnChildViewHolderSelectedListener(rowSelectedListener)
            }
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.nav_menu_fragment_container, rowsFragment!!,
                    "NavMenuFragment")
            // commitNow attaches the child fragment before the branding and subscriptions below
            // are set up.
            transaction.commitNow()
        }
        tivoBrandingView = requireView().findViewById(R.id.tv_tivo_powered)
        tivoBrandingAnimator = FadeController(
                tivoBrandingView!!, 300L, 0.8f)
        updateTivoBranding(true)
        // Any earlier subscription is released first so recording changes never reach two
        // handlers.
        if (adsSubscription != null) {
            adsSubscription?.run { unsubscribe() }
            adsSubscription = null
        }
        adsSubscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(RecordingManager.recordingChanges, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(MenuUpdateAction(this, 1))
        if (notificationSubscription != null) {
            notificationSubscription?.run { unsubscribe() }
            notificationSubscription = null
        }
        // Notification state is read on the io scheduler and handled on the main thread by
        // RowUpdateErrorAction; the previous subscription is released before this one starts.
        notificationSubscription = (AppManager.component as ConnectComponentImpl)
            .appDependencies.notificationHelperProvider.get().notificationStateObservable
            .subscribeOn(Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(RowUpdateErrorAction(this, 1))
    }
}
