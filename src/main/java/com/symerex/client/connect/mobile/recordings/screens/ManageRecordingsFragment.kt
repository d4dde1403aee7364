/*
 * Builds the recordings screen: a header with a recording meter and a fixed two-tab pager for
 * recorded and scheduled items, backed by a RecordingsViewModel scoped to this fragment.
 * onCreateView builds the tab specs, hands them to the tab holder, the adapter and TabsHelper, and
 * registers the view model observers against the view lifecycle. screenName follows the selected
 * tab and is what getPageName returns. headerViews gives deep links access to the pager until the
 * view is destroyed, and onResume tells the view model that the screen was entered.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.fortcollins.tv.platform.R
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.ActivityEventHandler
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordingsViewModel
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.CaseDispatchObserver
import com.symerex.client.connect.mobile.playback.FragmentUpdateObserver
import com.symerex.client.connect.mobile.util.TabsHelper
import app.connect.component.ConnectComponentImpl
import app.screens.dispatch.ScreenResultDispatcher
import recordings.RecordingDataObserver
import recordings.RecordingErrorObserver
import recordings.RecordingUpdateObserver
import app.filter.PagerTabsHolder
import app.filter.TabConfig
import app.filter.TabConfig.TabSpec
import app.filter.TabPagerAdapter

class ManageRecordingsFragment : BaseTabFragment() {
    companion object {
        const val defaultTab = 0
    }

    val self = this
    /**
     * Read when the fragment is constructed. The cast throws ClassCastException if
     * AppManager.appDependencies is not a ConnectComponentImpl.
     */
    val appComponent = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
    lateinit var viewModel: RecordingsViewModel
    var headerViews: RecordingHeaderViews? = null
    var tabs: List<TabSpec> = listOf()

    /**
     * Holds views found in the inflated layout. Each lookup uses !! and throws if the layout lacks
     * that ID.
     */
    inner class RecordingHeaderViews(view: View, val tabController: PagerTabsHolder) {
        val spinner: View = view.findViewById(R.id.spinner)!!

        val recordingMeter = view.findViewById<View>(R.id.recording_meter)!!
        val hoursUsedView: TextView = recordingMeter.findViewById(R.id.recording_meter_unit_hours_used)!!
        val hoursAllottedView: TextView = recordingMeter.findViewById(R.id.recording_meter_unit_hours_allotted)!!
    }

    override fun onDeepLinkReceived(deepLink: String) {
        headerViews?.let {
            it.tabController?.let { controller ->
                val position = controller.fragmentTabs.getTabPosition(deepLink)
                // A negative position means the deep link matched no tab, so the current tab stays
                // selected.
                if (position > -1) {
                    controller.viewPager.currentItem = position
                }
            }
        }
    }

    override fun onNavigateTo(path: String) {

    }

    override fun getPageName(): String = screenName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment. RecordedFragment and ScheduledFragment look up the view model
        // on their parent fragment, so they share this instance while they are hosted in this
        // fragment's childFragmentManager.
        viewModel = ViewModelProvider(this)[RecordingsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        val view: View = inflater.inflate(R.layout.screen_manage_recordings, container, false)
        screenName = "Manage Recordings/Recorded"

        val l = ArrayList<TabSpec>()

        // with returns the spec itself through this, so the labelled spec is appended. Each label
        // is the screen name that onPageSelected reads back by position: selecting position 1 sets
        // screenName to "Manage Recordings/Scheduled".
        l += with(TabSpec(context.getString(R.string.recorded_tab_class), "recorded_tab_title", R.id.dvr_recorded_tab,
            context.getString(R.string.path_recorded), context.getString(R.string.new_path_recorded))) {
            label = "Manage Recordings/Recorded"
            this
        }

        l += with(TabSpec(context.getString(R.string.scheduled_tab_class), "scheduled_tab_title", R.id.dvr_scheduled_tab,
            context.getString(R.string.path_scheduled), context.getString(R.string.new_path_scheduled))) {
            label = "Manage Recordings/Scheduled"
            this
        }

        tabs = l
        // The holder, the adapter and TabsHelper all use this same tabConfig built from tabs.
        val tabConfig = TabConfig<androidx.fragment.app.Fragment>(context, tabs)
        val tabsHolder = PagerTabsHolder(view, childFragmentManager, tabConfig)
        headerViews = RecordingHeaderViews(view, tabsHolder)

        val tabLayout = tabsHolder.tabLayout
        tabLayout.tabMode = TabLayout.MODE_FIXED

        val adapter = TabPagerAdapter(childFragmentManager, tabConfig)
        val viewPager = tabsHolder.viewPager
        viewPager.adapter = adapter
        // Swiping is turned off, so pages change by other means, such as a deep link setting
        // currentItem.
        viewPager.setSwipe(false)
        TabsHelper.setupTabs(R.layout.manage_recording_tab_item, viewPager, tabLayout, tabConfig)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageSelected(position: Int) {
                // Clears the current content data before reporting the new screen. The activity
                // cast throws if the hosting activity is not an ActivityEventHandler.
                EventHub.getInstance().currentContent.updateContentData(null)
                screenName = tabsHolder.fragmentTabs.tabs[position].label
                (activity as ActivityEventHandler).logScreenView(screenName)
            }
        })

        if (self != null) {
            // Tying observers to viewLifecycleOwner removes them when the view is destroyed, so
            // each new view registers a fresh set without stacking the old ones.
            viewModel.downloadStatusMessage.observe(viewLifecycleOwner, CaseDispatchObserver(this, 3))
            viewModel.usageSummary.observe(viewLifecycleOwner, FragmentUpdateObserver(this, 1))
            viewModel.loadingStatus.observe(viewLifecycleOwner, RecordingDataObserver(this, 0))
            viewModel.errorState.observe(viewLifecycleOwner, RecordingUpdateObserver(this, 0))
            viewModel.showUpgradeToast.observe(viewLifecycleOwner, RecordingErrorObserver(this, 0))
            viewModel.downloadStatus.observe(viewLifecycleOwner, ScreenResultDispatcher(this, 1))
        }
        return view
    }

    override fun onDestroyView() {
        // Cleared before super, so deep links that arrive after the view is gone find no pager and
        // are ignored.
        headerViews = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens, not only the first display.
        viewModel.onScreenEntered()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        EventHub.getInstance().debug("ManageRecordings", "User Visible Hint = $isVisibleToUser")
    }
}
