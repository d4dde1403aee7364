/*
 * Defers one of two series recording tasks behind the Supplier interface, with the task chosen by
 * which public constructor built the instance. Case 0 searches the episode data source for
 * programs of a series, sorted by start time, and keeps the first one that passes a filter. Case 1
 * cancels the series recording, either on every channel or only on the listed ones, and returns a
 * Single of the server's response. Nothing is loaded until get is called.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.CancelSeriesRecordingResponse
import com.symerex.client.util.StringUtils

/**
 * The primary constructor is private, so caseId is always 0 or 1, as set by the two constructors
 * below.
 */
class SeriesRecordingSupplier  private constructor(
    val caseId: Int,
    val seriesId: String,
    val payload: Any?,
    val acrossAllChannels: Boolean,
) : io.reactivex.rxjava3.functions.Supplier<Any> {

    // case 0 : fetch earliest upcoming episode ................................
    constructor(seriesId: String, payload: String):
            this(caseId = 0, seriesId = seriesId, payload = payload, acrossAllChannels = true)

    // case 1 : cancel series recording on channels ..............................
    constructor(seriesId: String, channelIds: List<String>, acrossAllChannels: Boolean):
            this(caseId = 1, seriesId = seriesId, payload = channelIds, acrossAllChannels = acrossAllChannels)


    override fun get(): Any {
        val res : Any = when (caseId) {
            0    -> run {
                // This local shadows the seriesId field: the series_id filter uses the payload
                // string, while setQuery below reaches the field through
                // this@SeriesRecordingSupplier.
                val seriesId = payload as String

                EventHub.getInstance().debug("a0", "Fetching Earliest Upcoming Episode")

                val episodeDataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.EPISODE)
                val searchRequest = SearchRequest().apply {
                    setRefType(SearchRequest.RefType.PROGRAM)
                    setSort("start_time", "asc")
                    val cacheTimeDefault = MobiRestConnector.CACHE_TIME_DEFAULT
                    // When CACHE_TIME_DEFAULT is null, cacheTime keeps the request's own default.
                    if (cacheTimeDefault != null) cacheTime = cacheTimeDefault
                    authRequired = false
                    setQuery(this@SeriesRecordingSupplier.seriesId)
                    addFilter("series_id", seriesId, false)

                    // The case 0 constructor always sets acrossAllChannels to true, so the
                    // purchased offer ids are always applied as restrictions here.
                    if (this@SeriesRecordingSupplier.acrossAllChannels)
                        setRestrictions(com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds())
                }

                // Results come sorted by start_time ascending, so take(1) keeps the earliest item
                // that passes the filter, then completes and cancels the load.
                io.reactivex.rxjava3.internal.operators.observable.ObservableFilter(
                    episodeDataSource.load(searchRequest),
                    androidx.media3.exoplayer.c0_2(2)
                ).take(1L)
            }

            else -> run {
                val channelIds = payload as List<String>

                EventHub.getInstance().debug(
                    RecordingManager.TAG,
                    "Cancel Series Recording on channels: $channelIds isAcrossAllChannels=$acrossAllChannels"
                )

                val syncRecordingApi = RecordingManager.api

                // The CSV is built even when acrossAllChannels is true, in which case it is not
                // sent.
                val listToCsv: String = StringUtils.csv(channelIds)

                val cancellation: rx.Observable<CancelSeriesRecordingResponse> =
                    if (acrossAllChannels)
                        syncRecordingApi.api.cancelSeriesRecordingsAcrossAllChannels(
                            syncRecordingApi.authToken, syncRecordingApi.activeProfileId, seriesId
                        )
                    else
                        syncRecordingApi.api.cancelSeriesRecordings(
                            syncRecordingApi.authToken, syncRecordingApi.activeProfileId, seriesId, listToCsv
                        )

                // The RxJava 1 response is converted and singleOrError turns an empty stream or a
                // second item into an error.
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(cancellation).singleOrError()
            }
        }

        return res
    }
}
