/*
 * Builds the JSON payload for the blackout-shown event as a stateless singleton function: it
 * starts an EventPayload builder for BLACKOUT_SHOWN, adds the media stats, media content and
 * blackout sections, then finishes with buildRetaPayload.
 */
package com.symerex.client.connect.core.log.event.media

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

//**********************************************************************************************
//                                BLACKOUT SHOWN
// Payload:Many
//**********************************************************************************************
internal object BlackoutShownPayload : Function0<JsonObject> {
    override fun invoke(): JsonObject {
        // A new builder is created on every call, so each invoke produces its own JsonObject.
        return EventPayload.Builder(RetaEventEnum.BLACKOUT_SHOWN)
                .mediaStats()
                .mediaContentInfo()
                .blackOutInfo()
                .buildRetaPayload()
    }
}
