/*
 * Hosts one of two child guide views in its container: the EpgFragment grid or the LiveFragment
 * thumbnail grid, chosen by the boolean preference "pref_epg_mode_enabled" (default true, meaning
 * the grid). onViewCreated resets the lineup tab state and then calls switchMode, which builds a
 * new child and replaces the container contents. The options-menu toggle flips the preference,
 * updates the icon and reloads. After each switchMode call only one of epgFragment and
 * thumbnailFragment is non-null, so refreshContent and onNavigateTo reach only the visible child.
 * Selecting a program in the grid either starts live playback or opens the program's details, then
 * records referrer info in EventHub.
 */
package com.symerex.client.connect.mobile.epg

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.fortcollins.tv.platform.R
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.ActivityEventHandler
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.epg.ProgramEntry
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ui.TextViewEx
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.epg.filter.EPGFilterActivity
import com.symerex.client.connect.mobile.playback.MobileZaldaFen
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import app.epg.browse.FilterSelectListener
import epg.filter.FilterListDialog

/**
 * Fragment hosting either the EPG guide view ([EpgFragment])
 * or the thumbnail guide view ([LiveFragment]).
 */
class LiveContainerFragment : BaseTabFragment() {
    /**
     * Cached so onCreateView returns the same view each time it is called again for this instance.
     */
    private var rootView: View? = null
    private var epgFragment: EpgFragment? = null
    private var thumbnailFragment: LiveFragment? = null
    private var tabLayout: TabLayout? = null
    /**
     * Assigned in onCreate; the tab listener and resetTabLayout read it later, so they must not
     * run before onCreate.
     */
    private lateinit var epgDmaManager: EpgDmaManager

    private inner class TabChangeListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {}
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Tabs are matched by their text against resolved strings, and the mode changes only
            // if it differs, so reselecting the current lineup does not trigger a reload.
            if (epgDmaManager.dmaMode != EpgDmaManager.EpgDmaMode.LocalLineUp
                && tab?.text == repository.getResolvedString(R.string.local_lineup_tab)
            ) {
                epgDmaManager.dmaMode = EpgDmaManager.EpgDmaMode.LocalLineUp
                refreshContent()
            } else if (epgDmaManager.dmaMode != EpgDmaManager.EpgDmaMode.HomeLineUp
                && tab?.text == repository.getResolvedString(R.string.home_lineup_tab)
            ) {
                epgDmaManager.dmaMode = EpgDmaManager.EpgDmaMode.HomeLineUp
                refreshContent()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
    }

    /**
     * One instance is kept so that removeOnTabSelectedListener gets the same object that was
     * registered.
     */
    private val tabSelectedListener = TabChangeListener()

    override fun getPageName(): String? {
        return screenName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires appDependencies to be a ConnectComponentImpl; any other type throws
        // ClassCastException here.
        epgDmaManager =
            (AppManager.appDependencies as ConnectComponentImpl).epgDmaManager
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items from earlier inflations or other pages from piling up in the
        // shared menu.
        menu.clear()
        inflater.inflate(R.menu.menu_live_tab, menu)
        val item = menu.findItem(R.id.action_epg_view_toggle)!!
        // Uses the same preference-to-icon mapping as onOptionsItemSelected, so the icon stays
        // consistent after the menu is recreated.
        if (preferences.prefs.getBoolean("pref_epg_mode_enabled", true)) {
            item.setIcon(R.drawable.btn_toggle_landscape_view)
        } else {
            item.setIcon(R.drawable.btn_toggle_epg)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        if (rootView != null) {
            return rootView
        }
        val view = inflater.inflate(R.layout.live_fragment_container_layout, container, false)
        rootView = view
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.guide_tab_layout)
        // Runs before switchMode so the DMA mode is already Default when the new child starts
        // loading.
        resetTabLayout()
        val viewMode = preferences.prefs.getBoolean(
            "pref_epg_mode_enabled", true
        )
        switchMode(viewMode)
        // The filter list dialog lists the configured live filters; the chosen one opens the filter screen.
        view.findViewById<TextViewEx>(R.id.button_filter)!!.setOnClickListener { v: View? ->
            FilterListDialog(activity, FilterSelectListener(this)).show()
        }
    }

    /**
     * Only URLs containing the REFRESH_UI action are handled: the menu is rebuilt, the grid
     * scrolls to its start, and the thumbnail view gets the URL.
     */
    override fun onNavigateTo(url: String) {
        if (url.contains("com.symerex.mobiconnect.REFRESH_UI")) {
            activity?.invalidateOptionsMenu()
            epgFragment?.scrollToStart()
            thumbnailFragment?.onNavigateTo(url)
        }
    }

    override fun onDestroy() {
        tabLayout?.let { t ->
            t.removeOnTabSelectedListener(tabSelectedListener)
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_epg_view_toggle) {
            // The stored value is negated. For example, a stored true (grid) gives false, which
            // selects the thumbnail view, sets the EPG icon and saves false.
            val viewModeIsGuide = !preferences.prefs.getBoolean(
                "pref_epg_mode_enabled", true
            )
            if (viewModeIsGuide) {
                item.setIcon(R.drawable.btn_toggle_landscape_view)
            } else {
                item.setIcon(R.drawable.btn_toggle_epg)
            }
            switchMode(viewModeIsGuide)
            refreshContent()
            // A null activity gives null, and then no screen view is logged. A non-null activity
            // must implement ActivityEventHandler, or the cast throws.
            val parent = activity as ActivityEventHandler?
            parent?.logScreenView()
            val editor = preferences.prefsEditor
            editor.putBoolean("pref_epg_mode_enabled", viewModeIsGuide)
            // Saved after switchMode, so a later onViewCreated reads the mode that is now showing;
            // apply writes in the background.
            editor.apply()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each call creates a new child, sets screenName (returned by getPageName) and clears the
     * other child's field. If fragmentManager is null, the fields still change but no transaction
     * runs.
     */
    fun switchMode(epgEnabled: Boolean) {
        if (epgEnabled) {
            screenName = "Guide"
            val guideFragment = EpgFragment()
            epgFragment = guideFragment
            thumbnailFragment = null
            // The callback is attached before the transaction, so the grid already has its
            // listener when it starts.
            guideFragment.callback = epgItemListener
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(
                    R.id.live_fragment_container,
                    guideFragment,
                    EPG_VIEW_TAG
                )
                // commit only schedules the replace, so the new child is not yet attached when
                // this method returns.
                transaction.commit()
            }
        } else {
            screenName = "Thumbnail Guide"
            val gridFragment = LiveFragment()
            thumbnailFragment = gridFragment
            epgFragment = null
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(
                    R.id.live_fragment_container,
                    gridFragment,
                    LANDSCAPE_GRID_VIEW_TAG
                )
                transaction.commit()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // ignore if called before onCreate()
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }

        // Trigger a foreground refresh when page entered. Cancel any ongoing refreshes when we
        // leave this view so they don't keep refreshing
        val fragment = epgFragment
        if (fragment != null) {
            if (isVisibleToUser) {
                fragment.onForegroundRefresh()
            } else {
                // Removes the grid's pending refreshRunnable from its handler, so no scheduled
                // refresh fires while this page is hidden.
                fragment.handler.removeCallbacks(fragment.refreshRunnable)
            }
        }
    }

    fun refreshContent() {
        epgFragment?.reloadIfReady()
        thumbnailFragment?.onTabSelected()
    }

    private fun resetTabLayout() {
        tabLayout?.removeOnTabSelectedListener(tabSelectedListener)
        // The manager is reset first and the mode is then forced to Default, so the resulting mode
        // does not depend on what resetMode leaves.
        epgDmaManager.resetMode()
        tabLayout?.visibility = View.GONE
        epgDmaManager.dmaMode = EpgDmaManager.EpgDmaMode.Default
    }

    /**
     * Only onProgramSelected does any work; the other callbacks are no-ops, and isFocusActive
     * always reports false.
     */
    private val epgItemListener: EpgFragment.EpgCallback = object : EpgFragment.EpgCallback {
        override fun onProgramSelected(selectedEntry: ProgramEntry) {
            val repository = AppManager.mainController.epgRepository
            val channel = repository.getChannelById(
                selectedEntry.program.channelId
            )
            val program = selectedEntry.program
            // Both bounds are exclusive and the channel must be found. With start 10:00 and end
            // 11:00, 10:30 plays the channel, while exactly 11:00 goes to the details branch.
            if (program.startTime < TimeUtils.now() && TimeUtils.now() < program.endTime && channel != null) {
                MobileZaldaFen.resolvePlayback(
                    activity,
                    ContentDataFactory.fromChannel(channel), null, true
                )
            } else {
                // TBA entries in the not-airing case open nothing; only the referrer fields below
                // are updated.
                if (!selectedEntry.isTba) {
                    val programBlock = EpgUtils.loadProgramBlock(
                        selectedEntry
                    )
                    // ProgramConsumer gets each ProgramKey the block emits and navigates to that
                    // program.
                    val consumer = ProgramConsumer<ProgramKey>(this@LiveContainerFragment)
                    programBlock.subscribe(consumer)
                }
            }
            // Runs after either branch. The source title is set only when the channel lookup
            // succeeded.
            val info = EventHub.getInstance().referrerInfo
            info.ReferrerCategory =
                ContentInfo.ReferrerCategoryType.IN_APP.value
            info.ReferrerSourceTemplateId =
                ContentInfo.ReferrerCategoryType.LIVE_EPG.value
            if (channel != null) {
                info.ReferrerSourceTitle = channel.name
            }
        }

        override fun onChannelsLoaded(channels: ArrayList<*>?) {}

        override fun onEntryFocused(focusedEntry: EpgChannel) {}

        override fun isFocusActive(): Boolean {
            return false
        }

        override fun onEntryChanged(entry: EpgChannel, viewingChannel: Boolean) {}

        override fun onLoadStarted() {}

        override fun onLoadFinished() {}
    }

    companion object {
        const val DEFAULT_MODE = 0
        /**
         * Fragment tags for the two children passed to replace in switchMode.
         */
        private const val EPG_VIEW_TAG = "EPG_VIEW_TAG"
        private const val LANDSCAPE_GRID_VIEW_TAG = "LANDSCAPE_GRID_VIEW_TAG"
    }
}
