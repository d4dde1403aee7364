/*
 * Runs a single, non-pageable channel search with shared grouping. The guide API's RxJava 1
 * response is bridged to RxJava 3 and expanded through SearchDetailsMapper and
 * NavigatorEntryMapper. ChannelFromNavigatorEntry then resolves each entry to an EPG channel.
 * Entries with no EPG channel are dropped, so the result can be shorter than the server's list.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.SearchDetailsResponse
import app.connect.component.ConnectComponentImpl
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.Observable

class SharedChannelFacetSearchDataSource : ContentDataSource<SearchRequest>(
    ContentDataSource.Type.SEARCH_SHARED_CHANNEL_WITH_FACET,
    SearchRequest::class.java
) {

    override fun fetchPage(requestData: SearchRequest?): Observable<ContentData> {
        val request = requestData

        val connector = (AppManager.appDependencies as ConnectComponentImpl).getGuideApi()
        // A null request sends null params rather than failing here.
        val searchResponse: rx.Observable<SearchDetailsResponse> = connector.searchDetailsWithSharedGroupingV2(
            MobiRestConnector.CACHE_TIME_DEFAULT,
            request?.params
        )

        val responses = RxJavaInterop.toV3Observable(searchResponse)
        // Both flatMaps subscribe to every inner stream with no concurrency limit and without
        // delaying errors, so output order may follow completion order.
        val mappedResponses = io.reactivex.rxjava3.internal.operators.observable.ObservableFlatMap(
            responses,
            SearchDetailsMapper.INSTANCE, false, java.lang.Integer.MAX_VALUE, io.reactivex.rxjava3.core.Flowable.bufferSize()
        )
        val navigatorEntries = io.reactivex.rxjava3.internal.operators.observable.ObservableFlatMap(
            mappedResponses,
            NavigatorEntryMapper.INSTANCE, false, java.lang.Integer.MAX_VALUE, io.reactivex.rxjava3.core.Flowable.bufferSize()
        )
        return navigatorEntries.flatMap(ChannelFromNavigatorEntry.INSTANCE) as Observable<ContentData>
    }

    override fun isPageable(): Boolean {
        return false
    }

    override fun isMoreAvailable(): Boolean {
        return false
    }
}
