/*
 * Stores a fresh series recording list taken from a details response. It captures the previously
 * stored list and replaces storage with the new one. It then emits an update holding both lists on
 * the controller's state subject.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.SeriesRecordingDetailsResponse
import io.reactivex.rxjava3.functions.Consumer

class SeriesRecordingsStorer<T> : Consumer<Any> {
    private val repository: ProgressiveRecordingController

    constructor(repository: ProgressiveRecordingController) {
        this.repository = repository
    }

    override fun accept(item: Any) {
        val resp = item as SeriesRecordingDetailsResponse
        EventHub.getInstance().debug(
                "RecordingLoader",
                "Store series recordings")
        val recordings = resp.series_recording_details
        val oldRecordings = repository.storage.getAllSeriesRecordings()
        // The old list has to be read before the replace below; a null list in the response throws
        // here, before storage changes.
        val update = SeriesRecordingUpdate(oldRecordings, recordings!!)
        repository.storage.replaceSeriesRecordings(recordings)
        repository.stateSubject.onNext(update)
    }
}
