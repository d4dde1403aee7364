/*
 * Log sink that forwards events carrying a retaEventPayload to EventManagerBase as an
 * OutgoingMessage. The message carries the event name and the carrier from OperatorConfig. Direct
 * events take the same path.
 */
package logging

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.util.OperatorConfig
import messages.OutgoingMessage
import manager.EventManagerBase

class RetaEventLogger : LogSink() {
    override fun onCompleted() {}
    override fun onError(e: Throwable?) {
        // Stream errors are reported to EventHub under the "RetaLogger" tag with the error's
        // message.
        EventHub.getInstance().error("RetaLogger", "Reta logging error", e!!.message)
    }

    override fun processEvent(event: LogEvent) {
        val retaPayload = event.retaEventPayload

        // Only events that carry a Reta payload are forwarded, and only once the event manager is set up.
        if (retaPayload != null && EventManagerBase.isInitialized()) {
            // The config map holds the event's name and the carrier.
            val eventConfig = mapOf(
                "event_name" to event.eventName,
                "operator" to OperatorConfig.getCarrier())
            EventManagerBase.getInstance().log(OutgoingMessage(retaPayload, eventConfig))
        }
    }

    /**
     * Direct events get the same filtering and forwarding as queued ones.
     */
    override fun processDirectEvent(event: LogEvent) = processEvent(event)
}
