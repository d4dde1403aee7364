/*
 * Loads aggregator tile lists from AggregatorAPI and turns each response into a stream of single
 * tiles. getTileList and getTileListWith wrap a TileListEmitter in an ObservableCreate, while
 * getFeaturedTiles calls the API directly after CommonParams fills in the shared query parameters.
 * Both paths pass each response through paramsMapper, which localizes tile names and flattens the
 * tile list. getTile2 sends base64-encoded client query parameters and returns the converted
 * stream unmapped, so its tile names stay as the server sent them.
 */
package app.aggregator

import analytics.AnalyticsTracker
import android.util.Base64
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ott.getBteProviderIds
import com.symerex.client.connect.core.ott.getLineup
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ContentRefResolver
import com.symerex.client.connect.core.util.RequestParams
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate
import io.reactivex.rxjava3.core.Observable
import r6.TileListEmitter

class AggregatorTileRepository(val api: AggregatorAPI) :
    TileSource {
    override fun getTileList(tileListId: String): Observable<AggregatorTileListResponse.Tiles> {
        // Delegates with a fresh, empty RequestParams; callers that need extra parameters use
        // getTileListWith.
        return getTileListWith(tileListId, RequestParams())
    }

    override fun getTile2(tileId: String): Observable<AggregatorTileListResponse.Tiles> {
        val queryParams: String =
            Base64.encodeToString(ClientUtils.buildQueryParams().toByteArray(), 10)
        val observable = api.getTile(tileId, queryParams)
        return RxJavaInterop.toV3Observable(observable)
    }

    override fun getTileListWith(
        tileListId: String,
        params: RequestParams,
    ): Observable<AggregatorTileListResponse.Tiles> {
        // ObservableCreate runs the emitter once per subscriber, so nothing is requested before
        // subscription. Each emitted response is expanded by paramsMapper into its tiles, and an
        // empty tile list completes with no items.
        return ObservableCreate(TileListEmitter(params, this, tileListId)).flatMap(paramsMapper)
    }

    override fun getFeaturedTiles(): Observable<*> {
        val params = RequestParams()
        // The params are filled before the request is built, so the featured-screen call carries
        // the same shared filters as the other requests.
        CommonParams.addCommonParams(params)

        val observable = api.getTileListV2("featured-screen", params.buildRequestParams())
        return RxJavaInterop.toV3Observable(observable).flatMap(paramsMapper)
    }

    object CommonParams {
        /**
         * Adds the shared filter parameters to requestParams in place. regions and offer_ids are
         * skipped when the caller already set them, start_time and timeslice are added on every
         * call, and the other keys are added only when their value is present. offer_ids is built
         * with listToSortedCSV, so its value does not depend on the order in which offers were
         * purchased.
         */
        fun addCommonParams(requestParams: RequestParams) {
            val mParams = requestParams.params
            if (!mParams.containsKey("regions")) {
                val epgDmaManager = (AppManager.appDependencies as ConnectComponentImpl).getEpgDmaManager()
                requestParams.addParam("regions", epgDmaManager.getRegions())
            }

            // Get the user's child protection rating
            val ratings = StringUtils.listToCSV(AnalyticsTracker.getChildProtectionRatings())
            if (ratings != null && ratings.isNotEmpty()) {
                requestParams.addParam("child_protection_rating", ratings)
            }

            if (ClientUtils.supportsTimezoneFilter()) {
                // Get the device's TimeZone asOffsetString
                val timezoneOffsetString = TimeUtils.getCurrentTimeZoneOffsetFromGMT()
                requestParams.addParam("timezone", timezoneOffsetString)
            }

            // Only add offer_ids query parameter if it has not already been added
            if (!mParams.containsKey("offer_ids")) {
                val currentOfferIds = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()
                if (StringUtils.isNotEmpty(currentOfferIds)) {
                    val offerIds = StringUtils.listToSortedCSV(currentOfferIds)
                    requestParams.addParam("offer_ids", offerIds)
                }
            }

            val serverTimeWindow = ContentRefResolver.buildTimeWindow(true)
            // Use our timewindow
            requestParams.addParam("start_time", serverTimeWindow.startTime.toString())
            requestParams.addParam("timeslice", serverTimeWindow.duration.toString())

            // Set the EPG tv lineup
            val lineup = getLineup()
            if (StringUtils.isNotBlank(lineup)) {
                requestParams.addParam("lineup", lineup)
            }

            // Set the OTT provider ids
            val ottProviderIds = getBteProviderIds()
            if (StringUtils.isNotBlank(ottProviderIds)) {
                requestParams.addParam("ott_provider_ids", ottProviderIds)
            }
        }
    }

    /**
     * Built once per repository with kind 0. Generics are erased, so the unchecked cast compiles,
     * and a non-Observable result would only fail inside flatMap.
     */
    @Suppress("UNCHECKED_CAST")
    val paramsMapper = TileResponseMapper(this, 0) as io.reactivex.rxjava3.functions.Function<Any, Observable<AggregatorTileListResponse.Tiles>>

    companion object {
        @JvmField
        var cachedTiles: List<ContentData>? = null
        // Replaces each single character outside ASCII letters and digits with one underscore when
        // the mapper builds localization keys.
        val NON_ALPHANUMERIC = Regex("[^A-Za-z0-9]")
    }
}
