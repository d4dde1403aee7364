/*
 * Holds one named log event with an optional payload and a JSON payload that is built only when
 * Reta reporting is enabled; isDirectRequest is true when the payload's directRequestPayload is
 * populated.
 */
package com.symerex.client.connect.core.log

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.EventTypeAttributes
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import kotlinx.serialization.json.JsonObject

open class LogEvent(eventName: String) {
    var eventName: String = eventName
        private set
    var payload: EventPayload? = null
    var retaEventPayload: JsonObject? = null
        private set
    var eventTypeAttributes: EventTypeAttributes? = null
        private set

    val isDirectRequest: Boolean
        get() = StringUtils.populated(payload?.directRequestPayload)

    /**
     * The lambda runs only when isRetaReportingEnabled returns true; otherwise it is never called
     * and retaEventPayload keeps its previous value.
     */
    fun setRetaPayload(execute: () -> JsonObject) {
        if (ClientUtils.isRetaReportingEnabled()) {
            retaEventPayload = execute()
        }
    }
}
