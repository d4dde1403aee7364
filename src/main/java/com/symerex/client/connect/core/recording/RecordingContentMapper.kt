package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SeriesData
import io.reactivex.rxjava3.functions.Function

/**
 * Hands each recording, with its series looked up by series id (null when absent), to transform.
 */
class RecordingContentMapper(
    private val transform: (Any?, Any?) -> Any?,
    private val seriesDataMap: Map<String, SeriesData>
) : Function<Recording, Any> {
    override fun apply(recording: Recording): Any = transform(recording, seriesDataMap[recording.series_id])!!
}
