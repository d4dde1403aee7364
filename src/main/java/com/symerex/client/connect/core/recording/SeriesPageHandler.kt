package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.RecordingUsageSummary
import io.reactivex.rxjava3.functions.Function

/**
 * Stores the loaded usage summary and the quota it gives ([UsageSummaryHandler]); [forceRefresh]
 * marks a refresh the user started. Returns the summary.
 */
class SeriesPageHandler(private val forceRefresh: Boolean) : Function<RecordingUsageSummary, RecordingUsageSummary> {
    override fun apply(response: RecordingUsageSummary): RecordingUsageSummary {
        UsageSummaryHandler<Any>(forceRefresh).accept(response)
        return response
    }
}
