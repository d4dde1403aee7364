/*
 * Enriches a page of series recordings. It updates the owner's hasNext from its series cursor and
 * fetches series details for the recordings' series IDs, passed through observeInChunks with size
 * 30. Each result is mapped through SeriesInventoryFunction, everything is gathered into one list,
 * and that list goes to CallbackDispatcher2 built with the original recordings.
 */
package com.symerex.client.connect.core.datasources

import app.callback.CallbackDispatcher2
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.SeriesBatchFetcher as SeriesDetailsFetcher
import com.symerex.client.connect.core.recording.SeriesInventoryFunction
import com.symerex.client.rest.data.SeriesRecording

class SeriesRecordingMapper<T, R>(val owner: BaseRecordingDataSource) : io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>> {

    override fun apply(o: Any): io.reactivex.rxjava3.core.ObservableSource<Any> {
        val seriesRecordingList = o as List<SeriesRecording>?
        val seriesRecordingCursor = owner.seriesRecordingCursor
        // A missing series cursor means no further pages are reported.
        owner.hasNext = seriesRecordingCursor?.hasMore() ?: false

        // The list must be non-null, because the !! throws on null.
        val seriesIds = seriesRecordingList!!.map { it.series_id }

        val chunks = RecordingUtils.observeInChunks(30, seriesIds)

        // flatMap may interleave chunk results, so the collected order can differ from the input
        // order; toList waits for every chunk before the final step runs.
        return (chunks as io.reactivex.rxjava3.core.Observable<List<String>>).flatMap(SeriesDetailsFetcher.INSTANCE)
            .flatMap(SeriesInventoryFunction.mapper as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.Observable<Any>>)
            .toList()
            .toObservable()
            .flatMap(CallbackDispatcher2(seriesRecordingList, 12) as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.Observable<Any>>) as io.reactivex.rxjava3.core.ObservableSource<Any>
    }
}
