package com.symerex.client.connect.tv.settings.profiles

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.tv.settings.SettingsBackEnd
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ProfileSelectionJobTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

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

    @Test
    @Config(qualifiers = "television")
    fun manageProfilesOpensWithTheAccountsProfilesAndTheAddProfileCell() {
        val back = SettingsBackEnd(server)
        back.start(listOf(back.profile("p1", "Ann", true), back.profile("p2", "Bob", false)))
        assertNull(back.loadProfiles())
        back.tv.fragmentNavigator.pushUIFragmentImmediate(ManageProfilesFullViewFragment())
        back.idle()

        val manage = back.tv.fragmentNavigator.currentFragment as ManageProfilesFullViewFragment
        val list = manage.childFragmentManager.findFragmentByTag("manageProfilesFragment") as ManageProfilesFragment
        assertEquals(3, list.adapter!!.size())
        val shown = SettingsBackEnd.shownTexts(manage.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Manage profiles", "Add new profile", "Ann", "Bob")))
    }
}
