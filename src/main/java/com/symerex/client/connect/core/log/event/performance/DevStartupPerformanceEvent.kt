/*
 * Builds the startup performance log event from a task info and the startup timings.
 */
package com.symerex.client.connect.core.log.event.performance

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent once per process with the startup timings.
 */
class DevStartupPerformanceEvent(devTaskInfo: DevTaskInfo, devStartupInfo: DevStartupInfo) :
    LogEvent(RetaEventEnum.DEV_STARTUP_PERFORMANCE.eventName) {
    init {
        // The payload receives the task info first, then the startup info.
        setRetaPayload(DevStartupPerformancePayload(devTaskInfo, devStartupInfo))
    }
}
