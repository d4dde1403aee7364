/*
 * Maps values flowing through RxJava chains, with the branch chosen by kind. Tiles, programs,
 * series and shared references become ContentData, and search responses become string lists or
 * SearchResults. A few kinds simply return an empty Observable, Maybe or Optional. Kind 6 carries
 * most of the logic: it narrows a ContentData to the one shared reference to play. It tries the
 * in-home or out-of-home source, drops items that are not purchasable and, for a recording/program
 * pair, may prefer the on-air program. The same object also serves as an EventDispatcher observer,
 * where invoke sends kind 0 to onPrimaryEvent and every other kind to onSecondaryEvent.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException
import com.symerex.client.connect.core.models.EpisodeGroups
import com.symerex.client.connect.core.models.SeriesInfoModel
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.rest.data.SearchSuggestionResponse
import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse
import com.symerex.client.util.StringUtils
import events.EventDispatcher
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import app.connect.search.SearchResults
import app.callbacks.ControlsListener
import app.purchase.ContentPurchaseChecker
import app.epg.browse.ProgramItem
import app.deferred.RecordingLoaderSupplier
import java.util.ArrayList
import java.util.Collections

class ContentMapper(val kind: Int) : Function<Any, Any>, EventDispatcher.ObserverBase {

    constructor(eventInfo: ControlsListener.EventInfo?, kind: Int) : this(kind)

    override fun invoke(v: Any?) {
        when (this.kind) {
            0 -> (v as ControlsListener).onPrimaryEvent()
            else -> (v as ControlsListener).onSecondaryEvent()
        }
    }

    override fun apply(v1: Any): Any {
        val it: Any? = v1
        when (this.kind) {
            0 -> {
                return ContentDataFactory.fromTile(it as Tile)
            }
            1 -> {
                return Observable.empty<Any>()
            }
            2 -> {
                return MobiErrorException.handleObservableError(it as Throwable)
            }
            3 -> {
                return Observable.empty<Any>()
            }
            4 -> {
                return Observable.empty<Any>()
            }
            5 -> {
                return ContentDataFactory.fromProgram(it as ProgramData)
            }
            6 -> {
                val contentInfo = it as ContentData
                // The source list depends on PlaybackEligibility.isUserInHome(). The in-home list
                // is tried again below only when the first comes back empty, fallback is allowed
                // and the app is not restricted.
                var sharedRefData =
                    if (PlaybackEligibility.isUserInHome())
                        PlaybackEligibility.inHomeWithRecordings.getSharedRefItems(
                            contentInfo, false
                        )
                    else PlaybackEligibility.outOfHomeWithRecordings.getSharedRefItems(
                        contentInfo, false
                    )
                if (StringUtils.isEmpty(sharedRefData) && ClientUtils.allowInHomeFallback() && !AppManager.isRestricted()) {
                    sharedRefData =
                        PlaybackEligibility.inHomeWithRecordings.getSharedRefItems(
                            contentInfo, false
                        )
                }
                // An empty list after the fallback ends resolution with code 1.
                if (sharedRefData.isEmpty()) {
                    throw PlaybackResolverException(1, contentInfo)
                }
                // Copy taken before purchase filtering, used only so the error code below can
                // depend on the unfiltered size.
                val immutableShared = sharedRefData.toMutableList()
                if (!ClientUtils.skipPurchaseCheck()) {
                    val resultList = ArrayList<ContentData>()
                    for (shared in sharedRefData) {
                        if (ContentPurchaseChecker.isPurchasable(shared)) {
                            resultList.add(shared)
                        }
                    }
                    // Example: two refs, neither purchasable, throw code 2, while a single ref
                    // that is not purchasable throws code 9. With skipPurchaseCheck() set, no
                    // filtering happens at all.
                    if (resultList.isEmpty()) {
                        if (immutableShared.size > 1) {
                            throw PlaybackResolverException(2, contentInfo)
                        }
                        throw PlaybackResolverException(9, contentInfo)
                    }
                    sharedRefData = resultList
                }
                val finalList = sharedRefData.toMutableList()
                // Exactly two candidates get a tie-break. If the recording entry is still ongoing
                // and its getRecordedDurationMillis is not above recording_delay_sec, and the
                // program entry is on air, the program wins. Otherwise the pair falls through to
                // the size check below and throws code 2.
                if (finalList.size == 2) {
                    var recording: ContentData? = null
                    var program: ContentData? = null
                    var isRecordingOngoing = false
                    var isYoYoBehindLayup = false
                    // Later entries overwrite earlier ones, so with repeated refTypes only the
                    // last counts, and an off-air program entry clears program again.
                    for (shared in finalList) {
                        if ("recording".equals(
                                shared.refType, true
                            )
                        ) {
                            recording = shared
                            val recordingInfo = shared.recording
                            isRecordingOngoing = recordingInfo != null && RecordingUtils.isOngoing(recordingInfo)
                            val delaySec = ServiceAccessor.getClientConfig().getInt(
                                "recording_delay_sec"
                            )
                            isYoYoBehindLayup =
                                recordingInfo != null && RecordingUtils.getRecordedDurationMillis(recordingInfo) > delaySec
                        } else if ("program".equals(
                                shared.refType, true
                            )
                        ) {
                            val tile = shared.programData
                            if (RecordingUtils.isProgramOnAir(tile)) {
                                program = shared
                            } else {
                                program = null
                            }
                        }
                    }
                    if (recording != null && isRecordingOngoing && !isYoYoBehindLayup && program != null) {
                        val resultList = ArrayList<ContentData>(Collections.singletonList(program))
                        var finalSize = resultList.size
                        if (finalSize != 1) {
                            throw PlaybackResolverException(2, contentInfo)
                        }
                        return resultList[0]
                    }
                }
                // Any count other than one left here, such as three refs or an unresolved pair,
                // throws code 2.
                return if (finalList.size == 1) {
                    finalList[0]
                } else {
                    throw PlaybackResolverException(2, contentInfo)
                }
            }
            7 -> {
                // The cast to a List of ContentData is unchecked, so a wrong element type surfaces
                // only later when elements are read.
                return EpisodeGroups(it as List<ContentData>)
            }
            8 -> {
                val supplierCallable = it as SharedRefDetailsResponse
                val list = ArrayList<ContentData>()
                // Each shared ref in the response becomes its own ContentData and is emitted one
                // by one.
                for (shared in supplierCallable.shared_refs) {
                    val mapper =
                        ContentDataFactory.fromSharedRef(shared)
                    list.add(mapper)
                }
                return Observable.fromIterable(list)
            }
            9 -> {
                return Maybe.empty<Any>()
            }
            10 -> {
                val groups = it as EpisodeGroups
                val list = groups.playableEpisodes
                // Sorts the playable episodes with the series episode comparator before both
                // stages below receive that same list.
                Collections.sort(list, SeriesInfoModel.episodeComparator)
                val task = RecordingLoaderSupplier(list, 4)
                // Builds the equivalent of Single.defer(supplier).map(adapter) from the operator
                // classes directly, so the supplier runs only on subscription.
                val s1 = io.reactivex.rxjava3.internal.operators.single.SingleDefer(task as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>)
                val task2 =
                    DispatchAdapter(list, 8)
                return io.reactivex.rxjava3.internal.operators.single.SingleMap(s1, task2)
            }
            11 -> {
                val response = it as SearchSuggestionResponse
                var list =
                    if (StringUtils.isNotEmpty(response.search_suggestions)) {
                        val result = ArrayList<String>()
                        for (suggestion in response.search_suggestions) {
                            result.add(suggestion.name)
                        }
                        result
                    } else {
                        ArrayList<String>()
                    }
                return list
            }
            12 -> {
                val appResponse = it as SeriesResponse?
                val list = ArrayList<ContentData>()
                // A null response or empty inventories still emits one SearchResults, holding an
                // empty list.
                if (appResponse != null && StringUtils.isNotEmpty(appResponse.inventories)) {
                    for (series in appResponse.inventories) {
                        val content = ContentDataFactory.fromSeries(series)
                        list.add(content)
                    }
                }
                return Observable.just(
                    SearchResults(
                        0, list,
                        false
                    )
                )
            }
            13 -> {
                return !(it as Boolean)
            }
            14 -> {
                return ContentDataFactory.fromTile(it as Tile)
            }
            15 -> {
                return Optional.None
            }
            16 -> {
                val details = it as SearchHitDetails
                val contentData = ContentDataFactory.fromProgram(details.result.program)
                // Pairs the program with the channel found through the EPG manager by its
                // channel_id.
                return ProgramItem(
                    AppManager.component.getEpgManager().getChannelById(
                        contentData.programData.channel_id
                    ),
                    contentData
                )
            }
            17-> {
                // Kind 17 always throws NullPointerException, whatever the input.
                throw NullPointerException("The mapper function returned a null value.")
            }
        }
        // Kinds above 17, or negative ones, end here: the input is cast to Throwable and handed to
        // MobiErrorException.handleObservableError, the same path as kind 2.
        return MobiErrorException.handleObservableError(it as Throwable)
    }

}
