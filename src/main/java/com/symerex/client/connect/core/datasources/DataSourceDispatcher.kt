/*
 * One class serves as either an RxJava Function or a Consumer. kind chooses the branch, and owner,
 * _arg1 and _arg2 carry that branch's context, so each call site must pass the types its kind
 * expects or the casts fail. As a function, kind 0 turns aggregator results into a featured or
 * tile-by-name stream, kind 1 filters and reorders recently watched items, and any other kind
 * orders search contents by id into SearchResults. As a consumer, kind 0 binds a poster and any
 * other kind acts on a blackout check before recording a series.
 */
package com.symerex.client.connect.core.datasources

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.symerex.client.connect.core.AggregatorChannelByNameDataUpdater
import com.symerex.client.connect.core.AggregatorFeaturedDataUpdater
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.OttMediaComparator
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest
import com.symerex.client.connect.core.media.PlaybackEligibility as MediaAvailability
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordSeriesAction
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.SearchResponse
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.images.EpisodeInfoBinder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.maybe.MaybeSwitchIfEmpty
import app.recents.RecentsEntry
import app.connect.search.RecordingRequest
import app.connect.search.SearchResults
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects

/**
 * Shared function and consumer whose behaviour is selected by [kind].
 */
class DataSourceDispatcher(
    @JvmField val kind: Int,
    @JvmField val owner: Any?,
    @JvmField val _arg1: Any?,
    @JvmField val _arg2: Any?
) : Function<Any, Any>, Consumer<Any> {

    override fun apply(t: Any): Any {
        return when (kind) {
            0 -> {
                val src: ContentDataSource<*> = owner as AggregatorListDataSource
                val filterType = _arg1 as Constants.AggregatorRequestType?
                val request = _arg2 as AggregatorRequest?
                val results = t as List<*>
                // hasNext is cleared before either branch runs, so the aggregator source reports
                // no further page after this result.
                src.hasNext = false
                // FEATURED: every result that passes the AggregatorFeaturedDataUpdater filter is
                // expanded through SourceFunction(src, 1).
                if (filterType === Constants.AggregatorRequestType.FEATURED) {
                    val candidates = Observable.fromIterable(results as List<Any>)
                    val updater = AggregatorFeaturedDataUpdater(request)
                    io.reactivex.rxjava3.internal.operators.observable.ObservableFilter(candidates, updater)
                        .flatMap(SourceFunction(src, 1))
                } else if (filterType === Constants.AggregatorRequestType.TILE_BY_NAME) {
                    // TILE_BY_NAME keeps only the first result that passes the name filter.
                    // elementAt(0) gives a Maybe, and with no match the switch to MaybeEmpty
                    // leaves an empty stream, so no response mapping runs.
                    val candidates = Observable.fromIterable(results as List<Any>)
                    val updater = AggregatorChannelByNameDataUpdater(request, 0)
                    val mapped = io.reactivex.rxjava3.internal.operators.observable.ObservableFilter(candidates, updater)
                    val matched = io.reactivex.rxjava3.internal.operators.observable.ObservableElementAtMaybe(mapped, 0L)
                    val emptyMaybe = io.reactivex.rxjava3.internal.operators.maybe.MaybeEmpty.INSTANCE
                    Objects.requireNonNull(emptyMaybe, "other is null")
                    val switched = MaybeSwitchIfEmpty(matched, emptyMaybe)
                    val flattened = switched.toObservable().flatMap(ResponseFunction(0) as Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>>)
                    io.reactivex.rxjava3.internal.operators.observable.ObservableMap(flattened, ResultFunction(0))
                } else {
                    // Any other type, null included, becomes a DATA_ERROR inside the stream rather
                    // than a thrown exception.
                    Observable.error<Any>(
                        SimpleException(
                            ErrorType.DATA_ERROR,
                            "Incorrect request type!"
                        )
                    )
                }
            }

            1 -> {
                // entries give the output order, and map, keyed by ref_id, gives the loaded data;
                // an entry missing from the map is skipped.
                val ds = owner as RecentlyWatchedDataSource
                val entries = _arg1 as List<RecentsEntry>
                val map = _arg2 as Map<*, *>
                val ret: MutableList<ContentData> = ArrayList()
                for (entry in entries) {
                    val itemData = map[entry.item.ref_id] as ContentData?
                    if (itemData != null) {
                        // For a series, media is narrowed to the class the deeplink handler gives
                        // for the entry's OTT provider and then sorted for that provider. This
                        // replaces the list on the shared ContentData itself.
                        if (itemData.refType != null && itemData.refType == "series") {
                            val ottProviderId = entry.item.ottProvider
                            val handler =
                                (AppManager.appDependencies as ConnectComponentImpl).getOttDeeplinkHandler()
                            val mediaList = itemData.seriesData.media
                            if (mediaList != null) {
                                val computedMediaList: MutableList<MediaData> = ArrayList()
                                for (mediaData in mediaList) {
                                    if (mediaData.media_class == handler.getMediaClass(ottProviderId)) {
                                        computedMediaList.add(mediaData)
                                    }
                                }
                                java.util.Collections.sort(
                                    computedMediaList,
                                    OttMediaComparator(ottProviderId)
                                )
                                itemData.seriesData.media = computedMediaList
                            }
                        }
                    }
                    // An existing item is kept when the source is primed, the playable filter is
                    // off, or it is playable now; once isPrimed is set, unplayable items pass as
                    // well.
                    if (itemData == null || ds.isPrimed || !ClientUtils.isPlayableFilterEnabled() || (MediaAvailability.isPlayableNow(
                            itemData
                        ))
                    ) {
                        if (itemData != null) {
                            ret.add(itemData)
                        }
                    }
                }
                Observable.fromIterable(ret)
            }

            else -> {
                // ids carries the hit order. Contents are indexed by contentId, so the result
                // follows that order and drops ids with no loaded content. A duplicate contentId
                // keeps the last item.
                val ids = owner as List<String>
                val response = _arg1 as SearchResponse
                val request: RecordingRequest = _arg2 as SearchRequest
                val contents = t as List<ContentData>
                val ret: MutableList<ContentData> = ArrayList()
                val byId = HashMap<String, ContentData>()
                for (data in contents) {
                    byId[data.contentId] = data
                }
                for (id in ids) {
                    val data = byId[id]
                    if (data != null) {
                        ret.add(data)
                    }
                }
                // Take total 60 with 25 hits: at offset 25 this gives 60 > 50, so more exist, and
                // at offset 35 it gives 60 > 60, so none do. The offset must be set, since !!
                // throws on null.
                val total = response.total
                val offset = request.getOffset()!!
                val hasMore = total > response.hits.size + offset
                SearchResults(response.total, ret, hasMore)
            }
        } as Any
    }

    override fun accept(t: Any) {
        when (kind) {
            0 -> {
                val binder = owner as EpisodeInfoBinder
                val infoGroup: View? = _arg1 as ViewGroup?
                val poster = _arg2 as ImageView
                val results = t as SearchResults

                // refresh poster
                val ready = infoGroup != null && infoGroup.visibility == View.VISIBLE
                if (StringUtils.isNotEmpty(results.contents) && !ready) {
                    val channel = results.contents[0]
                    val imgHelper = binder.imageHelper
                    if (!imgHelper.bindImage(poster, channel)) {
                        imgHelper.bindWallpaper(poster, channel);
                    }
                }
            }

            else -> {
                // t is the blackout result. When blacked out, a long toast is shown and the
                // listener is told of cancellation. Otherwise a ZERO quota shows the DVR-required
                // alert, and only with quota does the series get recorded.
                val dispatcher = owner as RecordSeriesAction
                val listener = _arg1 as RecordingListener
                val seriesData = _arg2 as ContentData
                val blackedOut = t as Boolean
                if (blackedOut) {
                    val actionHandler = dispatcher.actionHandler
                    val message = actionHandler.strings
                        .getResolvedString(com.fortcollins.tv.platform.R.string.alert_record_blackout_message)
                    val duration = ToastHelper.Duration.LONG
                    ToastHelper.show(actionHandler.mContext, message, duration, 24)
                    RecordingActionHandler.notifyCancelled(listener)
                } else if (RecordingManager.quotaType === QuotaType.ZERO) {
                    dispatcher.actionHandler.showDvrRequiredAlert(listener)
                } else {
                    dispatcher.actionHandler.recordSeries(seriesData, listener)
                }
            }
        }
    }
}
