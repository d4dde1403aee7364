package com.symerex.client.connect.core.log.event.session

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent periodically while content plays; [startTime] is when the heartbeat session began and is
 * recorded as the session start.
 */
class HeartbeatEvent(startTime: Long) : LogEvent(RetaEventEnum.HEARTBEAT.eventName) {
    init {
        EventHub.getInstance().eventContext.setSessionDuration(startTime)
        setRetaPayload(HeartbeatPayloadProvider)
    }
}
