package com.symerex.client.connect.core.log

import com.symerex.client.connect.core.log.event.favorite.FavoriteModeEvent
import logging.LogSink
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Job 44: events published on the EventHub reach each sink subscribed under a name, once per name. */
@RunWith(RobolectricTestRunner::class)
class EventHubJobTest {

    class RecordingSink : LogSink() {
        val events = LinkedBlockingQueue<LogEvent>()
        override fun processEvent(logEvent: LogEvent) { events.add(logEvent) }
        override fun processDirectEvent(logEvent: LogEvent) = processEvent(logEvent)
        override fun onCompleted() {}
        override fun onError(e: Throwable) {}
    }

    @Test
    fun aPublishedEventReachesTheNamedSinkAndASecondSinkOfThatNameIsNotAdded() {
        val hub = EventHub.getInstance()
        val first = RecordingSink()
        val second = RecordingSink()
        hub.subscribe("c", first)
        hub.subscribe("c", second)

        val event = FavoriteModeEvent(true)
        hub.publish(event)

        assertSame(event, first.events.poll(5, TimeUnit.SECONDS))
        assertNull(second.events.poll(200, TimeUnit.MILLISECONDS))
    }
}
