package com.symerex.client.connect.core.log.event.media

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent when a blackout replaces what plays; [staticBlackout] tells a static slate from other
 * blackout content.
 */
class BlackoutShownEvent(staticBlackout: Boolean) : LogEvent(RetaEventEnum.BLACKOUT_SHOWN.eventName) {
    init {
        EventHub.getInstance().blackOutInfo.setStaticBlackOut(staticBlackout)
        setRetaPayload(BlackoutShownPayload)
    }
}
