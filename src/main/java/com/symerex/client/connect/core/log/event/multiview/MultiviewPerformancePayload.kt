/*
 * Turns the MultiviewPlayerInfo given at construction into a MULTIVIEW_PERFORMANCE_EVENT payload,
 * using DevEventPayload.Builder rather than EventPayload and putting the info object in whole.
 */
package com.symerex.client.connect.core.log.event.multiview

import com.symerex.client.connect.core.log.event.DevEventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

internal class MultiviewPerformancePayload(private val multiviewPlayerInfo: MultiviewPlayerInfo) : Function0<JsonObject> {

    override fun invoke(): JsonObject {
        return DevEventPayload.Builder(RetaEventEnum.MULTIVIEW_PERFORMANCE_EVENT)
                .put(multiviewPlayerInfo)
                .buildRetaPayload()
    }
}
