/*
 * Two TV start tests run under Robolectric's television qualifier, each against a MockWebServer
 * that falls back to JobTestSupport.startAnswer and then to an empty JSON object. Each test sets
 * the dispatcher, starts the server, points the app at it and loads flags before building
 * MainShellActivity. The first signs in and expects the terms screen over the main menu. The
 * second expects Back on the login screen to finish the shell.
 */
package com.symerex.client.connect.tv

import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import app.featureflags.FeatureFlagStore
import app.resources.VidManager
import app.mainmenu.MainMenuFragment
import app.terms.TermsOfUseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainShellActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 24 and 37 on TV: the launcher's start signs in, attaches the main menu and shows the terms of use at first login. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvStartJobTest {

    /**
     * JUnit makes a new instance of the class for each test, so each test gets a new server, which
     * tearDown shuts down.
     */
    private val server = MockWebServer()

    /** The chosen provider is kept in the app's preferences, which outlive a test. */
    @After
    fun tearDown() {
        JobTestSupport.endSignInWait()
        server.shutdown()
        VidManager.getInstance().reset()
    }

    @Test
    fun aFirstSignInOnTvReachesTheMainMenuAndShowsTheTermsOfUse() {
        // Only the dictionary request gets a fixed answer. Every other path goes to startAnswer,
        // and where that returns null the app gets an empty object.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.contains("/dictionary_en.json"))
                    // This terms_of_service_text is the exact string the terms screen is checked
                    // for below.
                    MockResponse().setBody("""{"terms_of_service_text":"Terms of use, version 7"}""")
                else JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        FeatureFlagStore.loadFlags(AppManager.instance, JobTestSupport.SIGN_IN_FLAGS)
        val shell = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        assertTrue(AppManager.isTv())
        JobTestSupport.chooseProvider(JobTestSupport.PROVIDER)
        val login = JobTestSupport.awaitStarted(LoginActivity::class.java).get()
        JobTestSupport.submitSignIn(login, "viewer@example.com", JobTestSupport.GOOD_PASSWORD)

        // The safe cast gives null while the container holds no TvControllerFragment yet, so the
        // condition reads false instead of throwing, until the terms are on top.
        JobTestSupport.waitUntil {
            val tv = shell.supportFragmentManager.findFragmentById(R.id.main_shell_container) as? TvControllerFragment
            tv?.fragmentNavigator?.currentFragment is TermsOfUseFragment
        }
        val tv = shell.supportFragmentManager.findFragmentById(R.id.main_shell_container) as TvControllerFragment
        val terms = tv.fragmentNavigator.currentFragment as TermsOfUseFragment
        assertEquals("Terms of use, version 7", terms.requireView().findViewById<TextView>(R.id.terms_of_use_txt)!!.text.toString())
        // The terms are pushed over the main menu, the navigator's root screen.
        assertTrue(tv.fragmentNavigator.fragmentManager.findFragmentByTag("0") is MainMenuFragment)
    }

    @Test
    fun backOnTheTvSignInScreenClosesTheApp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        // Anonymous mode off is the only flag here. No provider is chosen, and the test expects
        // the shell to start the login activity on its own.
        FeatureFlagStore.loadFlags(AppManager.instance, "{\"allow_anonymous_mode\": false}")
        val shell = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        val login = JobTestSupport.awaitStarted(LoginActivity::class.java)

        login.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Idling the main looper runs whatever the Back handling posted, so isFinishing is read
        // after that work.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(shell.isFinishing)
        // The login controller is taken through pause, stop and destroy so it does not stay open
        // after the test.
        login.pause().stop().destroy()
    }
}
