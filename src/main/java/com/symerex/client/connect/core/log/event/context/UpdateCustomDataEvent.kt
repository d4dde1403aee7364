package com.symerex.client.connect.core.log.event.context

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.EventPayload

/**
 * Tells the log sinks that the user's custom data (data sharing, ad tracking, external id) has
 * changed; the payload carries the new values.
 */
class UpdateCustomDataEvent : LogEvent(EVENT_NAME) {
    init {
        payload = EventPayload.Builder(EVENT_NAME).customData().build()
    }

    private companion object {
        const val EVENT_NAME = "Update Custom Data"
    }
}
