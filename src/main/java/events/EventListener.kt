/*
 * Callback contract for anything that reacts to an outgoing message.
 */
package events

import messages.OutgoingMessage

interface EventListener {

    fun onEvent(event: OutgoingMessage)
}
