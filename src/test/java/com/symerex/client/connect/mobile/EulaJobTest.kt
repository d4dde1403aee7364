/*
 * Two Robolectric tests cover the EULA gate. The first resumes a settings menu screen with the
 * EULA check switched on and expects a showing dialog with the EULA message and its terms, privacy
 * and accept texts. The second drives the full-screen EulaActivity, taps accept, and expects the
 * acceptance stored and the screen finishing. Both first remove "EULA_ACCEPTED", so neither
 * depends on what an earlier test in the same process stored.
 */
package com.symerex.client.connect.mobile

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import app.featureflags.FeatureFlagStore
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.settings.MenuOptionActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EulaJobTest {

    @Test
    fun aScreenResumedWithTheEulaUnacceptedShowsTheEulaOverlay() {
        // commit() writes before it returns, so the screen built next already sees no acceptance.
        AppPreferences.getInstance().preferences.edit().remove("EULA_ACCEPTED").commit()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("app://x/help"))
        val controller = Robolectric.buildActivity(MenuOptionActivity::class.java, intent).create().start()
        // The start's own flag load runs first; the EULA check is then switched on as a remote flag would.
        shadowOf(Looper.getMainLooper()).idle()
        // The flag is loaded after the start's own load has run but before resume, so the check
        // that runs on resume reads it as on.
        FeatureFlagStore.loadFlags(AppManager.instance, "{\"enable_eula_check\": true}")
        try {
            controller.resume()
        } finally {
            // This sits in finally, so it runs even when resume throws.
            FeatureFlagStore.loadFlags(AppManager.instance, null)
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.eula_message)!!.text.isNotEmpty())
        val app = AppManager.instance
        // waitShown idles the main looper for up to 30 s until the dialog's decor view shows all
        // three texts, then fails with what was shown.
        PhoneBackEnd.waitShown({ dialog.window!!.decorView }, app.getString(R.string.terms_of_service),
            app.getString(R.string.privacy_policy), app.getString(R.string.eula_accept_button_text))
    }

    @Test
    fun acceptingTheFullScreenEulaWithoutAProfileRecordsItAndCloses() {
        AppPreferences.getInstance().preferences.edit().remove("EULA_ACCEPTED").commit()
        val activity = Robolectric.buildActivity(EulaActivity::class.java).setup().get()
        // The terms and the accept button each have a spot of their own.
        JobTestSupport.assertApart(activity.findViewById(R.id.eula_textview)!!, activity.findViewById(R.id.accept_eula_button)!!)
        JobTestSupport.tap(activity.findViewById<android.view.View>(R.id.accept_eula_button)!!)
        // The default of false makes a missing key fail the assertion.
        assertTrue(AppPreferences.getInstance().preferences.getBoolean("EULA_ACCEPTED", false))
        assertTrue(activity.isFinishing)
    }
}
