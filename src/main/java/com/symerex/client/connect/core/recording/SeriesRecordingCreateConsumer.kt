/*
 * Passes each series recording response to RecordingManager.handleSeriesResponse with the action
 * create and the fixed source id.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesRecordingResponse

internal class SeriesRecordingCreateConsumer(private val sourceId: String) :
    io.reactivex.rxjava3.functions.Consumer<SeriesRecordingResponse> {

    override fun accept(response: SeriesRecordingResponse) {
        RecordingManager.handleSeriesResponse(response, "create", sourceId)
    }

}
