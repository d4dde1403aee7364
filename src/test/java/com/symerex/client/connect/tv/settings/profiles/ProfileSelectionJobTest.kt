package com.symerex.client.connect.tv.settings.profiles

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileSelectionJobTest {

    @Test
    fun profileSelectionHostsTheProfileMenuHighlightingTheActiveProfile() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ProfileSelectionFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.childFragmentManager.executePendingTransactions()
        val menu = fragment.childFragmentManager.findFragmentByTag("DefaultProfileMenuFragment") as DefaultProfileMenuFragment
        assertTrue(menu.highlightActiveProfile)
        assertTrue(menu.isAdded)
    }
}
