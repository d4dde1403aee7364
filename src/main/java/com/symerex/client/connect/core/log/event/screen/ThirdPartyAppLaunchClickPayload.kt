/*
 * Builds the THIRD_PARTY_APP_LAUNCH_CLICK payload from the visible screen, package id and display
 * name given at construction, followed by the builder's display content and app launch sections.
 */
package com.symerex.client.connect.core.log.event.screen

import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

//**********************************************************************************************
//          THIRD PARTY APP LAUNCH CLICK
// Payload:Many
//**********************************************************************************************
internal class ThirdPartyAppLaunchClickPayload(private val screenName: String, private val packageId: String,
                                               private val displayName: String) : Function0<JsonObject> {
    override fun invoke(): JsonObject {
        // screenName is written under "visible_screen", not "screen_name". The three explicit
        // fields are put before the display content and app launch sections are added.
        return EventPayload.Builder(RetaEventEnum.THIRD_PARTY_APP_LAUNCH_CLICK)
                .put("visible_screen", screenName)
                .put("package_id", packageId)
                .put("display_name", displayName)
                .displayContentInfo()
                .appLaunchInfo()
                .buildRetaPayload()
    }
}
