package com.symerex.client.connect.core.log.event.favorite

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent when the favorites-only guide mode is switched on or off.
 */
class FavoriteModeEvent(isEnabled: Boolean) : LogEvent(RetaEventEnum.FAVORITE_MODE.eventName) {
    init {
        setRetaPayload(FavoriteModePayloadProvider(isEnabled))
    }
}
