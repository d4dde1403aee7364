package analytics

import android.os.SystemClock
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Collects playback events for its listeners: each sent event is queued on the dispatcher per
 * listener and handed to them on the next flush.
 */
class PlaybackEventCollector {
    /** When an event happened (elapsed realtime) and which event it was. */
    class EventInfo(@JvmField val realtimeMs: Long) {
        @JvmField var eventId: Int = 0
    }

    /** Holds the queued deliveries until they are flushed, in order. */
    class Dispatcher {
        private val queue = ArrayDeque<Runnable>()

        @Synchronized
        fun post(delivery: Runnable) {
            queue.addLast(delivery)
        }

        fun flush() {
            while (true) {
                val next = synchronized(this) { queue.removeFirstOrNull() } ?: return
                next.run()
            }
        }
    }

    @JvmField val listeners = CopyOnWriteArrayList<Any>()
    @JvmField val dispatcher = Dispatcher()

    fun currentEventInfo(): EventInfo = EventInfo(SystemClock.elapsedRealtime())

    fun sendEvent(eventInfo: EventInfo, eventId: Int, event: Consumer<Any>) {
        eventInfo.eventId = eventId
        for (listener in listeners) {
            dispatcher.post { event.accept(listener) }
        }
    }
}
