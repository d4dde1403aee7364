package com.symerex.client.connect.mobile

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.settings.LegalOptionActivity
import com.symerex.client.connect.mobile.webview.WebViewActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation

/**
 * Jobs 33 and 34 from the signed-in start: with the EULA not yet accepted, the main screen shows the EULA overlay, whose privacy
 * link loads the operator's privacy policy and whose terms link opens the operator's terms (the main screen paused under
 * them, as on a device, and resumed after them with one overlay); accepting saves the profile and closes the overlay.
 * (A class of its own, as SideMenuJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
class EulaOverlayJobTest {

    @Test
    fun signedInWithTheEulaUnacceptedTheOverlaysLinksOpenTheTermsAndThePrivacyPolicy() {
        // The account's admin has not accepted the EULA (the back end keeps it so when the start accepts it); the operator's
        // dictionary holds the terms and the privacy policy's address; the guide's channels fail.
        val profile = """{"profile_id": "p1", "account_id": "acct-7", "first_name": "Ada", "is_admin_profile": "true", "eula_accepted": "false"}"""
        val backEnd = PhoneBackEnd(linkedMapOf("ref_types=channel" to MockResponse().setResponseCode(500),
            "/current/profile.json" to profile, "/profiles.json" to """{"profiles": [$profile], "profile_stat": {"max": 5, "registered": 1}}""",
            "/dictionary_en.json" to """{"terms_of_service_text": "Use the service kindly.", "privacy_policy_link_url": "{MOCK}/legal/privacy.html"}""",
            "/legal/privacy.html" to "<p>Your data stays with us.</p>"))
        try {
            val main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_eula_check": true}""")
            PhoneBackEnd.waitUntilShown { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.eula_message) != null }
            val eula = ShadowDialog.getLatestDialog()
            val overlay = { eula.window!!.decorView }
            val overlays = { ShadowDialog.getShownDialogs().count { it.isShowing && it.findViewById<TextView>(R.id.eula_message) != null } }
            PhoneBackEnd.waitShown(overlay, main.getString(R.string.terms_of_service), main.getString(R.string.privacy_policy))

            PhoneBackEnd.tap(overlay(), main.getString(R.string.privacy_policy))
            val page = JobTestSupport.awaitStarted(WebViewActivity::class.java).get()
            val web = page.findViewById<WebView>(R.id.webview)!!
            assertEquals(backEnd.server.url("/legal/privacy.html").toString(), shadowOf(web).lastLoadedUrl)
            // The overlay asks for the page without an up arrow in its bar.
            assertNull(page.findViewById<Toolbar>(R.id.toolbar)!!.navigationIcon)
            page.onBackPressed()

            // The terms, as on a device: the main screen pauses while they are open (its overlay closes, and the terms
            // open without one of their own) and resumes when they close, showing the overlay again, once.
            PhoneBackEnd.tap(overlay(), main.getString(R.string.terms_of_service))
            val device = ShadowInstrumentation.getInstrumentation()
            device.callActivityOnPause(main)
            val terms = JobTestSupport.awaitStarted(LegalOptionActivity::class.java).get()
            PhoneBackEnd.waitShown({ terms.window.decorView }, "Use the service kindly.")
            assertEquals(0, overlays())
            terms.onBackPressed()
            device.callActivityOnResume(main)
            PhoneBackEnd.waitUntilShown { overlays() > 0 }
            assertEquals(1, overlays())

            // Back on the main screen, the user accepts: the profile is saved as having accepted and the overlay closes.
            JobTestSupport.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.acceptBtn)!!)
            PhoneBackEnd.waitUntilShown { backEnd.paths.any { it.contains("profiles.json?profile_id=p1") } }
            assertEquals(0, overlays())
        } finally {
            backEnd.endSignedIn()
        }
    }
}
