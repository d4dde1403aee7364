/*
 * Turns a page of recordings into a stream enriched with program data, after updating the owner's
 * hasNext from its recording cursor.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import app.paging.PagedCursor

class RecordingListMapper<T, R>(val owner: BaseRecordingDataSource) : io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>> {

    override fun apply(o: Any): io.reactivex.rxjava3.core.ObservableSource<Any> {
        val recordingList = o as List<Recording>?
        val recordingCursor: PagedCursor<Recording>? = owner.recordingCursor
        // A missing cursor means no further pages are reported.
        owner.hasNext = recordingCursor?.hasMore() ?: false

        // The list must be non-null, because the !! throws on null before any enrichment starts.
        return BaseRecordingDataSource.updateRecordingsWithProgramData(recordingList!!) as io.reactivex.rxjava3.core.ObservableSource<Any>
    }
}
