/*
 * Built only through forSeries; fetch wraps SeriesInfoModel.fetchSeriesById, so it emits one
 * series or an error.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.core.Observable

/** Looks up the series content of one series id. */
class SeriesLookup private constructor(val seriesId: String) {
    fun fetch(): Observable<ContentData> = SeriesInfoModel.fetchSeriesById(seriesId).toObservable()

    companion object {
        // JvmStatic lets Java callers write SeriesLookup.forSeries(id).
        @JvmStatic
        fun forSeries(seriesId: String): SeriesLookup = SeriesLookup(seriesId)
    }
}
