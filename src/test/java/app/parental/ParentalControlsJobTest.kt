/*
 * Drives the parental-control screens of a TV layout under Robolectric, against a SettingsBackEnd
 * built around a MockWebServer. Each case signs in an account with two profiles, shows a PIN
 * screen, the options screen or the playback gate, idles the main looper, and then checks the
 * texts the view tree displays. Input goes through the back end's helpers (typePin, clearPin,
 * select, press). Results are read back from pinsSent, the latest shown dialog and the navigator's
 * current fragment.
 */
package app.parental

import com.fortcollins.tv.platform.R
import app.parental3.ParentalControls
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay
import com.symerex.client.connect.tv.settings.SettingsBackEnd
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** TV job 20: parental controls and the PIN screens, driven with the remote and the on-screen keypad. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class ParentalControlsJobTest {
    /**
     * JUnit builds a new instance for each case, so every case gets its own server, and stop()
     * shuts it down afterwards.
     */
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * Every case starts here: the back end is started with profiles p1 and p2, and loadProfiles()
     * must return null before any screen is pushed.
     */
    private fun signedInAccount(): SettingsBackEnd {
        val back = SettingsBackEnd(server)
        back.start(listOf(back.profile("p1", "Ann", true), back.profile("p2", "Bob", false)))
        assertTrue(back.loadProfiles() == null)
        return back
    }

    /**
     * Reads the texts of the most recently shown dialog's window; this throws if no dialog has
     * been shown yet.
     */
    private fun latestDialogTexts() = SettingsBackEnd.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun aNewPinMustBeConfirmedWithTheSameDigitsBeforeTheAccountGetsIt() {
        val back = signedInAccount()
        back.tv.fragmentNavigator.pushUIFragmentImmediate(CreatePinFragment())
        back.idle()
        assertTrue(SettingsBackEnd.shownTexts(back.tv.fragmentNavigator.currentFragment!!.requireView()).contains("Create new PIN"))

        // Four digits on the create screen move on to the confirm screen, which
        // screen<ConfirmPinFragment>() then fetches.
        back.typePin("1234")
        val confirm = back.screen<ConfirmPinFragment>()
        assertTrue(SettingsBackEnd.shownTexts(confirm.requireView()).contains("Confirm PIN"))

        // A confirmation that differs from the first entry (4321 against 1234) must raise the PIN
        // incorrect alert and send nothing; the alert's texts become the failure message.
        back.typePin("4321")
        assertTrue(latestDialogTexts().toString(), latestDialogTexts().any { it.startsWith("PIN incorrect") })
        assertEquals(0, back.pinsSent.size)
        // The alert is dismissed and the looper idled so that the confirm screen takes input
        // again.
        ShadowDialog.getLatestDialog().dismiss()
        back.idle()

        // clearPin empties the mismatched digits first, so the retyped 1234 is the whole
        // confirmation entry.
        back.clearPin()
        back.typePin("1234")
        // The send is asynchronous: waitUntil pumps the main looper for up to 30 seconds until a
        // request is recorded, and single() then requires exactly one, carrying the quoted digits.
        JobTestSupport.waitUntil { back.pinsSent.isNotEmpty() }
        assertTrue(back.pinsSent.toString(), back.pinsSent.single().contains("\"1234\""))
        // The back end answered all the app asked: no "Server not available" alert came up during the case.
        assertEquals(listOf<String>(), ShadowDialog.getShownDialogs().flatMap { SettingsBackEnd.shownTexts(it.window!!.decorView) }
            .filter { it.startsWith("Server not available") })
    }

    @Test
    fun parentalOptionsShowTheirLabelsAndOpenTheirPinScreens() {
        val back = signedInAccount()
        back.tv.fragmentNavigator.pushUIFragmentImmediate(ParentalControlsFragment())
        back.idle()
        val options = back.screen<ParentalControlsFragment>()
        assertTrue(SettingsBackEnd.shownTexts(options.requireView()).containsAll(
            listOf("Parental controls", "Restrict content", "Parental status off", "Change PIN", "Forget PIN")))

        // Selecting the change-PIN row opens its screen; 11 children in the keys container is the
        // count every PIN screen here is checked for.
        back.select(R.id.change_pin_txt)
        val change = back.screen<ChangePinFragment>()
        assertTrue(SettingsBackEnd.shownTexts(change.requireView()).contains("Change PIN"))
        assertEquals(11, change.requireView().requireViewById<android.view.ViewGroup>(R.id.pin_view_keys_container).childCount)

        // Back must return to the options screen; the failure message carries the back end's
        // description and its last selection.
        back.press(android.view.KeyEvent.KEYCODE_BACK)
        assertTrue(back.describe() + " after " + back.lastSelect, back.tv.fragmentNavigator.currentFragment is ParentalControlsFragment)
        back.select(R.id.restricted_mature_content_txt)
        val toggle = back.screen<ParentalTogglePinFragment>()
        assertTrue(SettingsBackEnd.shownTexts(toggle.requireView()).contains("Enable parental controls"))
        assertEquals(11, toggle.requireView().requireViewById<android.view.ViewGroup>(R.id.pin_view_keys_container).childCount)
    }

    @Test
    fun playbackPinGateShowsTheRatingWithItsKeypad() {
        val back = signedInAccount()
        // The gate is shown directly with rating TV-MA and a callback that does nothing, so only
        // what it displays is checked, not what follows a PIN.
        TVParentalControlOverlay.show("TV-MA", back.tv.fragmentNavigator, object : ParentalControls.PinCheckCallback {
            override fun onSuccess() {}
            override fun onDismiss() {}
        })
        back.idle()
        val gate = back.screen<PinChallengeFragment>()
        assertTrue(SettingsBackEnd.shownTexts(gate.requireView()).contains("Parental check description: TV-MA"))
        assertEquals(11, gate.requireView().requireViewById<android.view.ViewGroup>(R.id.pin_view_keys_container).childCount)
    }
}
