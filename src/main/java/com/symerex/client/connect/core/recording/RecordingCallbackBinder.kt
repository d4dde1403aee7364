/*
 * Bridges an Observable subscription to series-recording paging: each subscribe call runs
 * RecordingSeriesSource.emitFiltered afresh with the stored source and request.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.RecordingRequestData
import com.symerex.client.connect.core.datasources.RecordingSeriesSource
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/** Starts paging the filtered series recordings into the subscriber, from an empty page. */
class RecordingCallbackBinder(val source: BaseRecordingDataSource, val request: RecordingRequestData) :
    ObservableOnSubscribe<ContentData> {
    override fun subscribe(emitter: ObservableEmitter<ContentData>) {
        // The source must really be a RecordingSeriesSource, or the cast throws, which
        // Observable.create passes to the subscriber as onError; each subscription gets its own
        // new list.
        RecordingSeriesSource.emitFiltered(source as RecordingSeriesSource, request, emitter, ArrayList())
    }
}
