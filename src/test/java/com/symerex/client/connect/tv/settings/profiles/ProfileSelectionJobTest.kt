/*
 * Tests the TV profile screens: a plain activity hosting ProfileSelectionFragment, then signed-in
 * runs that reach Manage profiles and a profile's details with the remote. Methods run in name
 * order, so the rename test runs first, then the failing-avatar test, and the plain-activity test
 * last. Each signed-in run passes SignedInTv a request handler that serves the profile list, the
 * current profile and the avatar tile, and hands other paths to liveTv. In the rename test the
 * handler keeps bob and removed, so the list it serves follows the POST and DELETE the app sends.
 * After each test, stop ends the run and resets the process-wide holders.
 */
package com.symerex.client.connect.tv.settings.profiles

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.mainmenu.TvBaseFragment
import app.resources.VidManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.settings.SettingsBackEnd
import com.symerex.client.connect.tv.settings.SettingsMenuFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The signed-in start runs first in this JVM: a screen built before it leaves the app's singletons on the default host. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ProfileSelectionJobTest {
    /**
     * Set only by the signed-in tests, so that the After step can stop their run.
     */
    private var app: SignedInTv? = null

    @After
    fun stop() {
        // Stays null in the test that builds no app, hence the safe call.
        app?.stop()
        // VidManager is reached through getInstance, so it is reset here rather than left to the
        // next test.
        VidManager.getInstance().reset()
        // The avatar list's process-wide holder keeps the connector of the app that first asked it.
        ProfileAvatarManager.instance = null
    }

    @Test
    fun profileSelectionHostsTheProfileMenuHighlightingTheActiveProfile() {
        // A bare FragmentActivity, with no sign-in and no server behind it.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ProfileSelectionFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs child transactions still pending, so that the lookup by tag below can find the
        // menu.
        fragment.childFragmentManager.executePendingTransactions()
        val menu = fragment.childFragmentManager.findFragmentByTag("DefaultProfileMenuFragment") as DefaultProfileMenuFragment
        // ProfileSelectionFragment's menu is set to highlight the active profile.
        assertTrue(menu.highlightActiveProfile)
        assertTrue(menu.isAdded)
    }

    /** The account's profile [id] named [nick], with avatar [avatar] (an image id and its format). */
    private fun profile(id: String, nick: String, admin: Boolean, avatar: String) =
        """{"profile_id":"$id","account_id":"acct-7","user_nick_name":"$nick","avatar_url":"$avatar","user_name":"viewer@example.com",""" +
            """"is_admin_profile":"$admin","eula_accepted":"true"}"""

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aProfilesDetailsWhoseAvatarsFailAreLeftWithTheAlertsCancel() {
        val app = SignedInTv(SignedInTv.PLAY_CONFIG) { request ->
            val path = request.path!!
            when {
                // Two profiles, Ann the admin and Bob, with two of five places used.
                path.contains("/profiles.json") -> MockResponse().setBody("""{"profiles":[${profile("p1", "Ann", true, "av1.png")},""" +
                    """${profile("p2", "Bob", false, "av2.png")}],"profile_stat":{"max":5,"registered":2}}""")
                path.contains("/current/profile.json") -> MockResponse().setBody(profile("p1", "Ann", true, "av1.png"))
                // The avatar tile fails with 500, which brings up the alert this test answers.
                path.contains("/tile/avatar-images.json") -> MockResponse().setResponseCode(500)
                else -> SignedInTv.liveTv(request)
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        // Stored for the After step, so the run is stopped even when an assertion below fails.
        this.app = app
        app.tv.fragmentNavigator.pushUIFragmentImmediate(TvBaseFragment.createForCategory("settings"))
        // Presses DOWN until the focused view matches the predicate.
        app.dpadTo("profiles option", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.tv_settings_menu_option_profiles }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("manage profiles") { app.tv.fragmentNavigator.currentFragment is ManageProfilesFullViewFragment }
        // Every row's edit button has the same id, so the row's bound texts pick out Bob's.
        app.dpadTo("Bob's edit button", KeyEvent.KEYCODE_DPAD_DOWN) {
            it.id == R.id.profile_button_edit && "Bob" in SignedInTv.boundTexts(it.parent as View)
        }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        // The avatars fail to load: the alert offers Cancel and Try again, and Cancel leaves the details.
        app.await("the avatar alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val buttons = SettingsBackEnd.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(buttons.toString(), buttons.containsAll(listOf("Cancel", "Try again")))
        SignedInTv.choose("Cancel")
        // Cancel returns to Manage profiles rather than leaving Bob's details open.
        app.await("back on manage profiles") { app.tv.fragmentNavigator.currentFragment is ManageProfilesFullViewFragment }
    }

    /**
     * formats is inserted as raw JSON, so callers pass an array literal such as an empty array.
     */
    private fun avatar(id: String, formats: String) =
        """{"ref_id":"$id","ref_type":"image","name":"$id","thumbnail_id":"$id","thumbnail_format_list":$formats,"images":[]}"""

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aProfileRenamedOnItsDetailsIsSavedFromTheSaveButtonTheRemoteReaches() {
        // Written by the server's handler and read by the test's awaits, so the two stay in step.
        var bob = "Bob"
        var removed = false
        val app = SignedInTv(SignedInTv.PLAY_CONFIG) { request ->
            val path = request.path!!
            when {
                path.contains("/profiles.json") && request.method == "POST" -> {
                    // Reads the nick name from a copy of the request body; a POST whose body holds
                    // Robin as the nick name sets bob to Robin.
                    bob = Regex("\"user_nick_name\":\"([^\"]*)\"").find(request.body.clone().readUtf8())!!.groupValues[1]
                    MockResponse().setBody(profile("p2", bob, false, "av2.png"))
                }
                // Marks removed only when the DELETE's path names p2.
                path.contains("/profiles.json") && request.method == "DELETE" -> MockResponse().also { removed = path.contains("profile_id=p2") }
                // Before removal three profiles are served with registered 3; after it Bob's entry
                // is dropped and registered drops to 2.
                path.contains("/profiles.json") -> MockResponse().setBody("""{"profiles":[${profile("p1", "Ann", true, "av1.png")},""" +
                    (if (removed) "" else """${profile("p2", bob, false, "av2.png")},""") +
                    """${profile("p3", "Cid", false, "av1.png")}],"profile_stat":{"max":5,"registered":${if (removed) 2 else 3}}}""")
                // Ann stays the current profile throughout.
                path.contains("/current/profile.json") -> MockResponse().setBody(profile("p1", "Ann", true, "av1.png"))
                // The avatars to choose from; one lacks its image format (a harmless slip).
                path.contains("/tile/avatar-images.json") -> MockResponse().setBody("""{"id":"avatar-images","tile_name":"Avatars",""" +
                    """"tile_items":[${avatar("av1", "[\"png\"]")},${avatar("av2", "[\"png\"]")},${avatar("av3", "[]")}]}""")
                else -> SignedInTv.liveTv(request)
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        this.app = app
        // Settings > Profiles > Bob's edit button, with the remote.
        app.tv.fragmentNavigator.pushUIFragmentImmediate(TvBaseFragment.createForCategory("settings"))
        app.dpadTo("profiles option", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.tv_settings_menu_option_profiles }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("manage profiles") { app.tv.fragmentNavigator.currentFragment is ManageProfilesFullViewFragment }
        val manage = SettingsBackEnd.shownTexts(app.tv.fragmentNavigator.currentFragment!!.requireView())
        assertTrue(manage.toString(), manage.containsAll(listOf("Manage profiles", "Add new profile", "Ann", "Bob")))
        // The title, Add new profile, the names and their Edit and Remove lie apart inside the window.
        val shown = TvBackEnd.textViews(app.tv.fragmentNavigator.currentFragment!!.requireView()).toTypedArray()
        // The shown text views are spread into the checks' variable arguments.
        JobTestSupport.assertApart(*shown)
        JobTestSupport.assertInWindow(*shown)
        app.dpadTo("Bob's edit button", KeyEvent.KEYCODE_DPAD_DOWN) {
            it.id == R.id.profile_button_edit && "Bob" in SignedInTv.boundTexts(it.parent as View)
        }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("profile details") { app.tv.fragmentNavigator.currentFragment is ProfileDetailsFullViewFragment }
        val details = app.tv.fragmentNavigator.currentFragment!!.requireView()
        // The avatars load: the image is Bob's own avatar, and no alert covers the screen.
        val image = details.findViewById<View>(R.id.profile_image)!!
        // Bob's avatar_url is av2.png, so the image is described as av2 once the avatars have
        // loaded.
        app.await("Bob's avatar") { image.contentDescription == "Edit profile image: av2" }
        assertEquals(listOf("Profile details", "Bob", "Save", "Cancel"), SettingsBackEnd.shownTexts(details))
        // Gathers the texts of every dialog still showing; none should be.
        val alerts = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { SettingsBackEnd.shownTexts(it.window!!.decorView) }
        assertTrue(alerts.toString(), alerts.isEmpty())
        // The keyboard replaces the name; the remote moves down to Save and presses it.
        val keyboard = details.findViewById<EditText>(R.id.profile_name)!!.onCreateInputConnection(EditorInfo())!!
        // Selects the first three characters, Bob, so the commit below replaces them with Robin.
        keyboard.setSelection(0, 3)
        keyboard.commitText("Robin", 1)
        app.dpadTo("Save", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.save_button }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        // Waits until the POST handler has recorded the new name.
        app.await("saved as Robin") { bob == "Robin" }
        app.await("the list shows Robin") {
            app.tv.fragmentNavigator.currentFragment is ManageProfilesFullViewFragment &&
                "Robin" in SettingsBackEnd.shownTexts(app.tv.fragmentNavigator.currentFragment!!.requireView())
        }
        // Robin's Remove opens the alert; "Remove forever" deletes Robin under the spinner, and the list and the picker lose Robin.
        app.dpadTo("Robin's edit button", KeyEvent.KEYCODE_DPAD_DOWN) {
            it.id == R.id.profile_button_edit && "Robin" in SignedInTv.boundTexts(it.parent as View)
        }
        // From Robin's edit button, RIGHT moves along the same row to its remove button.
        app.dpadTo("Robin's remove button", KeyEvent.KEYCODE_DPAD_RIGHT) { it.id == R.id.profile_button_remove }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the remove alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val buttons = SettingsBackEnd.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(buttons.toString(), buttons.containsAll(listOf("Remove forever", "Cancel")))
        SignedInTv.choose("Remove forever")
        // Checked straight after the choice, while the DELETE has yet to be answered.
        assertTrue(app.shell.findViewById<View>(R.id.loading_spinner)!!.isShown)
        // Waits for the DELETE naming p2 to reach the handler.
        app.await("Robin deleted") { removed }
        app.await("the list without Robin") {
            SettingsBackEnd.shownTexts(app.tv.fragmentNavigator.currentFragment!!.requireView()).let { "Cid" in it && "Robin" !in it }
        }
        // BACK leads to the settings menu, whose profile picker must also list Cid and not Robin.
        app.dpad(KeyEvent.KEYCODE_BACK)
        app.await("the picker without Robin") {
            app.tv.fragmentNavigator.currentFragment is SettingsMenuFragment &&
                SettingsBackEnd.shownTexts(app.tv.fragmentNavigator.currentFragment!!.requireView()).let { "Cid" in it && "Robin" !in it }
        }
    }
}
