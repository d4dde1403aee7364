/*
 * Finds, through the guide search API, which channels carry a series from the current time onward,
 * and keeps those with recording enabled. The constructor takes the recording manager, guide API
 * and EPG repository from the dependency provider. loadSeriesPrograms builds the search arguments
 * and converts the RxJava 1 search Observable to RxJava 3. It then maps the response to the entry
 * names of its first navigator and hands them to RecordingEnabledFilter, which reads epgDataLoader
 * from this repository.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import app.connect.component.DependencyProvider
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import rx.schedulers.Schedulers
import java.util.HashMap

class SeriesOptionsRepository(provider: DependencyProvider) {

    val recordingManager: RecordingManager

    val guideApi: GuideAPI
    val epgDataLoader: EpgRepository

    init {
        // The provider must be a ConnectComponentImpl; any other implementation throws
        // ClassCastException here.
        val component = provider as ConnectComponentImpl
        recordingManager = component.getRecordingManager()
        guideApi = component.getGuideApi()
        epgDataLoader = component.getEpgManager()
    }

    /**
     * Searches the guide for programs of the specified series, optionally filtered by offer ids,
     * and emits the channels carrying them that have recording enabled.
     *
     * @param seriesId the series ID
     * @param isFilterByVodOffers whether to add the offer ids filter to the search
     * @return observable emitting the recording-enabled channels
     */
    fun loadSeriesPrograms(seriesId: String, isFilterByVodOffers: Boolean): Observable<EpgChannel> {
        val guideAPI = guideApi
        val timeFrom = TimeUtils.alignTime(5, TimeUtils.getCurrentTime())
        val timeslice: Long = 1209600 // two weeks, in seconds
        val args: MutableMap<String, String> = HashMap()
        args["ref_types"] = "program"
        args["series_id"] = seriesId
        // The first navigator's entry names are later looked up as channel ids, so this facet
        // request and EntryNameMapper must stay in step.
        args["facets"] = "channel_id"
        args["start_time"] = timeFrom.toString()
        args["timeslice"] = timeslice.toString()
        if (isFilterByVodOffers) {
            // The offer filter is the purchased offer ids as a sorted CSV from the VendingManager
            // singleton.
            val rolesCsv = StringUtils.listToSortedCSV(
                com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()
            )
            args["offer_ids"] = rolesCsv
        }
        // Regions come from the global AppManager dependencies, not from the provider passed to
        // the constructor.
        val userRegions: String = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager().sortedUserRegion
        args["regions"] = userRegions
        return RxJavaInterop.toV3Observable(
            ClientUtils.searchDetailsObservable(guideAPI, null, "", args, Schedulers.io(), false)
        )
            .map(EntryNameMapper.instance)
            .flatMap(RecordingEnabledFilter(this))
    }

    private class EntryNameMapper private constructor() :
        Function<SearchDetailsResponse, List<String>> {
        public override fun apply(searchResponse: SearchDetailsResponse): List<String> {
            // Expects at least one navigator with a non-null entry list; otherwise indexing or !!
            // throws, and RxJava turns that into an error on the Observable.
            val entries = searchResponse.navigators[0]!!.entries
            val entryNames: MutableList<String> = ArrayList()
            for (entry in entries!!) {
                entryNames.add(entry.name)
            }
            return entryNames
        }

        companion object {
            /**
             * The mapper holds no state, so one shared instance serves every call.
             */
            val instance = EntryNameMapper()
        }
    }
}
