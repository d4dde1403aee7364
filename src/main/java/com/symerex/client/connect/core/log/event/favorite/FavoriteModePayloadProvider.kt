/*
 * Supplies, when invoked, the payload for a favorite-mode event, with the flag stored under
 * favorite_mode as the text "true" or "false".
 */
package com.symerex.client.connect.core.log.event.favorite

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

class FavoriteModePayloadProvider(
    private val isEnable: Boolean
) : () -> JsonObject {
    override fun invoke(): JsonObject {
        return EventPayload.Builder(RetaEventEnum.FAVORITE_MODE)
            .put("favorite_mode", isEnable.toString())
            .buildRetaPayload()
    }
}
