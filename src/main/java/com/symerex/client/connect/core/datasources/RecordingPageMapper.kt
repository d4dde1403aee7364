/*
 * Sets the owner's hasNext from its recording cursor, or to false when there is no cursor. It then
 * emits content items built through the batched program-data update.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Recording

class RecordingPageMapper<T, R>(val owner: BaseRecordingDataSource) : io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>> {
    override fun apply(t: Any): io.reactivex.rxjava3.core.ObservableSource<Any> {
        val recordings = t as List<Recording>
        val cursor = owner.recordingCursor
        owner.hasNext = cursor?.hasMore() ?: false
        return BaseRecordingDataSource.updateRecordingsWithProgramData(recordings) as io.reactivex.rxjava3.core.ObservableSource<Any>
    }
}
