/*
 * Copies a PerformanceTask's timing and category into fields that Gson serialises under the
 * snake_case names in @SerializedName.
 */
package com.symerex.client.connect.core.log.event.performance

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseLogInfo
import performance.PerformanceTask

class DevTaskInfo internal constructor(devTask: PerformanceTask) : BaseLogInfo() {

    @SerializedName("start_time_ms")
    private var startTimeMs: Long = devTask.startTime

    /**
     * Properties are initialised in declaration order, so durationMs below can read both times.
     * For example, a start of 1000 and an end of 1500 give 500, and an end of 0 gives -1.
     */
    @SerializedName("end_time_ms")
    private var endTimeMs: Long = devTask.endTime

    // -1 when the task has not ended or the times are inconsistent
    @SerializedName("duration_ms")
    private var durationMs: Long = if (endTimeMs < startTimeMs || endTimeMs <= 0) -1L else endTimeMs - startTimeMs

    @SerializedName("context")
    private var context: String = devTask.category

}
