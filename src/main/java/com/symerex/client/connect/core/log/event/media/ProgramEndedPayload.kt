/*
 * Builds the JSON payload for the program-ended event as a stateless singleton function: it starts
 * an EventPayload builder for PROGRAM_ENDED, adds the program buffering, media content and media
 * stats sections, then finishes with buildRetaPayload.
 */
package com.symerex.client.connect.core.log.event.media

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

//**********************************************************************************************
//                                PROGRAM ENDED
// Payload many
//**********************************************************************************************
internal object ProgramEndedPayload : Function0<JsonObject> {
    override fun invoke(): JsonObject {
        // A new builder is created on every call, so each invoke produces its own JsonObject.
        return EventPayload.Builder(RetaEventEnum.PROGRAM_ENDED)
                .programBufferingInfo()
                .mediaContentInfo()
                .mediaStats()
                .buildRetaPayload()
    }
}
