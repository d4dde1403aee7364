/*
 * Tests drive the app's start from MainShellActivity against a MockWebServer. On a phone and under
 * the "television" qualifier, the launcher creates a MobileAppManager, shows SplashFragment, and
 * reaches both the client config request and the probe path "/". The splash lists no overrides
 * when none are set. When the first client config answers 500, an error dialog appears, and its
 * retry carries the start to the main screen. Each server test calls pointMobiAt before building
 * the shell, because the start begins requesting during setup.
 */
package com.symerex.client.connect.mobile

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    @Test
    fun launcherStartsTheAppAndShowsTheSplashWhileTheStartupRuns() = assertStartsToSplash(tv = false)

    @Test
    @Config(qualifiers = "television")
    fun onTvTheSameLauncherStartsTheAppAsATv() = assertStartsToSplash(tv = true)

    @Test
    fun theSplashListsNoOverridesWhenNoneAreSet() {
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        val splash = activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) as SplashFragment
        assertEquals("", splash.overridesText.text.toString())
    }

    /** Job 35: a start whose client config answers 500 shows the error with a retry, and the retried start goes on to the main screen. */
    @Test
    fun aStartWhoseConfigFailsShowsTheErrorAndItsRetryStartsAgain() {
        val server = MockWebServer()
        val configs = AtomicInteger()
        // getAndIncrement returns 0 only for the first config request, so that one alone gets 500.
        // The retried request takes the count from 1 to 2 and gets the start's usual answer, and
        // any path startAnswer does not cover gets "{}".
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.contains("/client_config.json") && configs.getAndIncrement() == 0) MockResponse().setResponseCode(500)
                else JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        Robolectric.buildActivity(MainShellActivity::class.java).setup()

        // The error shows once the config's answer has come.
        JobTestSupport.waitUntil { ShadowDialog.getLatestDialog() != null }
        PhoneBackEnd.waitShown({ ShadowDialog.getLatestDialog().window!!.decorView }, "Server not available", "Try again")
        // The tap lands on whichever view around the shown "Try again" text takes the touch.
        PhoneBackEnd.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Try again")
        // The splash follows the retried start to its end and routes the phone to the main screen.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peekNextStartedActivity leaves the intent queued, so the wait only observes that the
        // main screen was asked for.
        JobTestSupport.waitUntil { app.peekNextStartedActivity()?.let { JobTestSupport.activityOf(it) } == MainActivity::class.java.name }
        // A count of 2 means exactly the failed request plus one retry reached the server before
        // the main screen was started.
        assertEquals(2, configs.get())
        // The start's wait for sign-in is ended before the mock stops.
        JobTestSupport.endSignInWait()
        server.shutdown()
    }

    /** The start's own sequence clears the cache, passes the internet check and asks the back end for its config. */
    private fun assertStartsToSplash(tv: Boolean) {
        val server = MockWebServer()
        // The dispatcher adds paths on the server's thread while the test thread reads them, so a
        // copy-on-write list is used.
        val paths = CopyOnWriteArrayList<String>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path!!)
                // Every path gets an empty object, which is enough for the start to move on; only
                // the requested paths are checked.
                return MockResponse().setBody("{}")
            }
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        assertTrue(AppManager.instance is MobileAppManager)
        assertEquals(tv, AppManager.isTv())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) is SplashFragment)
        JobTestSupport.waitUntil { paths.any { it.contains("/client_config.json") } }
        assertTrue("the internet check asked the probe address", "/" in paths)
        server.shutdown()
    }
}
