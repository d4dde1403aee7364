/*
 * Builds the app's MOBI connector against a mock server and checks behaviour that rides on it. The
 * tests cover an opmode response header turning on recovery mode, CachePollingTask's rule for
 * which polling periods fetch, and a fetched cache buster reaching later guide requests. All tests
 * share the app's dependency provider, so the connector provider and client config values they set
 * change app-wide state.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.os.Looper
import app.connect.component.RestClientModule
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.task.BaseSequencerTask
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.ProfileListResponse
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import javax.inject.Provider

/** Job 45: the MOBI connector as the app builds it reacts to the disaster recovery header; the cache buster polls MOBI. */
@RunWith(RobolectricTestRunner::class)
class ResilienceJobTest {

    private val server = MockWebServer()
    private val app = AppManager.getDependencyProvider()

    @After
    fun stop() {
        // Polling is stopped after each test so a scheduled cache poll does not outlive the
        // server.
        app.pollingManager.stopPolling()
        server.shutdown()
    }

    /** The app's own connector chain (fail-open, disaster recovery, ...), reaching the mock over http. */
    private fun connector(): MobiRestConnector {
        // connector() starts the server, so a test that calls it must not start the server again.
        server.start()
        val connector = RestClientModule.createConnector(RuntimeEnvironment.getApplication(),
            RestClientModule.createSettings(server.port, "http", server.hostName), app.profileDataCache, null,
            { emptySet<String>() }, null, false, false)
        // Swapping the provider makes later lookups of the app's connector return this one.
        app.mobiRestConnectorProvider = Provider { connector }
        return connector
    }

    @Test
    fun anOpmodeHeaderOnAMobiResponsePutsTheAppInRecoveryMode() {
        // The only queued response carries opmode 1 on an ordinary offers body.
        server.enqueue(MockResponse().setBody("""{"offers":[]}""").addHeader("x-symerex-opmode", "1"))
        val api = connector().coreServices
        // A registered profile list and a selected profile are set up before the request, so the
        // header arrives while the app has a chosen profile.
        app.profileManager.mProfilesInfo.get().profileListResponse = ProfileListResponse().apply {
            profile_stat = ProfileListResponse.ProfileStat().apply { registered = 1 }
        }
        app.profileManager.setProfileSelected(true)
        val recovery = app.disasterRecoveryManager
        assertFalse(recovery.isInRecoveryMode)

        // toBlocking().first() waits on the test thread until the offer response has been
        // received.
        api.getOfferDetailsObservable("o1", "launch_sequence").toBlocking().first()

        // Recovery mode may be switched on by work posted to the main looper, so the loop idles it
        // and polls every 20 ms for up to 5 seconds.
        val end = System.currentTimeMillis() + 5_000
        while (!recovery.isInRecoveryMode && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(recovery.isInRecoveryMode)
    }

    @Test
    fun cachePollingFetchesTheCacheBusterOnlyForPeriodsFromThreeMinutesToAnHour() {
        server.enqueue(MockResponse().setBody("""{"cache_buster":"42"}"""))
        connector()
        val config = app.clientConfig
        val task = CachePollingTask(RuntimeEnvironment.getApplication(), config)
        var done = 0
        task.setListener(object : BaseSequencerTask.Listener {
            override fun onCompleted() { done++ }
            override fun onError(ex: Throwable) {}
        })

        // 60 seconds is below the three-minute floor, so no request reaches the server within 500
        // ms; the skipped run still calls onCompleted.
        config.values["enable_cache_buster_polling_sec"] = 60
        task.execute()
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS))

        // 180 seconds is exactly three minutes, the shortest period that fetches.
        config.values["enable_cache_buster_polling_sec"] = 180
        // Although the skipped run called onCompleted, isCompleted is still false; only the run
        // that fetches sets it, and done then reaches 2.
        assertFalse(task.isCompleted())
        task.execute()
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS)!!.path!!.contains("/cache_buster.json"))
        assertTrue(task.isCompleted())
        assertEquals(2, done)
    }

    @Test
    fun aChangedCacheBusterReachesTheNextGuideRequest() {
        // Read by the dispatcher on each poll, so changing it changes the next cache_buster
        // answer.
        var buster = "1700000001"
        val guideCalls = java.util.concurrent.LinkedBlockingQueue<String>()
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest): MockResponse = when {
                // The value goes into the JSON without quotes, so the response holds a number.
                request.path!!.contains("/cache_buster.json") -> MockResponse().setBody("""{"cache_buster": $buster}""")
                request.path!!.contains("/programs") -> {
                    guideCalls.add(request.path!!)
                    MockResponse().setBody("""{"total": 0, "programs": []}""")
                }
                else -> MockResponse().setBody("{}")
            }
        }
        server.start()
        com.symerex.client.connect.core.JobTestSupport.pointMobiAt(server)
        val guide = app.epgManager.batchLoader!!
        guide.fetchPrograms(listOf("c1", "c2"), 1_700_000_000L)
        // Before any poll, guide requests carry no cache_buster parameter.
        assertFalse(guideCalls.poll(5, TimeUnit.SECONDS)!!.contains("cache_buster"))

        // The start's cache polling task fetches the value, as it does every period.
        app.clientConfig.values["enable_cache_buster_polling_sec"] = 180
        com.symerex.client.connect.core.JobTestSupport.run(CachePollingTask(RuntimeEnvironment.getApplication(), app.clientConfig))
        com.symerex.client.connect.core.JobTestSupport.waitUntil {
            // The fetched value is stored as epg_cache_flush_timestamp; waiting for it shows the
            // poll has been applied before the next guide request.
            app.userPreferences.prefs.getLong("epg_cache_flush_timestamp", 0L) == 1700000001L
        }
        guide.fetchPrograms(listOf("c1", "c2"), 1_700_000_000L)
        assertTrue(guideCalls.poll(5, TimeUnit.SECONDS)!!.contains("cache_buster=1700000001"))

        // A changed value on the next poll goes with the request after it.
        buster = "1700000999"
        com.symerex.client.connect.core.JobTestSupport.run(CachePollingTask(RuntimeEnvironment.getApplication(), app.clientConfig))
        com.symerex.client.connect.core.JobTestSupport.waitUntil {
            app.userPreferences.prefs.getLong("epg_cache_flush_timestamp", 0L) == 1700000999L
        }
        guide.fetchPrograms(listOf("c1", "c2"), 1_700_000_000L)
        assertTrue(guideCalls.poll(5, TimeUnit.SECONDS)!!.contains("cache_buster=1700000999"))
    }
}
