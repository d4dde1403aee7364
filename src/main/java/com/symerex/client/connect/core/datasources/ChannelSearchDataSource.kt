/*
 * Runs a one-shot channel search. fetchPage fills in analytics defaults, paging and regions,
 * validates the request, may join the OTT lineup with the local one, then calls the guide search
 * API and maps the response. The search stream is zipped with the EPG program source, and the
 * zipped result is flattened into single ContentData items. Paging is turned off, so the first
 * page of 25 is all a caller gets.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.ott.isLineupEnabled
import com.symerex.client.connect.core.ott.joinWithLocalLineup
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.core.Observable
import analytics.AnalyticsTracker

/**
 * search channels.
 */
class ChannelSearchDataSource : ContentDataSource<SearchRequest>(
    ContentDataSource.Type.CHANNEL_SEARCH_RESULT,
    SearchRequest::class.java
) {

    init {
        pageSize = 25
    }

    override fun isMoreAvailable(): Boolean {
        return false
    }

    override fun isPageable(): Boolean {
        return false
    }

    override fun fetchPage(requestData: SearchRequest): Observable<ContentData> {
        val request = requestData

        AnalyticsTracker.applyDefaults(request)
        request.setPaging(pageIndex, pageSize)
        val params = request.params
        // Regions from the EPG DMA manager are only a fallback; a regions param the caller
        // supplied is kept.
        if (!params.containsKey("regions")) {
            request.setRegions((AppManager.appDependencies as ConnectComponentImpl).epgDmaManager.getRegions())
        }

        val connector = AppManager.mainController.getOnDemandManager()

        // A request with no valid params fails the stream at once without calling the server;
        // prepare and the API call run only otherwise.
        val contentStream: Observable<Any> = if (request.validParams().size == 0) {
            Observable.error(Exception("Request parameters are invalid"))
        } else {
            request.prepare()

            if (ClientUtils.isOttRequest(params)
                && isLineupEnabled()
            ) {
                // For OTT requests with lineups enabled, a non-blank lineup is replaced by its
                // join with the local lineup; a null or blank value is put back unchanged.
                val lineUpId = params["lineup"] as String?
                request.putParam(
                    "lineup",
                    if (StringUtils.hasText(lineUpId)) joinWithLocalLineup(lineUpId!!) else lineUpId, false
                )
            }

            val guideApi: GuideAPI = connector.guideApi
            val root =
                if (request.useSharedGrouping) hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.searchWithSharedGrouping(request.searchType, params))
                else hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.search(request.searchType, params))

            io.reactivex.rxjava3.internal.operators.observable.ObservableMap(root, ResponseFunction(8))
        }

        // Load the channel details from EPG for the retrieved channels
        val epgChannelSource = AppManager.mainController.epgRepository.getProgramSource()
        return contentStream.zipWith(epgChannelSource, androidx.media3.exoplayer.c0_2(0)).flatMap(
            RecordingLoadHandler.FLATTEN as io.reactivex.rxjava3.functions.Function<Any, Observable<Any>>
        ) as Observable<ContentData>
    }
}
