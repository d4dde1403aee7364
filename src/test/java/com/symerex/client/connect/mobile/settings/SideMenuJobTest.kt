package com.symerex.client.connect.mobile.settings

import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 32 and 33 from the signed-in start, with taps: the side menu's parental controls (forgot PIN), then its privacy
 * agreements and the answers the privacy menu reads back, then a profile switch that the back end fails. (One test in a
 * class of its own: after another start in the same JVM, the signed-in start is rebuilt for a language change and never
 * hands over to the main screen.)
 */
@RunWith(RobolectricTestRunner::class)
class SideMenuJobTest {

    private val backEnd = PhoneBackEnd(linkedMapOf(
        // The account has a PIN; the guide's channel list fails on the main screen, which the side menu outlives.
        "/current/profile.json" to PROFILE,
        // A second profile, to which the back end fails the switch.
        "/profiles.json" to """{"profiles": [$PROFILE, {"profile_id": "p2", "account_id": "acct-7", "first_name": "Ben",
            "user_nick_name": "Ben", "is_admin_profile": "false"}], "profile_stat": {"max": 5, "registered": 2}}""",
        "/switch/p2.json" to MockResponse().setResponseCode(500),
        "ref_types=channel" to MockResponse().setResponseCode(500),
        // The operator's dictionary words the PIN reset help (not the alert's title) and both agreements.
        "/dictionary_en.json" to """{"forget_pin_alert_message": "Call 555-0100 to reset your PIN.",
            "personalized_ads_text": "Ads here are picked for you.", "viewership_data_sharing_text": "What you watch may be shared."}"""))

    @After
    fun stop() = backEnd.endSignedIn()

    /** On the main screen, the user opens the side menu with the toolbar's menu button (unless it is open) and taps [item]. */
    private fun sideMenu(main: MainActivity, item: String) {
        val drawer = main.drawerLayout!!
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            val toolbar = main.findViewById<Toolbar>(R.id.toolbar)!!
            JobTestSupport.tap((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton })
            // Robolectric draws no frames: the drawer's slide is stepped as each frame would step it.
            PhoneBackEnd.waitUntilShown { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        }
        PhoneBackEnd.waitShown({ main.window.decorView }, item)
        PhoneBackEnd.tap(main.window.decorView, item)
    }

    @Test
    fun forgotPinTellsHowToResetItAndThePrivacyMenuReadsBackTheAgreementsAnswers() {
        val main = backEnd.startSignedIn()
        // Parental controls: Forgot PIN shows the reset help.
        sideMenu(main, main.getString(R.string.parental_controls_text))
        val options = JobTestSupport.awaitStarted(MenuOptionActivity::class.java).get()
        PhoneBackEnd.waitShown({ options.window.decorView }, options.getString(R.string.forgot_pin_text))
        PhoneBackEnd.tap(options.window.decorView, options.getString(R.string.forgot_pin_text))
        PhoneBackEnd.waitShown({ ShadowDialog.getLatestDialog().window!!.decorView }, "Forget PIN", "Call 555-0100 to reset your PIN.")
        ShadowDialog.getLatestDialog().cancel()
        options.onBackPressed()

        // Privacy: both agreements are labelled; personalised ads are allowed (the agreement closes), viewership data
        // is not, and the menu reads both answers back.
        sideMenu(main, main.getString(R.string.privacy_text))
        val privacy = JobTestSupport.awaitStarted(LegalOptionActivity::class.java)
        val menu = { privacy.get().window.decorView }
        PhoneBackEnd.waitShown(menu, "Personalized ads", "Viewership data sharing")
        PhoneBackEnd.tap(menu(), "Personalized ads")
        val ads = JobTestSupport.awaitStarted(LegalOptionActivity::class.java).get()
        PhoneBackEnd.waitShown({ ads.window.decorView }, "Ads here are picked for you.", "Allow", "Do not allow")
        PhoneBackEnd.tap(ads.window.decorView, "Allow")
        assertTrue(ads.isFinishing)
        privacy.pause().resume()

        PhoneBackEnd.tap(menu(), "Viewership data sharing")
        val viewership = JobTestSupport.awaitStarted(LegalOptionActivity::class.java).get()
        PhoneBackEnd.waitShown({ viewership.window.decorView }, "What you watch may be shared.", "Allow", "Do not allow")
        PhoneBackEnd.tap(viewership.window.decorView, "Do not allow")
        viewership.onBackPressed()
        privacy.pause().resume()
        val shown = PhoneBackEnd.shownTexts(menu())
        assertEquals(shown.toString(), listOf("Personalized ads", "Allow", "Viewership data sharing", "Do not allow"),
            shown.subList(shown.indexOf("Personalized ads"), shown.size))

        // The profile list: switching to Ben fails on the back end, and an alert says so and offers to try again.
        privacy.get().onBackPressed()
        sideMenu(main, main.menuLayout!!.signInButton.text.toString())
        PhoneBackEnd.waitShown({ main.window.decorView }, "Ben")
        PhoneBackEnd.tap(main.window.decorView, "Ben")
        PhoneBackEnd.waitUntilShown { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { PhoneBackEnd.shownTexts(it.window!!.decorView) }
            ?.containsAll(listOf("Server not available", "Try again")) == true }
    }

    companion object {
        const val PROFILE = """{"profile_id": "p1", "account_id": "acct-7", "first_name": "Ada", "is_admin_profile": "true",
            "eula_accepted": "true", "account": {"status": "active", "pin_enabled": true, "parental_control_enabled": false}}"""
    }
}
