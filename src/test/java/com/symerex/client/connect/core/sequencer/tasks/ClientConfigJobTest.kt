/*
 * Runs LoadClientConfigTask through JobTestSupport.run, which returns the task's error or null,
 * against a mock server queued with a single response or never started. The tests check the
 * request path, how server values are merged over the bundled config and what is copied into
 * preferences and auth settings.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.util.OperatorConfig
import org.robolectric.RuntimeEnvironment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.sequencer.task.BaseSequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 35: the start's LoadClientConfigTask fetches the MOBI client config and lays it over the bundled defaults. */
@RunWith(RobolectricTestRunner::class)
class ClientConfigJobTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun pointMobiAtServer() = JobTestSupport.pointMobiAt(server)

    private fun run(task: BaseSequencerTask): Throwable? = JobTestSupport.run(task)

    @Test
    fun serverConfigOverridesTheBundledDefaultsAndSetsTheSessionLength() {
        // The body sets only three keys, so every other key keeps its bundled value.
        server.enqueue(MockResponse().setBody(
            """{"fail_open_api_cache_period_secs": 60, "mobile_session_length_minutes": 45, "support_single_pass_auth": true}"""))
        server.start()
        pointMobiAtServer()
        val config = AppManager.getDependencyProvider().getClientConfig()

        assertNull(run(LoadClientConfigTask(RuntimeEnvironment.getApplication(), config)))

        // The config is fetched from the operator's client_config.json, with a query string after
        // it.
        assertTrue(server.takeRequest().path!!.startsWith("/core/v5/config/${OperatorConfig.baseUrl}/client_config.json?"))
        assertEquals(60, config.getInt("fail_open_api_cache_period_secs"))
        // remote_logging_distribution_pct is not in the server body, so this reads the bundled
        // value, which the test expects to be 0.
        assertEquals(0.0, config.getDouble("remote_logging_distribution_pct"), 0.0)
        // The session length is copied out of the config into the app preferences.
        assertEquals(45, AppPreferences.getInstance().preferences.getInt("mobile_session_length_minutes", 0))
        assertTrue(AppManager.component.authController.authSettings.singlePass)
    }

    @Test
    fun serverErrorFailsTheTask() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.start()
        pointMobiAtServer()

        // A 500 answer makes run return the task's error instead of null.
        assertTrue(run(LoadClientConfigTask(RuntimeEnvironment.getApplication(),
            AppManager.getDependencyProvider().getClientConfig())) != null)
    }

    @Test
    fun offlineTheBundledConfigIsAppliedAndTheTaskCompletesOnce() {
        // No server is started or pointed at here, so the fetch cannot reach a config.
        val config = AppManager.getDependencyProvider().getClientConfig()

        assertNull(run(LoadClientConfigTask(RuntimeEnvironment.getApplication(), config)))

        // completions counts task completions; exactly one shows the failed fetch did not complete
        // the task a second time.
        assertEquals(1, JobTestSupport.completions)
        // 30 minutes is the session length the bundled config gives when nothing is fetched.
        assertEquals(30, AppPreferences.getInstance().preferences.getInt("mobile_session_length_minutes", 0))
    }
}
