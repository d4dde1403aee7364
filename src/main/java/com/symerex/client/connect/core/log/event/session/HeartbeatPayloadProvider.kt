/*
 * Builds the JSON payload for a HEARTBEAT event by adding media content info and then producing
 * the Reta payload.
 */
package com.symerex.client.connect.core.log.event.session

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

internal object HeartbeatPayloadProvider : () -> JsonObject {

    override fun invoke(): JsonObject =
        EventPayload.Builder(RetaEventEnum.HEARTBEAT)
            .mediaContentInfo()
            .buildRetaPayload()
}
