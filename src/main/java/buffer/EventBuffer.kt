package buffer

import messages.OutgoingMessage
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * In-memory queue of events waiting for a direct push; the caller drops the oldest event once
 * the queue holds capacity events.
 */
class EventBuffer(@JvmField val capacity: Int) {
    @JvmField
    val events = ConcurrentLinkedQueue<OutgoingMessage>()
}
