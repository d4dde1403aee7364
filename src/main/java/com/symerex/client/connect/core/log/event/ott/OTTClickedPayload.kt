/*
 * Builds the JSON payload for a click on an OTT platform as a singleton that takes no arguments.
 */
package com.symerex.client.connect.core.log.event.ott

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

//**********************************************************************************************
//          OTT CLICK
// Payload:Many
//**********************************************************************************************
internal object OTTClickedPayload : Function0<JsonObject> {
    override fun invoke(): JsonObject {
        // Every field comes from the builder's display content and app launch sections, so the
        // result depends only on the state those sections read when invoke runs.
        return EventPayload.Builder(RetaEventEnum.CLICKED_OTT_PLATFORM)
                .displayContentInfo()
                .appLaunchInfo()
                .buildRetaPayload()
    }
}
