package com.symerex.client.connect.tv.settings

import android.view.KeyEvent
import android.view.View
import app.mainmenu.MainMenuFragment
import app.mainmenu.TvBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.mobile.login.LoginActivity
import com.symerex.client.connect.tv.SignedInTv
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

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
        // Its title and message each have a spot of their own.
        val help = back.tv.fragmentNavigator.currentFragment!!.requireView()
        JobTestSupport.assertApart(help.findViewById(R.id.help_title)!!, help.findViewById(R.id.help_message)!!)
    }

    /** On a TV whose settings app lacks the vendor's remote screen, OK on "Remote settings" leaves the settings menu up. */
    @Test
    fun remoteSettingsOnATvWithoutTheVendorScreenKeepsTheMenu() {
        val back = SettingsBackEnd(server)
        back.start(listOf(back.profile("p1", "Ann", true), back.profile("p2", "Bob", false)))
        assertNull(back.loadProfiles())
        // Only the activities this TV has installed start.
        shadowOf(back.activity.application).checkActivities(true)
        val settings = openSettings(back)

        back.select(R.id.tv_settings_menu_remote_settings)
        assertTrue(back.describe() + " after " + back.lastSelect, back.tv.fragmentNavigator.currentFragment === settings)
        assertTrue(SettingsBackEnd.shownTexts(settings.requireView()).containsAll(listOf("Settings", "Remote settings")))
    }

    /**
     * Signed in: the remote moves down the settings menu to "Sign out" and confirms; the sign-in screen comes back, and
     * signing in again asks who is watching (the account's two profiles) and leads to the main menu.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun signingOutBringsTheSignInScreenBackAndASecondSignInTheMainMenu() {
        val app = SignedInTv { null }
        try {
            app.signIn(JobTestSupport.SIGN_IN_FLAGS)
            // The start's live resume finds no channel in the lineup (the guide answers none): the user closes its alert.
            app.await("alert") { ShadowDialog.getLatestDialog()?.isShowing == true &&
                "Server not available" in SettingsBackEnd.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView) }
            SignedInTv.choose("Cancel")
            app.openLink("https://localhost/action/@/navigate/settings")
            app.await("settings shown") { app.tv.fragmentNavigator.currentFragment is SettingsMenuFragment }
            // On entry, under the two profiles' picker, the options from Manage profiles to Sign out lie inside the window.
            val menu = (app.tv.fragmentNavigator.currentFragment as SettingsMenuFragment).binding
            app.await("the picker's profiles") { menu.whosWatchingParentContainer.findViewById<View>(R.id.profile_name_cell) != null }
            JobTestSupport.assertInWindow(menu.tvSettingsMenuOptionProfiles, menu.tvSettingsMenuOptionSignOut)
            val focused = { app.shell.window.decorView.findFocus()?.id }
            for (i in 0 until 12) if (focused() != R.id.tv_settings_menu_option_sign_out) app.dpad(KeyEvent.KEYCODE_DPAD_DOWN)
            assertEquals("focus on sign out", R.id.tv_settings_menu_option_sign_out, focused())
            // Robolectric's activity reports the focus a test sets (ShadowActivity), not the view tree's: kept in step.
            shadowOf(app.shell).setCurrentFocus(app.shell.window.decorView.findFocus())
            app.press(KeyEvent.KEYCODE_DPAD_CENTER)
            app.await("sign-out question") { ShadowDialog.getLatestDialog()?.isShowing == true }
            SignedInTv.choose(app.shell.getString(R.string.yes))

            // The sign-in screen opens over the shell.
            val login = JobTestSupport.awaitStarted(LoginActivity::class.java)
            app.shellController.pause().stop()
            assertTrue(login.get().findViewById<View>(R.id.login_btn_signin)!!.isShown)

            // Signed in again, the shell comes back: "who is watching", then the main menu.
            JobTestSupport.submitSignIn(login.get(), "viewer@example.com", JobTestSupport.GOOD_PASSWORD)
            app.await("signed in again") { AppManager.getDependencyProvider().loginController.loginStatus == LoginStatus.LoggedIn }
            login.pause().stop()
            app.shellController.restart().resume()
            app.await("profile picker") { SignedInTv.profileCells(app.tv).size == 2 }
            SignedInTv.pickFirstProfile(app.shell.window, app.tv)
            app.await("main menu") { app.tv.fragmentNavigator.currentFragment is MainMenuFragment }
        } finally {
            app.stop()
        }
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
