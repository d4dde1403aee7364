package events

/** Fans an event out to registered listeners. */
class EventDispatcher {
    /** One event, delivered to each listener in turn. */
    interface ObserverBase {
        fun invoke(v: Any?)
    }
}
