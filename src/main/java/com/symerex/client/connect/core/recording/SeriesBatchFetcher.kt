package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.util.StringUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Requests the series details of one batch of series ids, sent as one comma-separated list.
 */
class SeriesBatchFetcher : Function<List<String>, Observable<SeriesResponse>> {
    override fun apply(seriesIds: List<String>): Observable<SeriesResponse> =
        RxJavaInterop.toV3Observable(RecordingManager.api.api.getSeriesDetailsVidless(StringUtils.csv(seriesIds)))

    companion object {
        @JvmField
        val INSTANCE = SeriesBatchFetcher()
    }
}
