package com.symerex.client.connect.mobile.recordings.screens

import androidx.fragment.app.FragmentActivity
import com.fortcollins.tv.platform.R
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DvrJobTest {

    @Test
    fun theDvrTabShowsTheManageRecordingsScreenWhenVisible() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = ManageRecordingsContainerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
        container.childFragmentManager.executePendingTransactions()
        val child = container.childFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(child is ManageRecordingsFragment)
        assertSame(child, container.recordingsFragment)
    }
}
