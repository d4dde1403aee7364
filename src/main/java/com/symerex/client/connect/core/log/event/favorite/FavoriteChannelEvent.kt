package com.symerex.client.connect.core.log.event.favorite

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent when a channel is added to or removed from the favorites.
 */
class FavoriteChannelEvent(channelId: String, favoriteStatus: Boolean) :
    LogEvent(RetaEventEnum.FAVORITE_CHANNEL.eventName) {
    init {
        setRetaPayload(FavoriteChannelPayloadProvider(channelId, favoriteStatus))
    }
}
