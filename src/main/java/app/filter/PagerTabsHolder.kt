/*
 * Holds the pager, tab layout and tab config for one screen. Both views are looked up with forced
 * non-null, so a layout lacking either id throws during construction.
 */
package app.filter

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fortcollins.tv.platform.R
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.ui.CustomSwipeViewPager

class PagerTabsHolder(view: View, supportFragmentManager: FragmentManager, fragmentTabs: TabConfig<Fragment>) {
    val viewPager: CustomSwipeViewPager = view.findViewById<CustomSwipeViewPager>(R.id.fragment_view_pager)!!
    val tabLayout: TabLayout = view.findViewById<TabLayout>(R.id.tab_layout)!!
    val fragmentTabs: TabConfig<Fragment>

    init {
        this.fragmentTabs = fragmentTabs
    }
}
