/*
 * Drives the legal, privacy and first-run agreement screens with remote key presses under
 * Robolectric and checks what each screen shows. Most tests go through SettingsBackEnd on a
 * MockWebServer: openLegal starts it with two profiles, may load a feature-flags JSON, pushes the
 * settings category and selects the legal option. The last test runs a full sign-in through
 * TvSignIn with its own request handler instead. Flags go into a store reached through the class
 * rather than the test instance, so the After step passes null to it as well as shutting the
 * server down.
 */
package com.symerex.client.connect.tv.settings.legal

import app.featureflags.FeatureFlagStore
import app.mainmenu.TvBaseFragment
import app.legal.TermsOfServiceManager
import app.terms.TermsOfServiceFragment
import app.terms.TermsOfUseFragment
import app.tv.privacy.PrivacyMenuFragment
import android.view.KeyEvent
import android.view.View
import ui.settings.PersonalizedAdsFragment
import viewership.ViewershipSettingsFragment
import com.fortcollins.tv.platform.R
import app.mainmenu.MainMenuFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvSignIn
import com.symerex.client.connect.tv.settings.SettingsBackEnd
import com.symerex.client.connect.tv.settings.TitleDescriptionFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import viewership.TermsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** TV job 21: the legal menu, reached from the settings menu with the remote. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class LegalJobTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a server of its own.
     */
    private val server = MockWebServer()

    @After
    fun stop() {
        server.shutdown()
        // The flags live in a store reached through the class, not this instance, so this call
        // runs after every test, whatever flags that test loaded.
        FeatureFlagStore.loadFlags(AppManager.instance, null)
    }

    /**
     * With flags left null the store is not touched; a JSON string is loaded only after start has
     * run.
     */
    private fun openLegal(flags: String? = null): SettingsBackEnd {
        val back = SettingsBackEnd(server)
        back.start(listOf(back.profile("p1", "Ann", true), back.profile("p2", "Bob", false)))
        // The flags go in before the settings screen is pushed, so the menus built after this
        // point can read them.
        if (flags != null) FeatureFlagStore.loadFlags(AppManager.instance, flags)
        back.tv.fragmentNavigator.pushUIFragmentImmediate(TvBaseFragment.createForCategory("settings"))
        back.idle()
        // Leaves the legal menu as the current screen; callers take it with back.screen.
        back.select(R.id.tv_settings_menu_option_legal)
        return back
    }

    @Test
    fun termsOptionShowsItsLabelAndOpensTheTermsWhileNielsenStaysHidden() {
        val back = openLegal()
        val legal = back.screen<LegalMenuFragment>()
        val shown = SettingsBackEnd.shownTexts(legal.requireView())
        // An exact list, so without flags any extra option shown on the legal menu, such as the
        // do-not-sell ones, fails this check.
        assertEquals(listOf("Legal", "Terms of service"), shown)
        // Focus starts on the terms option as soon as the menu opens, with no key pressed.
        assertTrue(legal.legalView.tvLegalMenuOptionTermsCondition.isFocused)

        back.select(R.id.tv_legal_menu_option_terms_condition)
        assertTrue(back.describe() + " after " + back.lastSelect, back.tv.fragmentNavigator.currentFragment is TermsOfServiceFragment)
        // Checked after the terms screen is on top: the legal menu still holds the id of the
        // option that opened it.
        assertEquals(R.id.tv_legal_menu_option_terms_condition, legal.focusedViewId)
        // The screen shows its title (the dictionary is missing here, so the app's own string).
        assertEquals(listOf("Terms of service"), SettingsBackEnd.shownTexts(back.screen<TermsOfServiceFragment>().requireView()))
    }

    @Test
    fun doNotSellOptionsShowWithTheirFlagAndOpenTheirScreens() {
        // With this flag on, the legal menu gains Statement and DNS personal, in that order after
        // Terms of service.
        val back = openLegal("""{"enable_do_not_sell_personal_Information":true}""")
        val legal = back.screen<LegalMenuFragment>()
        assertEquals(listOf("Legal", "Terms of service", "Statement", "DNS personal"), SettingsBackEnd.shownTexts(legal.requireView()))

        back.select(R.id.tv_legal_menu_option_dns)
        val dns = back.screen<DNSFragment>()
        // The global switch starts in its off state.
        assertEquals("DNS off", dns.globalDnsSwitch.text.toString())
        assertEquals("DNS personal", dns.titleText!!.text.toString())
        // Title, body, both switches and the learn-more text each on a spot of their own; the remote's DOWN reaches the
        // global switch (the screen takes no focus of its own), and DOWN again the local one.
        val page = dns.requireView()
        JobTestSupport.assertApart(dns.titleText!!, page.requireViewById(R.id.dns_body), dns.globalDnsSwitch, dns.localDnsSwitch,
            page.requireViewById(R.id.dns_learn_more_textview))
        // At most three DOWN presses, stopping once the global switch has focus; the bound ends
        // the loop if focus never gets there, and the assert below then reports it.
        for (i in 0 until 3) if (!dns.globalDnsSwitch.isFocused) back.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(back.describe(), dns.globalDnsSwitch.isFocused)
        back.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(back.describe(), dns.localDnsSwitch.isFocused)

        // The statement screen shows its title above its text.
        back.press(KeyEvent.KEYCODE_BACK)
        // BACK first returns to the legal menu, so the statement option can be selected.
        back.select(R.id.tv_legal_menu_option_accessibility_statement)
        val statement = back.screen<TitleDescriptionFragment>().requireView()
        // The screen's title and its body text, in that order.
        assertEquals(listOf("Statement", "Statement."), SettingsBackEnd.shownTexts(statement))
        JobTestSupport.assertApart(statement.requireViewById(R.id.title_txt), statement.requireViewById(R.id.description_text))
    }

    @Test
    fun doNotSellSwitchesTurnOverWithTheRemote() {
        val back = openLegal("""{"enable_do_not_sell_personal_Information":true}""")
        back.select(R.id.tv_legal_menu_option_dns)
        val dns = back.screen<DNSFragment>()
        // Reads both labels each time as a pair, global first, so each check below shows both
        // switches.
        val shown = { listOf(dns.globalDnsSwitch.text.toString(), dns.localDnsSwitch.text.toString()) }
        for (i in 0 until 3) if (!dns.globalDnsSwitch.isFocused) back.press(KeyEvent.KEYCODE_DPAD_DOWN)
        // OK on the global switch turns it on, and the local one with it; OK again turns only the global one off.
        back.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // First OK: global off to on, and the local switch follows it to on.
        assertEquals(listOf("DNS on", "DNS on"), shown())
        back.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Second OK: only the global switch goes off; the local one stays on.
        assertEquals(listOf("DNS off", "DNS on"), shown())
        // The local switch below turns off and on again.
        back.press(KeyEvent.KEYCODE_DPAD_DOWN)
        back.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // OK on the local switch turns it from on to off; the global one stays off throughout.
        assertEquals(listOf("DNS off", "DNS off"), shown())
        back.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("DNS off", "DNS on"), shown())
    }

    @Test
    fun privacyOptionsShowWithTheOperatorsTextsAndOpenTheirAgreements() {
        val back = SettingsBackEnd(server)
        // Set before start, so the back end serves these texts as the operator's dictionary.
        back.dictionary = """{"personalized_ads_text":"Ads here are picked for you.","viewership_data_sharing_text":"What you watch may be shared."}"""
        back.start(listOf(back.profile("p1", "Ann", true), back.profile("p2", "Bob", false)))
        // Both loads return null here; the texts must be in place before the privacy screens read
        // them.
        assertNull(back.loadProfiles())
        assertNull(back.loadDictionary())
        back.tv.fragmentNavigator.pushUIFragmentImmediate(TvBaseFragment.createForCategory("settings"))
        back.idle()
        // The settings menu offers Privacy before it is selected.
        assertTrue(SettingsBackEnd.shownTexts(back.tv.fragmentNavigator.currentFragment!!.requireView()).contains("Privacy"))

        back.select(R.id.tv_settings_menu_option_privacy)
        val privacy = back.screen<PrivacyMenuFragment>()
        // Before any answer, both agreements show Do not allow.
        assertEquals(listOf("Personalized ads", "Do not allow", "Viewership data sharing", "Do not allow"),
            SettingsBackEnd.shownTexts(privacy.requireView()))

        back.select(R.id.viewership_data_sharing_txt)
        val viewership = back.screen<ViewershipSettingsFragment>()
        assertTrue(SettingsBackEnd.shownTexts(viewership.requireView()).contains("What you watch may be shared."))
        // BACK returns to the privacy menu before the ads option is selected.
        back.press(KeyEvent.KEYCODE_BACK)
        back.select(R.id.personalized_ads_txt)
        val ads = back.screen<PersonalizedAdsFragment>()
        assertTrue(SettingsBackEnd.shownTexts(ads.requireView()).contains("Ads here are picked for you."))
    }

    @Test
    fun firstRunTermsAreAcceptedWithTheRemoteAndNotAskedAgain() {
        val back = SettingsBackEnd(server)
        back.dictionary = """{"terms_of_service_text":"Use the service kindly."}"""
        back.start(listOf(back.profile("p1", "Ann", true), back.profile("p2", "Bob", false)))
        assertNull(back.loadProfiles())
        assertNull(back.loadDictionary())
        // Calling the login flow controller with false and idling brings up the terms of use
        // screen that the next line expects.
        back.tv.loginFlowController!!.onStatusChanged(false)
        back.idle()

        val terms = back.screen<TermsOfUseFragment>()
        assertTrue(SettingsBackEnd.shownTexts(terms.requireView()).containsAll(listOf("Use the service kindly.", "Accept")))
        // The option button opens the full terms, which show the dictionary's text under the
        // title.
        back.select(R.id.terms_select_option_view)
        val full = back.screen<TermsOfServiceFragment>()
        assertEquals(listOf("Terms of service", "Use the service kindly."), SettingsBackEnd.shownTexts(full.requireView()))
        back.press(KeyEvent.KEYCODE_BACK)
        // Identity, not type: BACK returns to the same terms screen instance.
        assertTrue(back.describe() + " after " + back.lastSelect, back.tv.fragmentNavigator.currentFragment === terms)
        // Focus comes back to the option button, the start point for the DOWN below.
        assertTrue(terms.focusDownToAcceptBtn.isFocused)
        // The remote's down key follows the option button's next-down focus to the accept button.
        val accept = terms.focusDownToAcceptBtn.focusSearch(View.FOCUS_DOWN)!!
        assertEquals(R.id.terms_select_option_accept, accept.id)
        back.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(back.describe(), accept.isFocused)
        back.press(KeyEvent.KEYCODE_DPAD_CENTER)

        // Once accepted, the terms screen is gone, and a new TermsOfServiceManager also reports
        // nothing left to accept.
        assertFalse(back.tv.fragmentNavigator.currentFragment is TermsOfUseFragment)
        assertFalse(TermsOfServiceManager().needsTermsAcceptance())
    }

    @Test
    fun firstRunAgreementsAreAnsweredWithTheRemoteAndThePrivacyMenuReadsTheAnswersBack() {
        // The operator's dictionary holds both agreements' texts; the partner apps' provider list fails.
        val back = TvSignIn { request ->
            val path = request.path!!
            when {
                path.contains("dictionary") -> MockResponse().setBody(
                    """{"personalized_ads_text":"Ads here are picked for you.","viewership_data_sharing_text":"What you watch may be shared."}""")
                path.contains("/providers.json") -> MockResponse().setResponseCode(500)
                else -> null
            }
        }
        try {
            back.start()
            // Remote keys are sent to the shell's window, and focus is read from it.
            val window = back.shell.get().window
            // Read again on each call, since the navigator's current screen changes through the
            // run.
            val screen = { back.tv()!!.fragmentNavigator.currentFragment }
            // After sign-in the personalised ads agreement asks first, its buttons labelled; Allow is below the option button.
            JobTestSupport.waitUntil { screen() is PersonalizedAdsFragment && screen()!!.view != null }
            assertTrue(SettingsBackEnd.shownTexts(screen()!!.requireView()).containsAll(
                listOf("Ads here are picked for you.", "Select an option", "Allow", "Do not allow")))
            // DOWN then OK chooses Allow for personalised ads, the answer read back at the end.
            SignedInTv.remote(window, KeyEvent.KEYCODE_DPAD_DOWN)
            SignedInTv.remote(window, KeyEvent.KEYCODE_DPAD_CENTER)
            // Then the viewership agreement: the remote declines it.
            JobTestSupport.waitUntil { screen() is TermsFragment && screen()!!.view != null }
            assertTrue(SettingsBackEnd.shownTexts(screen()!!.requireView()).containsAll(listOf("What you watch may be shared.", "Allow", "Do not allow")))
            // Two DOWN presses reach Do not allow on this screen before OK.
            SignedInTv.remote(window, KeyEvent.KEYCODE_DPAD_DOWN)
            SignedInTv.remote(window, KeyEvent.KEYCODE_DPAD_DOWN)
            SignedInTv.remote(window, KeyEvent.KEYCODE_DPAD_CENTER)
            // After the agreements the profile picker comes up; the first profile leads to the
            // main menu.
            JobTestSupport.waitUntil { SignedInTv.profileCells(back.tv()).isNotEmpty() }
            SignedInTv.pickFirstProfile(window, back.tv())
            JobTestSupport.waitUntil { screen() is MainMenuFragment }

            // The settings tab's privacy option shows the answers: ads allowed, viewership data not shared.
            back.tv()!!.fragmentNavigator.pushUIFragmentImmediate(TvBaseFragment.createForCategory("settings"))
            // Waits until some view holds focus, so the DOWN loop has a start point.
            JobTestSupport.waitUntil { window.decorView.findFocus() != null }
            // At most eight DOWN presses, stopping once the privacy option has focus.
            for (i in 0 until 8) {
                if (window.decorView.findFocus()?.id == R.id.tv_settings_menu_option_privacy) break
                SignedInTv.remote(window, KeyEvent.KEYCODE_DPAD_DOWN)
            }
            SignedInTv.remote(window, KeyEvent.KEYCODE_DPAD_CENTER)
            JobTestSupport.waitUntil { screen() is PrivacyMenuFragment }
            // Ads read back as Allow and viewership as Do not allow, matching the two answers
            // given.
            assertEquals(listOf("Personalized ads", "Allow", "Viewership data sharing", "Do not allow"),
                SettingsBackEnd.shownTexts(screen()!!.requireView()))
        } finally {
            // Runs whether or not an assertion failed, so the sign-in run is stopped before the
            // next test.
            back.stop()
        }
    }
}
