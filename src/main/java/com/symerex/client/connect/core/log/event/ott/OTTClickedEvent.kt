package com.symerex.client.connect.core.log.event.ott

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent when the user opens content in a streaming (OTT) app.
 */
class OTTClickedEvent : LogEvent(RetaEventEnum.CLICKED_OTT_PLATFORM.eventName) {
    init {
        setRetaPayload(OTTClickedPayload)
    }
}
