/*
 * Sets the owner's hasNext from its recording cursor, or to false when there is none. Each
 * recording is mapped straight to a content item, without fetching program data.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Recording

class RecordingsMapper<T, R>(val owner: BaseRecordingDataSource) :
    io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>> {
    override fun apply(t: Any): io.reactivex.rxjava3.core.ObservableSource<Any> {
        val recordings = t as List<Recording>
        val cursor = owner.recordingCursor
        owner.hasNext = cursor?.hasMore() ?: false
        return io.reactivex.rxjava3.core.Observable.fromIterable(recordings).map<Any> { ContentDataFactory.fromRecording(it) }
    }
}
