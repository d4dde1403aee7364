package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask2
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientConfig2
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import javax.inject.Provider

/** Job 35: the start's LoadClientConfigTask fetches the MOBI client config and lays it over the bundled defaults. */
@RunWith(RobolectricTestRunner::class)
class ClientConfigJobTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /** The release build only talks https:443; the test's connector reaches the mock over http. */
    private fun pointMobiAtServer() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        AppManager.getDependencyProvider().mobiRestConnectorProvider = Provider {
            MobiRestConnector(MobiRestSettings("http", server.hostName, server.port,
                ClientConfig2.getCarrier(), ClientConfig2.getProduct(), ClientConfig2.getVersion()))
        }
    }

    private var completions = 0

    private fun run(task: SequencerTask2): Throwable? {
        var done = false
        var error: Throwable? = null
        task.setListener(object : SequencerTask2.Listener {
            override fun onCompleted() { done = true; completions++ }
            override fun onError(ex: Throwable) { error = ex }
        })
        task.execute()
        val end = System.currentTimeMillis() + 10_000
        while (!done && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("task finished", done || error != null)
        return error
    }

    @Test
    fun serverConfigOverridesTheBundledDefaultsAndSetsTheSessionLength() {
        server.enqueue(MockResponse().setBody(
            """{"fail_open_api_cache_period_secs": 60, "mobile_session_length_minutes": 45, "support_single_pass_auth": true}"""))
        server.start()
        pointMobiAtServer()
        val config = AppManager.getDependencyProvider().getClientConfig()

        assertNull(run(LoadClientConfigTask(RuntimeEnvironment.getApplication(), config)))

        assertTrue(server.takeRequest().path!!.startsWith("/core/v5/config/mobi/connect/1.0/client_config.json?"))
        assertEquals(60, config.getInt("fail_open_api_cache_period_secs"))
        assertEquals(0.0, config.getDouble("remote_logging_distribution_pct"), 0.0)
        assertEquals(45, AppPreferences.getInstance().preferences.getInt("mobile_session_length_minutes", 0))
        assertTrue(AppManager.component.authController.authSettings.singlePass)
    }

    @Test
    fun serverErrorFailsTheTask() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.start()
        pointMobiAtServer()

        assertTrue(run(LoadClientConfigTask(RuntimeEnvironment.getApplication(),
            AppManager.getDependencyProvider().getClientConfig())) != null)
    }

    @Test
    fun offlineTheBundledConfigIsAppliedAndTheTaskCompletesOnce() {
        val config = AppManager.getDependencyProvider().getClientConfig()

        assertNull(run(LoadClientConfigTask(RuntimeEnvironment.getApplication(), config)))

        assertEquals(1, completions)
        assertEquals(30, AppPreferences.getInstance().preferences.getInt("mobile_session_length_minutes", 0))
    }
}
