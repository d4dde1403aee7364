package com.symerex.client.connect.core.log.event.screen

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent when the user leaves a screen; the instance id pairs it with the screen's viewed event.
 */
class ExitViewedScreenEvent(screenName: String, screenInstanceId: String) :
    LogEvent(RetaEventEnum.EXIT_VIEWED_SCREEN.eventName) {
    init {
        setRetaPayload(ExitViewedScreenPayload(screenName, screenInstanceId))
    }
}
