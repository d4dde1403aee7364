/*
 * Defines a LogEvent named "Dev Task Performance" whose Reta payload combines the app build info,
 * one task's timing and the task name.
 */
package com.symerex.client.connect.core.log.event.performance

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.DevEventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum
import performance.PerformanceTask

class DevTaskPerformanceEvent internal constructor(taskName: String, devTaskInfo: DevTaskInfo) : LogEvent("Dev Task Performance") {

    /**
     * Lets callers pass a raw PerformanceTask; its times are captured into a DevTaskInfo
     * immediately.
     */
    internal constructor(taskName: String, devTask: PerformanceTask) : this(taskName, DevTaskInfo(devTask))

    init {
        // The lambda captures the constructor arguments and reads EventHub each time it runs, so
        // the build info is current as of payload creation.
        setRetaPayload {
            DevEventPayload.Builder(RetaEventEnum.DEV_TASK_PERFORMANCE)
                    .put(EventHub.getInstance().devAppBuildInfo)
                    .put(devTaskInfo)
                    .put("task_name", taskName)
                    .buildRetaPayload()
        }
    }


}
