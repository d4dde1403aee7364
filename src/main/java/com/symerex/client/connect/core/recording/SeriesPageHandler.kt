package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesRecordingDetailsResponse
import io.reactivex.rxjava3.functions.Function

/**
 * Stores the loaded series recordings: a forced refresh replaces every stored rule, otherwise each
 * loaded rule is saved over its stored copy. Returns the loaded rules.
 */
class SeriesPageHandler(private val forceRefresh: Boolean) : Function<SeriesRecordingDetailsResponse, List<SeriesRecording>> {
    override fun apply(response: SeriesRecordingDetailsResponse): List<SeriesRecording> {
        val seriesRecordings = response.series_recording_details.orEmpty()
        val storage = RecordingManager.recordingStorage
        if (forceRefresh) {
            storage.replaceSeriesRecordings(seriesRecordings)
        } else {
            for (seriesRecording in seriesRecordings) {
                storage.saveSeriesRecording(seriesRecording)
            }
        }
        return seriesRecordings
    }
}
