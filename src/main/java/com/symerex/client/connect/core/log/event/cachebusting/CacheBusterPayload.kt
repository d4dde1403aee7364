/*
 * Wraps cache-buster info as a zero-argument function that produces a JSON payload for the
 * CACHE_BUSTER event. Calling it builds the payload with EventPayload.Builder.
 */
package com.symerex.client.connect.core.log.event.cachebusting

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

internal class CacheBusterPayload(private val cacheBusterInfo: CacheBusterInfo) : () -> JsonObject {

    /**
     * Each call creates a new builder from the stored info.
     */
    override fun invoke(): JsonObject {
        return EventPayload.Builder(RetaEventEnum.CACHE_BUSTER)
            .put(cacheBusterInfo)
            .buildRetaPayload()
    }
}
