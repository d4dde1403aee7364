/*
 * Locks screen orientation by device class and builds a TabLayout's tabs from a TabConfig, pairing
 * them with a CustomSwipeViewPager. setupTabs clears existing tabs, inflates a custom view for
 * each configured tab, fills in text, colour and content description for tabs not flagged
 * selected, and then hands every tab to a TabViewBinder. It then links pager and tabs both ways,
 * so swiping moves the indicator and tapping a tab turns the page. Finally it aligns the selected
 * tab with the pager's current item, which only happens when the pager already has a non-empty
 * adapter.
 */
package com.symerex.client.connect.mobile.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.CustomSwipeViewPager
import com.symerex.client.connect.core.util.AlertUtils
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.flags.FeatureOverrides
import app.filter.TabConfig
import app.filter.TabViewBinder

/**
 * Helper class for setting up ViewPager TabLayout components.
 *
 */
class TabsHelper : AlertUtils() {

    companion object {

        /**
         * Lets Java callers use TabsHelper.applyOrientationLock without going through the
         * companion.
         */
        @JvmStatic
        fun applyOrientationLock(activity: Activity) {
            // Tablets and TVs are held to landscape and everything else to portrait; the USER_
            // variants still allow the reversed orientation of the same kind.
            if (AppManager.isTablet()) {
                FeatureOverrides.checkKey(R.string.pref_allow_screen_rotation)
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            } else if (AppManager.isTv()) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            }
        }

        /**
         * Prepares the [CustomSwipeViewPager] and [TabLayout] for display.
         *
         * @param customTabLayout resource ID of layout to use for individual custom tabs.
         * @param tabsComponent tab definitions.
         */
        fun setupTabs(
            customTabLayout: Int,
            viewPager: CustomSwipeViewPager,
            tabLayout: TabLayout,
            tabsComponent: TabConfig<*>,
        ) {
            // Both casts throw ClassCastException if the dependency provider is not a
            // ConnectComponentImpl; the network config is the lookup for every tab string below.
            val localizedStrings = (AppManager.getDependencyProvider() as ConnectComponentImpl).getNetworkConfig()
            val viewBinder = TabViewBinder(
                localizedStrings,
                (AppManager.getDependencyProvider() as ConnectComponentImpl).getProfileManager()
            )

            // Clearing first means calling setupTabs again rebuilds the tabs instead of appending
            // duplicates.
            tabLayout.removeAllTabs()

            val count = tabsComponent.getCount()
            for (index in 0 until count) {
                val tab = tabLayout.newTab()
                // The view is inflated without attaching, so the tab itself takes ownership of it
                // as its custom view.
                tab.setCustomView(LayoutInflater.from(tab.view.context)
                    .inflate(customTabLayout, tab.view, false))
                val tabView = tab.view

                // Select the tab when it is the first one added
                tabLayout.addTab(tab, tabLayout.tabCount == 0)
                // The custom view was set just above, so this only throws if setCustomView left it
                // unset.
                val customView = tab.customView ?: throw IllegalStateException("No custom view for tab?")

                // Indices below getCount must have a non-null entry in tabs; a null one throws
                // NullPointerException here.
                val tabInfo = tabsComponent.tabs[index]!!
                // Giving each custom view the tab's title resource ID as its view ID lets code
                // find a tab's view by that ID.
                customView.id = tabInfo.titleResId
                // Tabs flagged selected skip text, label and description setup and are configured
                // only by the binder below.
                if (!tabInfo.selected) {
                    val strings = localizedStrings
                    tab.setText(strings.getStringByKey(tabInfo.titleKey))
                    // The custom layout must contain a TextView with android.R.id.text1, or this
                    // throws; it takes the TabLayout's text colour list so it follows tab states.
                    val tab_longlabel = customView.findViewById<TextView>(android.R.id.text1)!!
                    tab_longlabel.setTextColor(tabLayout.tabTextColors)
                    tab_longlabel.visibility = View.VISIBLE
                    val longLabel = tabInfo.secondaryKey
                    // A content description is set only when the secondary key is non-empty.
                    if (StringUtils.isNotEmpty(longLabel)) {
                        tab.setContentDescription(strings.getStringByKey(longLabel))
                        val tabView = tab.view
                    }
                }

                // Runs for every tab, including selected ones, after any text setup above.
                viewBinder.bindTab(tabInfo, customView, tabLayout)

            }
            // Pager-to-tabs direction: page changes move the tab indicator and selection.
            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            // Tabs-to-pager direction: selecting a tab sets the pager's current item.
            tabLayout.setOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
            // apply settings for currently selected tab
            val adapter = viewPager.adapter
            // With no adapter or zero pages there is nothing to align, so the selection stays as
            // addTab left it.
            if (null != adapter && adapter.count > 0) {
                val currentPosition = viewPager.currentItem
                // For example, if the pager is on item 2 while addTab made tab 0 selected, tab 2
                // is selected, and the listener above sets the pager to item 2, which it already
                // shows.
                if (tabLayout.selectedTabPosition != currentPosition) {
                    val currentTab = tabLayout.getTabAt(currentPosition)
                    currentTab?.select()
                }
                val selectedTab = tabLayout.getTabAt(tabLayout.selectedTabPosition)
                // Marking the custom view selected lets selector-based drawables and colours in
                // the tab layout show the selected state.
                selectedTab?.customView?.isSelected = true
            }
        }
    }

}
