/*
 * Builds the JSON payload for the selected OTT platforms from two strings fixed at construction.
 */
package com.symerex.client.connect.core.log.event.ott

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

//**********************************************************************************************
//          PREFERRED OTT PLATFORM
// Payload:Many
//**********************************************************************************************
internal class PreferredOttPlatformPayload constructor(private val selectedProviderList: String,
                                                       private val selectedExternalProviderList: String) : Function0<JsonObject> {
    override fun invoke(): JsonObject {
        // The app launch section goes in first, and then the two lists are added under fixed
        // snake_case keys. Both lists arrive as single strings rather than collections, so any
        // joining or formatting must happen before the constructor is called.
        return EventPayload.Builder(RetaEventEnum.SELECTED_OTT_PLATFORM)
                .appLaunchInfo()
                .put("selected_provider_list", selectedProviderList)
                .put("selected_external_provider_list", selectedExternalProviderList)
                .buildRetaPayload()
    }
}
