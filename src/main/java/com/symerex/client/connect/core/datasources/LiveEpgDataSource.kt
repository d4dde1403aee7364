/*
 * Loads live EPG program listings from the guide search API. getDefaultRequest builds the time
 * window, the analytics defaults and a sorted region list. fetchPage then adds offer, type, sort,
 * paging and genre parameters to the request it is given, and passes the results through a
 * per-item callback, a filter and a mapping stage. offset is kept as the paging start between
 * calls and is cleared by reset.
 */
package com.symerex.client.connect.core.datasources

import analytics.AnalyticsTracker
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.MultiCallback
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.featureflags.FeatureFlags
import io.reactivex.rxjava3.internal.functions.Functions
import paging.PageResultFunction

open class LiveEpgDataSource : ContentDataSource<SearchRequest> {

    /**
     * Paging start index passed to setPaging; reset puts it back to zero.
     */
    var offset = 0

    constructor() : super(ContentDataSource.Type.LIVE, SearchRequest::class.java)

    constructor(type: ContentDataSource.Type) : super(type, SearchRequest::class.java)

    final override fun reset() {
        super.reset()
        offset = 0
    }

    final override fun fetchPage(request: SearchRequest): io.reactivex.rxjava3.core.Observable<ContentData> {
        var filter: String? = null
        // Results are limited to purchased offer IDs, joined as CSV, only when unsubscribed
        // content is hidden and purchases exist; otherwise filter stays null.
        if (!ClientUtils.getShowUnsubscribedContent()) {
            val filterList = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()

            if (StringUtils.hasItems(filterList)) {
                filter = StringUtils.listToCSV(filterList)
            }
        }
        // filter may still be null when it is added here.
        request.addParam("offer_ids", filter, false)

        request.addParam("ref_types", "program", false)
        request.setSort("linked_channel_number", "asc")
        // Requests a fixed 60 items starting at offset, even though isPageable reports false.
        request.setPaging(offset, 60)

        val excludeGenres = AnalyticsTracker.getExcludedGenres()
        if (StringUtils.isNotEmpty(excludeGenres)) {
            request.addParam("exclude_genre", excludeGenres, false)
        }

        (AppManager.appDependencies as ConnectComponentImpl).getEpgDmaManager().getCurrentEpgDmaMode()
        val epgDmaMode = EpgDmaManager.EpgDmaMode.Default

        // The RxJava 1 guide call is bridged to RxJava 3 and runs on the io scheduler, and each
        // response is expanded by PageResultFunction before the later stages.
        val results = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
            AppManager.mainController.getGuideApi().searchDetails(com.symerex.client.rest.MobiRestConnector.CACHE_TIME_DEFAULT, request.params)
        )
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .flatMap(PageResultFunction(this, 2))
        val callback = MultiCallback(epgDmaMode, 2)
        val emptyConsumer = Functions.emptyConsumer<Throwable>()
        val emptyAction = Functions.EMPTY_ACTION
        // Only onNext gets the MultiCallback; the error, complete and after-terminate hooks do
        // nothing.
        val withCallback = io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach(
            results, callback, emptyConsumer, emptyAction, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION
        )
        val handler = androidx.media3.exoplayer.b0_2(this, 0)
        val handled = io.reactivex.rxjava3.internal.operators.observable.ObservableFilter(withCallback, handler)
        val mapping = MappingFunction(2)
        return io.reactivex.rxjava3.internal.operators.observable.ObservableMap(handled, mapping) as io.reactivex.rxjava3.core.Observable<ContentData>
    }

    final override fun isPageable(): Boolean {
        return false
    }

    override fun getDefaultRequest(): SearchRequest {
        val searchRequest = SearchRequest()

        // The start time is the current time aligned with alignToMinutes using a step of 5.
        searchRequest.addParam("start_time", TimeUtils.alignToMinutes(5, TimeUtils.now()).toString(), false)

        searchRequest.addParam("timeslice", 3600L.toString(), false)
        AnalyticsTracker.applyDefaults(searchRequest)

        val epgDmaManager = (AppManager.appDependencies as ConnectComponentImpl).getEpgDmaManager()
        val regions = ArrayList<String>()
        // "national" is always included, the active profile's region is added when present, and
        // the list is sorted before it is joined into CSV.
        regions.add("national")
        val activeProfileRegion = epgDmaManager.profileManager.activeProfileRegion
        if (activeProfileRegion != null) regions.add(activeProfileRegion)
        val region = StringUtils.listToSortedCSV(regions)
        searchRequest.addParam("regions", region, false)

        return searchRequest
    }
}
