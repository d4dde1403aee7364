/*
 * Supplies, on each invocation, a freshly built favorite-channel event payload that carries the
 * channel id and the favorite flag, written as the text "true" or "false".
 */
package com.symerex.client.connect.core.log.event.favorite

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

class FavoriteChannelPayloadProvider(
    private val channelId: String,
    private val favoriteStatus: Boolean
) : () -> JsonObject {
    override fun invoke(): JsonObject {
        return EventPayload.Builder(RetaEventEnum.FAVORITE_CHANNEL)
            .put("channel_id", channelId)
            .put("favorite_status", favoriteStatus.toString())
            .buildRetaPayload()
    }
}
