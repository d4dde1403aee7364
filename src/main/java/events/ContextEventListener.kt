/*
 * Receives outgoing messages and ignores them; neither the context nor the tracker is used.
 */
package events

import android.content.Context
import reta.logging.RetaLogger
import messages.OutgoingMessage

class ContextEventListener(context: Context, @JvmField val tracker: RetaLogger) : EventListener {
    override fun onEvent(event: OutgoingMessage) {
    }
}
