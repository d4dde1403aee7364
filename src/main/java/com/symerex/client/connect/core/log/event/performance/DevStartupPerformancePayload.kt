/*
 * Builds the DEV_STARTUP_PERFORMANCE dev-event payload by combining the app's build and state info
 * from the EventHub singleton with the task and startup info passed in.
 */
package com.symerex.client.connect.core.log.event.performance

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.DevEventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import kotlinx.serialization.json.JsonObject

internal class DevStartupPerformancePayload internal constructor(private val devTaskInfo: DevTaskInfo, private val devStartupInfo: DevStartupInfo) : Function0<JsonObject> {
    override fun invoke(): JsonObject {

        // EventHub is queried inside invoke, not at construction, so the build and state info
        // reflect the moment the payload is built.
        return DevEventPayload.Builder(RetaEventEnum.DEV_STARTUP_PERFORMANCE)
                .put(EventHub.getInstance().devAppBuildInfo)
                .put(EventHub.getInstance().devAppStateInfo)
                .put(devTaskInfo)
                .put(devStartupInfo)
                .buildRetaPayload()
    }
}
