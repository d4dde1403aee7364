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
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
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

    /** The start's own sequence clears the cache, passes the internet check and asks the back end for its config. */
    private fun assertStartsToSplash(tv: Boolean) {
        val server = MockWebServer()
        val paths = CopyOnWriteArrayList<String>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path!!)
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
