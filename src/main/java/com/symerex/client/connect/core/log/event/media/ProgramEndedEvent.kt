package com.symerex.client.connect.core.log.event.media

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent when the live program being watched ends.
 */
class ProgramEndedEvent : LogEvent(RetaEventEnum.PROGRAM_ENDED.eventName) {
    init {
        setRetaPayload(ProgramEndedPayload)
    }
}
