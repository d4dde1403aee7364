/*
 * Each test starts a settings activity directly with a view intent whose path picks the screen,
 * then checks which fragment sits in the container, the action bar title and the texts shown.
 * Tests that talk to the back end build a PhoneBackEnd with canned answers keyed by path and start
 * it before building the activity. Those that read the operator's dictionary also load it first,
 * so the screen finds its entries when it is created. With no @After here, each such test stops
 * its own back end as its last line.
 */
package com.symerex.client.connect.mobile.settings

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.Switch
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.mobile.PhoneBackEnd
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 32: the side menu's settings screens (device info, parental controls, legal options). */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {

    private fun view(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("app://x$path"))

    @Test
    fun theDeviceInfoPathShowsTheDeviceInfoRows() {
        // setup() takes the activity through create, start and resume, so the fragment is already
        // attached when the next line looks it up.
        val activity = Robolectric.buildActivity(MenuOptionActivity::class.java, view("/device_info")).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is AboutFragment)
        // The media engine version is compared as a literal string, so it must match what the app
        // reports for its player library.
        PhoneBackEnd.waitShown({ activity.window.decorView }, activity.getString(R.string.device_info),
            activity.getString(R.string.media_engine_version), "AndroidXMedia3/1.4.0",
            activity.getString(R.string.product_name), activity.getString(R.string.app_name))
    }

    @Test
    fun aWrongPinToTurnOnParentalControlsIsRefused() {
        // The validate call answers 401 with an error body, and the screen is expected to show the
        // incorrect-PIN title.
        val backEnd = PhoneBackEnd(mapOf("/pin/validate.json" to MockResponse().setResponseCode(401)
            .setBody("""{"error_code": "AM-110", "error_message": "Wrong PIN"}"""))).start()
        val activity = Robolectric.buildActivity(MenuOptionActivity::class.java, view("/parental_control")).setup().get()
        PhoneBackEnd.waitShown({ activity.window.decorView }, activity.getString(R.string.restrict_content_text),
            activity.getString(R.string.change_pin_title))
        // Turning the switch on asks for a PIN first, and the dialog that asks is the latest one
        // shown.
        JobTestSupport.tap(activity.findViewById<Switch>(R.id.restricted_mature_content_switch)!!)
        val pinDialog = ShadowDialog.getLatestDialog()
        PhoneBackEnd.waitShown({ pinDialog.window!!.decorView }, activity.getString(R.string.enable_parental_controls_title))
        // No submit tap follows this entry; the next step only waits for the refusal.
        pinDialog.findViewById<CustomPinEditTextView>(R.id.pin_enforcement_overlay_txt)!!.setText("1234")
        // The latest dialog is looked up again inside the lambda, because the refusal can appear
        // in a newer dialog than pinDialog.
        PhoneBackEnd.waitShown({ ShadowDialog.getLatestDialog().window!!.decorView }, activity.getString(R.string.pin_incorrect_title))
        // This check shows the refusal followed a request to the back end.
        assertTrue(backEnd.paths.any { it.contains("/pin/validate.json") })
        backEnd.stop()
    }

    @Test
    fun theMenuOptionForTheLegalPathShowsTheLegalOptions() {
        val activity = Robolectric.buildActivity(MenuOptionActivity::class.java, view("/legal")).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is LegalOptionFragment)
        // Only a non-empty title is required here, whereas the privacy page test compares the
        // exact text.
        assertTrue(activity.supportActionBar!!.title!!.isNotEmpty())
        PhoneBackEnd.waitShown({ activity.window.decorView }, activity.getString(R.string.terms_of_service))
    }

    @Test
    fun thePrivacyPolicyPageLoadsTheAddressFromTheOperatorsDictionary() {
        // The assertion below expects {MOCK} to be replaced by the mock server's own base address.
        val backEnd = PhoneBackEnd(mapOf("/dictionary_en.json" to
            """{"privacy_policy_link_url": "{MOCK}/legal/privacy.html"}""")).start().loadDictionary()
        val activity = Robolectric.buildActivity(LegalOptionActivity::class.java, view("/privacy_policy")).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)!!
        // lastLoadedUrl records the address most recently passed to the WebView.
        assertEquals(backEnd.server.url("/legal/privacy.html").toString(), shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getString(R.string.privacy_policy), activity.supportActionBar!!.title.toString())
        backEnd.stop()
    }

    @Test
    fun aDictionaryEntryWithoutATextFallsBackToTheAppsOwnString() {
        // The null text for privacy_policy must leave the title at the app's bundled string.
        val backEnd = PhoneBackEnd(mapOf("/dictionary_en.json" to
            """{"privacy_policy_link_url": "{MOCK}/legal/privacy.html", "privacy_policy": null}""")).start().loadDictionary()
        val activity = Robolectric.buildActivity(LegalOptionActivity::class.java, view("/privacy_policy")).setup().get()
        assertEquals(activity.getString(R.string.privacy_policy), activity.supportActionBar!!.title.toString())
        backEnd.stop()
    }

    @Test
    fun aPrivacyPolicyAddressThatIsNoWebAddressIsToldWithAToast() {
        // This address lacks a scheme, so it counts as no web address, and the toast's wording
        // comes from the dictionary entry.
        val backEnd = PhoneBackEnd(mapOf("/dictionary_en.json" to """{"privacy_policy_link_url": "www.example.com/privacy",""" +
            """ "toast_webview_not_valid_url": "This page cannot be opened."}""")).start().loadDictionary()
        val activity = Robolectric.buildActivity(LegalOptionActivity::class.java, view("/privacy_policy")).setup().get()
        // A null value means the WebView was never asked to load anything.
        assertEquals(null, shadowOf(activity.findViewById<WebView>(R.id.webview)!!).lastLoadedUrl)
        assertEquals("This page cannot be opened.", ShadowToast.getTextOfLatestToast())
        backEnd.stop()
    }

    @Test
    fun theLegalOptionForTheDnsPathShowsTheDoNotSellScreen() {
        val activity = Robolectric.buildActivity(LegalOptionActivity::class.java, view("/dns_text")).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is DnsFragment)
        // The container lookup and the activity's own currentFragment must agree.
        assertTrue(activity.currentFragment is DnsFragment)
        // The message, both switches and the learn-more text each have a spot of their own.
        val dns = activity.currentFragment!!.requireView()
        JobTestSupport.assertApart(dns.findViewById(R.id.dns_message)!!, dns.findViewById(R.id.dns_global_switch)!!,
            dns.findViewById(R.id.dns_local_switch)!!, dns.findViewById(R.id.dns_learn_more_text)!!)
    }
}
