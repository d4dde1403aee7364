/*
 * Builds a reactive request whose shape depends on the kind given at construction, and casts
 * source and argument to the types that kind expects. The requests are a paged catch-up program
 * search, a recents fetch, a media URL template lookup, an account PIN update and, by default, the
 * recording options for a series. All inputs are read when get runs, including the data source's
 * page index, the client config, the active profile and any existing series rule. A supplier that
 * is reused therefore picks up the state current at each call. A source or argument of the wrong
 * type throws ClassCastException.
 */
package com.symerex.client.connect.core.datasources

import app.parental3.AuthRepository
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.CatchupDataSource
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.QueryParamStore
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.SeriesRecordingRule
import com.symerex.client.connect.core.recording.seriesoptions.ChannelIdMapper
import com.symerex.client.connect.core.recording.seriesoptions.SeriesChannelsMapper
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsMapper
import com.symerex.client.connect.core.recording.seriesoptions.SubscribedChannelFilter
import com.symerex.client.connect.core.util.AndroidAppInfo
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.TemplateResponse
import com.symerex.client.rest.data.UpdatePinPostData
import com.symerex.client.util.StringUtils

import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap

import java.util.Collections

import app.captions.MediaUrlBuilder

import org.json.JSONObject

import app.recents.RecentsQuery

// Each kind builds a different request; source and argument are interpreted per kind.
class SwitchCallable(@JvmField val kind: Int, @JvmField val source: Any?, @JvmField val argument: Any?) : io.reactivex.rxjava3.functions.Supplier<Any?> {

    override fun get(): Any? {
        when (kind) {
            0 -> {
                val dataSource: ContentDataSource<*> = source as CatchupDataSource
                val window = argument as SearchWindow

                val channelIds = StringUtils.joinToCsv(Collections.unmodifiableList(window.items))
                val request = SearchRequest()

                // Asks only for programs with catch-up enabled, sorted by start time in descending
                // order, so the newest airings come first.
                request.addParam(
                    "ref_types",
                    "program",
                    false
                )
                request.addParam(
                    "sort_by",
                    "start_time",
                    false
                )
                request.addParam(
                    "sort_direction",
                    "desc",
                    false
                )
                // The value sent is the string form of true.
                request.addParam(
                    "is_catchup_enabled",
                    java.lang.Boolean.TRUE.toString() + "",
                    false
                )
                // The window's offset and its length in seconds become the start_time and
                // timeslice params. These go through QueryParamStore instead of addParam.
                QueryParamStore.putParam(
                    request,
                    "start_time",
                    window.offset
                )
                QueryParamStore.putParam(
                    request,
                    "timeslice",
                    window.windowSeconds
                )

                // An empty channel list leaves out the channel_id filter, so the search then
                // covers every channel in the time window.
                if (StringUtils.isNotEmpty(channelIds)) {
                    request.addParam("channel_id", channelIds, false)
                }

                // Requests pages of 100 hits, starting at the page index the data source holds at
                // this moment.
                request.setPaging(dataSource.pageIndex, 100)

                // The RxJava 1 search call is bridged to RxJava 3. Each response is flat-mapped
                // through PageResultFunction, which is given this data source and 0. It is then
                // filtered by CatchupWindowFilter and mapped by SearchHitMapper and then
                // SearchResultHandler, in that order.
                val o = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                    AppManager.mainController.getGuideApi()
                        .searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, request.params)
                ).flatMap(paging.PageResultFunction(dataSource, 0))

                val filtered = io.reactivex.rxjava3.internal.operators.observable.ObservableFilter(o, androidx.activity.CatchupWindowFilter())
                return io.reactivex.rxjava3.internal.operators.observable.ObservableMap(filtered, SearchHitMapper(1))
                    .map(SearchResultHandler(1))
            }
            1 -> {
                val recentlyWatchedDataSource = source as RecentlyWatchedDataSource
                val recentsQuery = argument as RecentsQuery?
                val repository = AppManager.component.getProfileRepository()
                // With a query, the source's primed flag is taken from the query before the fetch.
                // With no query, every recent item is fetched and the flag is left unchanged.
                return if (recentsQuery != null) {
                    recentlyWatchedDataSource.isPrimed = recentsQuery.primed
                    repository.fetchRecents(recentsQuery)
                } else {
                    repository.fetchAll()
                }
            }
            2 -> {
                val loadMediaUrlTemplateDataSource = source as MediaUrlBuilder
                val mc = argument as String
                MediaUrlBuilder.logDebug("Load Media Url Template for media class: $mc")
                // An empty media class skips the config lookup and sends an empty preferred
                // transport. Otherwise the class's entry in mediaclass_transport_map is parsed and
                // resolved. A class that is missing from the map falls back to resolving the
                // streaming_url_transport key. Both of these paths log the transport they chose.
                val preferredTransport: String = if (StringUtils.isEmpty(mc))
                    ""
                else {
                    val value: JSONObject = AppManager.component.getClientConfig()
                        .getJsonObject("mediaclass_transport_map")
                    if (value.has(mc)) {
                        val mediaClassTransports = ClientUtils.parseConfigValue(value.optString(mc))
                        val transport = MediaAlertHelper.resolveTransport(mediaClassTransports)
                        EventHub.getInstance()
                            .log("i", "For Media Class {} transport is {}", mc, transport)
                        transport
                    } else {
                        val defaultTransport = MediaAlertHelper.resolveTransport("streaming_url_transport")
                        EventHub.getInstance()
                            .log(
                                "i",
                                "For Media Class {} using default transport {}",
                                mc,
                                defaultTransport
                            )
                        defaultTransport
                    }

                }
                val templateRepository = loadMediaUrlTemplateDataSource.sessionInfo
                val coreApi: CoreAPI = templateRepository.api
                val profile = templateRepository.params
                // The request carries the device profile and the app locale, plus the fixed values
                // "true", 2 and "launch_sequence". The cast throws if appInfo is not an
                // AndroidAppInfo.
                val template: rx.Single<TemplateResponse> = coreApi.getTemplate(
                    mc,
                    preferredTransport,
                    profile.deviceType,
                    profile.appVersion,
                    profile.cellCap,
                    (templateRepository.appInfo as AndroidAppInfo).getLocaleString(),
                    profile.deviceModel,
                    profile.firmware,
                    profile.platform,
                    "true",
                    2,
                    "launch_sequence"
                )
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(template)
            }
            3 -> {
                val requestId = source as AuthRepository
                val newPin = argument as String
                // The active profile id is read synchronously in get, before anything subscribes,
                // and the PIN update is sent for that id with the current access token.
                val accountGuid = requestId.requireActiveProfileId()
                val updatePinPostData = UpdatePinPostData()
                updatePinPostData.pin = newPin
                // toCompletable drops the response body, so the caller sees only completion or an
                // error.
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable(
                    requestId.coreApi.updateAccountPin(requestId.authController.accessToken(), accountGuid, updatePinPostData).toCompletable()
                )
            }
            else -> {
                val seriesOptionsRepository = source as SeriesOptionsRepository
                val seriesId = argument as String

                val recording: SeriesRecordingRule? = RecordingManager.getSeriesRecording(seriesId)
                // These are the channel ids of any existing series rule. When no rule exists, this
                // is an empty list. The list is handed to SeriesChannelsMapper as a single item.
                val excludedChannels = recording?.channelIds?.toList() ?: emptyList()

                val airings = seriesOptionsRepository.loadSeriesPrograms(seriesId, false)
                val channels = io.reactivex.rxjava3.core.Observable.just(excludedChannels)
                    .flatMap(SeriesChannelsMapper(seriesOptionsRepository))
                // Airings and channel items are merged in the order they arrive. They are then
                // deduplicated by the key from ChannelIdMapper, with a new HashSet for each
                // subscription, so only the first item for each key is kept.
                val merged = io.reactivex.rxjava3.core.Observable.merge(airings, channels)
                // toList emits only after both the airings stream and the channels stream
                // complete, and an error in either one fails the whole result.
                val distinctItems = io.reactivex.rxjava3.internal.operators.observable.ObservableDistinct(
                    merged,
                    ChannelIdMapper,
                    Functions.createHashSet()
                ).toList()
                // The collected list passes through SubscribedChannelFilter.
                // SeriesRecordingOptionsMapper then turns the filtered list into the final Single,
                // using the rule (which may be null) and the series id.
                val mapped = io.reactivex.rxjava3.internal.operators.single.SingleMap(
                    distinctItems,
                    SubscribedChannelFilter(seriesOptionsRepository)
                )
                return SingleFlatMap(
                    mapped,
                    SeriesRecordingOptionsMapper(recording, seriesId)
                )
            }
        }
    }
}
