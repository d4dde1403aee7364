/*
 * Tests cover the app-check step of the start. startWithAppCheck answers "/app_check.json" with a
 * given body and every other path with the start's usual answer or "{}", switches anonymous mode
 * off, and builds MainShellActivity. One test expects ForceUpgradeActivity with its cancel button
 * gone and its upgrade button opening the store link and finishing. The other expects the sign-in
 * screen when app_check is empty. The shared server is stopped in tearDown after the start's
 * sign-in wait has ended.
 */
package com.symerex.client.connect.mobile

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.featureflags.FeatureFlagStore
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.login.LoginActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 46: the start's app check opens the upgrade screen on a forced upgrade; upgrading opens the store and leaves. */
@RunWith(RobolectricTestRunner::class)
class UpgradeJobTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        JobTestSupport.endSignInWait()
        server.shutdown()
    }

    /**
     * Each test calls this once, since it starts the test's own server.
     */
    private fun startWithAppCheck(answer: String) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.contains("/app_check.json")) MockResponse().setBody(answer)
                else JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        // The flag is loaded before the shell is built, so the start reads anonymous mode as off.
        FeatureFlagStore.loadFlags(AppManager.instance, "{\"allow_anonymous_mode\": false}")
        Robolectric.buildActivity(MainShellActivity::class.java).setup()
    }

    @Test
    fun aForcedUpgradeAnswerOpensTheUpgradeScreenWhoseButtonOpensTheStoreAndCloses() {
        startWithAppCheck("""{"app_check":"forced_upgrade","url":"market://details?id=x","message":"Version 2 is required"}""")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The wait peeks without consuming, and the next line then takes the same intent off the
        // queue.
        JobTestSupport.waitUntil { app.peekNextStartedActivity()?.component?.className == ForceUpgradeActivity::class.java.name }

        // Building the screen from the started intent hands it the start's url and message.
        val activity = Robolectric.buildActivity(ForceUpgradeActivity::class.java, app.nextStartedActivity).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.upgrade_cancel_button)!!.visibility)
        // The screen shows its title, the message and the upgrade button's word; Cancel, hidden on a forced upgrade, has its word.
        assertEquals(listOf("Upgrade", "Version 2 is required", "Upgrade"), PhoneBackEnd.shownTexts(activity.window.decorView))
        // The hidden button keeps its word, which shownTexts skipped because the button is not
        // shown.
        assertEquals("Cancel", activity.findViewById<TextView>(R.id.upgrade_cancel_button)!!.text.toString())
        // The message and the upgrade button each have a spot of their own.
        JobTestSupport.assertApart(activity.findViewById(R.id.upgrade_textview)!!, activity.upgradeButton)

        JobTestSupport.tap(activity.upgradeButton)
        // This reads the intent the upgrade screen itself started, which is separate from the
        // application's queue.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=x", store.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutAnUpgradeTheStartGoesOnToTheSignInPrompt() {
        // An empty app_check value counts as no upgrade.
        startWithAppCheck("""{"app_check":""}""")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The first activity started after the shell is taken as the start's next step.
        JobTestSupport.waitUntil { app.peekNextStartedActivity() != null }
        val prompt = app.nextStartedActivity
        assertEquals(LoginActivity::class.java.name, prompt.component?.className)
        // Leaving the sign-in screen ends the start's wait for credentials.
        Robolectric.buildActivity(LoginActivity::class.java, prompt).setup().pause().stop().destroy()
    }
}
