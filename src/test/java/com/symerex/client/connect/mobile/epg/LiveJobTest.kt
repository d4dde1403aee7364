package com.symerex.client.connect.mobile.epg

import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.epg.EpgFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveJobTest {

    @Test
    fun theLiveTabShowsTheGuideGridByDefault() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        fm.beginTransaction().add(android.R.id.content, LiveContainerFragment()).commitNow()
        fm.executePendingTransactions()
        assertTrue(fm.findFragmentByTag("EPG_VIEW_TAG") is EpgFragment)
    }
}
