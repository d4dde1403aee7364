/*
 * Builds the EXIT_VIEWED_SCREEN payload from a screen name and a screen instance id fixed at
 * construction.
 */
package com.symerex.client.connect.core.log.event.screen

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

//**********************************************************************************************
//          EXIT VIEWED SCREEN
//**********************************************************************************************
internal class ExitViewedScreenPayload(private val screenName: String, private val screenInstanceId: String) : Function0<JsonObject> {
    override fun invoke(): JsonObject {
        // The managed-device flag is not stored in the object. It is read from EventHub's
        // eventContext on each invoke, so it reflects the device state at the time the payload is
        // built.
        return EventPayload.Builder(RetaEventEnum.EXIT_VIEWED_SCREEN)
                .put("screen_name", screenName)
                .put("is_managed_device", EventHub.getInstance().eventContext.isManagedDevice)
                .put("screen_instance_id", screenInstanceId)
                .buildRetaPayload()
    }
}
