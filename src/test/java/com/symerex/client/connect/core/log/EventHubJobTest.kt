package com.symerex.client.connect.core.log

import com.symerex.client.connect.core.log.event.favorite.FavoriteModeEvent
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.tasks.AppLaunchTask
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask
import org.robolectric.RuntimeEnvironment
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import logging.LogSink
import ly.count.android.sdk.Countly
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.LogManager
import org.apache.log4j.spi.LoggingEvent
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

/**
 * Job 44: once the start has the client config, the analytics sinks it enables are on the EventHub: a screen view
 * reaches Countly. Events reach each sink subscribed under a name, once per name.
 */
@RunWith(RobolectricTestRunner::class)
class EventHubJobTest {

    class RecordingSink : LogSink() {
        val events = LinkedBlockingQueue<LogEvent>()
        override fun processEvent(logEvent: LogEvent) { events.add(logEvent) }
        override fun processDirectEvent(logEvent: LogEvent) = processEvent(logEvent)
        override fun onCompleted() {}
        override fun onError(e: Throwable) {}
    }

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /** The lines the Countly sink writes to its log as it hands events to Countly. */
    private fun countlySinkLines(): List<String> {
        val lines = CopyOnWriteArrayList<String>()
        LogManager.getLogger("c").addAppender(object : AppenderSkeleton() {
            override fun append(event: LoggingEvent) { lines.add(event.renderedMessage) }
            override fun close() {}
            override fun requiresLayout() = false
        })
        return lines
    }

    /**
     * The start's last steps against a back end whose client config is [config]: the config arrives
     * (LoadClientConfigTask), then AppLaunchTask starts the event context and the sinks that config enables.
     */
    private fun startWithConfig(config: String) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                MockResponse().setBody(if (request.path!!.contains("/client_config.json")) config else "{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        val app = AppManager.getDependencyProvider()
        val context = RuntimeEnvironment.getApplication()
        assertNull(JobTestSupport.run(LoadClientConfigTask(context, app.clientConfig)))
        // The hub is process-wide: each test's start begins with a fresh one.
        EventHub.instance = null
        assertNull(JobTestSupport.run(AppLaunchTask(context, app.authController, EventHub.getInstance())))
    }

    @Test
    fun withCountlyOnInTheArrivedConfigAScreenViewReachesCountly() {
        val lines = countlySinkLines()
        startWithConfig("""{"enable_countly_logging": true, "reta_reporting_enabled": true}""")
        assertTrue(Countly.sharedInstance().isInitialized)

        Robolectric.buildActivity(VidSelectionActivity::class.java).setup()
        JobTestSupport.waitUntil { lines.any { it.contains("Viewed Screen") } }
        assertTrue(lines.toString(), lines.any { it.contains("Viewed Screen") && it.contains("screen_name=VID Selection") })
    }

    @Test
    fun withCountlyOffNoEventGoesToCountly() {
        val lines = countlySinkLines()
        startWithConfig("""{"enable_countly_logging": false}""")

        Robolectric.buildActivity(VidSelectionActivity::class.java).setup()
        Thread.sleep(500)
        assertTrue(lines.toString(), lines.none { it.contains("Viewed Screen") })
    }

    /**
     * A config that turns remote logging on (with no batch size: the bundled default holds) lets the phone start from
     * the launcher go on to the main screen, and the app's log events reach the logging host at its local placeholder
     * address, under the carrier path.
     */
    @Test
    fun withRemoteLoggingOnTheStartGoesOnAndTheAppsLogsReachTheLoggingHost() {
        val logs = MockWebServer()
        val bodies = CopyOnWriteArrayList<String>()
        logs.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                bodies.add(request.path + " " + GZIPInputStream(request.body.inputStream()).reader().readText())
                return MockResponse()
            }
        }
        logs.start(9200)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = if (request.path!!.contains("/client_config.json"))
                MockResponse().setBody(JobTestSupport.startAnswer(request)!!.getBody()!!.readUtf8().replaceFirst("{",
                    """{"remote_logging_distribution_pct": 1.0, "enable_elk_logging": true, "logging_flush_duration_secs": 5,"""))
            else JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        EventHub.instance = null

        Robolectric.buildActivity(MainShellActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        JobTestSupport.waitUntil { app.peekNextStartedActivity()?.let { JobTestSupport.activityOf(it) } == MainActivity::class.java.name }
        PhoneBackEnd.waitUntilShown { bodies.isNotEmpty() }
        JobTestSupport.endSignInWait()
        logs.shutdown()
        assertTrue(bodies[0], bodies[0].startsWith("/mobi/connect/1.0/ {") && bodies[0].contains("\"message\""))
    }

    @Test
    fun aPublishedEventReachesTheNamedSinkAndASecondSinkOfThatNameIsNotAdded() {
        val hub = EventHub.getInstance()
        val first = RecordingSink()
        val second = RecordingSink()
        hub.subscribe("test", first)
        hub.subscribe("test", second)

        val event = FavoriteModeEvent(true)
        hub.publish(event)

        assertSame(event, first.events.poll(5, TimeUnit.SECONDS))
        assertNull(second.events.poll(200, TimeUnit.MILLISECONDS))
    }
}
