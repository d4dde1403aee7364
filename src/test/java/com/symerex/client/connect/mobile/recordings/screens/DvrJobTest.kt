package com.symerex.client.connect.mobile.recordings.screens

import androidx.fragment.app.FragmentActivity
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.PhoneBackEnd
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 30: the DVR tab shows the manage-recordings screen with its Recorded and Scheduled tabs. */
@RunWith(RobolectricTestRunner::class)
class DvrJobTest {

    @Test
    fun theDvrTabShowsTheManageRecordingsScreenWithItsTabs() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = ManageRecordingsContainerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
        container.childFragmentManager.executePendingTransactions()
        val child = container.childFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(child is ManageRecordingsFragment)
        assertSame(child, container.recordingsFragment)
        PhoneBackEnd.waitShown({ activity.window.decorView },
            activity.getString(R.string.recorded_tab_title), activity.getString(R.string.scheduled_tab_title))
    }
}
