package com.symerex.client.connect.tv.settings

import android.view.KeyEvent
import android.view.View
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.tv.settings.legal.LegalMenuFragment
import menu.HelpFragment
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** TV job 18: the settings menu, reached from the main menu's settings category, with the remote. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class SettingsMenuJobTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun openSettings(back: SettingsBackEnd): SettingsMenuFragment {
        back.tv.fragmentNavigator.pushUIFragmentImmediate(TvBaseFragment.createForCategory("settings"))
        back.idle()
        return back.screen<SettingsMenuFragment>()
    }

    @Test
    fun signedOutMenuShowsItsOptionsWithTheAccountsProfilesAndTheRemoteOpensThem() {
        val back = SettingsBackEnd(server)
        back.start(listOf(back.profile("p1", "Ann", true), back.profile("p2", "Bob", false)))
        assertNull(back.loadProfiles())
        val settings = openSettings(back)

        val shown = SettingsBackEnd.shownTexts(settings.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Settings", "Who's watching", "Help", "Device info", "Legal",
            "Android settings", "Remote settings")))
        // Signed out: no account items; the two profiles bring the profile picker in.
        assertTrue(shown.toString(), "Parental controls" !in shown && "Sign out" !in shown && "Manage profiles" !in shown)
        assertEquals(View.VISIBLE, settings.binding.whosWatchingParentContainer.visibility)
        assertTrue(settings.childFragmentManager.findFragmentByTag("ProfileMenuFragment")!!.isAdded)
        for (option in listOf(settings.binding.tvSettingsMenuOptionHelp, settings.binding.tvSettingsMenuOptionLegal,
                settings.binding.tvSettingsMenuAndroidSettings)) {
            assertTrue(option.isFocusable && option.parent.parent === settings.binding.scrollView)
        }

        back.select(R.id.tv_settings_menu_option_legal)
        assertTrue(back.describe() + " after " + back.lastSelect, back.tv.fragmentNavigator.currentFragment is LegalMenuFragment)
        back.press(KeyEvent.KEYCODE_BACK)
        assertTrue(back.describe() + " after " + back.lastSelect, back.tv.fragmentNavigator.currentFragment is SettingsMenuFragment)
        back.select(R.id.tv_settings_menu_option_help)
        assertTrue(back.describe() + " after " + back.lastSelect, back.tv.fragmentNavigator.currentFragment is HelpFragment)
    }

    @Test
    fun aFailedProfileListLeavesThePickerOutButTheMenuWorks() {
        val back = SettingsBackEnd(server)
        back.start(listOf(back.profile("p1", "Ann", true), back.profile("p2", "Bob", false)), listCode = 500)
        assertTrue(back.loadProfiles() != null)
        val settings = openSettings(back)

        val shown = SettingsBackEnd.shownTexts(settings.requireView())
        assertTrue(shown.toString(), "Who's watching" !in shown && shown.containsAll(listOf("Help", "Legal")))
        back.select(R.id.tv_settings_menu_option_legal)
        assertTrue(back.describe() + " after " + back.lastSelect, back.tv.fragmentNavigator.currentFragment is LegalMenuFragment)
    }
}
