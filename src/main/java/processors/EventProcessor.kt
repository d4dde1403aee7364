package processors

import messages.OutgoingMessage

/**
 * A step that outgoing analytics messages pass through before they are sent.
 */
interface EventProcessor {
    fun process(event: OutgoingMessage): OutgoingMessage
}
