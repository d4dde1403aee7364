/*
 * Picks the item to play for a deep link from content data. getFirstPlayableAsset reloads empty
 * shared_ref items, runs a postroll preparation step, expands the shared reference into its items
 * and emits the best-ranked one, or null. pickPlayableContent maps each asset, by its ref type, to
 * a Content with a watched flag, blocking on the Rx streams for shared_ref and series. It returns
 * the first unwatched result, or else the first watched one. Which items can play depends on
 * whether the user is in home.
 */
package com.symerex.client.connect.core.deeplink

import androidx.appcompat.widget.j_2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ContentIdQuery
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.models.PostrollContentModel
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import rx.Completable
import rx.Observable

/**
 * Utility to find playable asset in the content data
 */
class DeeplinkPlayableContentProvider {

    /**
     * emit first playable asset of the content data
     * Priority (lowest number wins):
     *  1. VOD
     *  2. RECORDING
     *  3. CATCHUP
     *  4. PROGRAM airing now
     */
    fun getFirstPlayableAsset(data: ContentData): Observable<ContentData?> {
        return Observable.just(data)
                .flatMap { it.resolvePlayable() }
                .flatMap {
                    it.preparePlayback()
                            .andThen(Observable.from(PlaybackEligibility.inHomeWithRecordings.getSharedRefItems(it, true)))
                }
                .distinct { it.contentId }
                .map { it.asTypedContent() }
                .filter {
                    // Type -1 marks an item that is none of the four ranked kinds, so it is
                    // dropped before sorting.
                    it.type != -1
                }
                .toSortedList { first, second -> first.type.compareTo(second.type) }
                .map {
                    // The sorted list is always emitted once, so the result is a single value,
                    // null when no item qualified.
                    if (StringUtils.isNotEmpty(it)) it[0].content else null
                }
    }

    /**
     * Picks the first asset that is not watched yet,
     * otherwise the first watched one.
     */
    fun pickPlayableContent(
            assets: List<ContentData>,
            searchRequest: SearchRequest) : ContentData? {

        // The sequence is lazy, so the blocking lookups below run only until the first unwatched
        // asset is found.
        return assets
                .asSequence()
                .mapNotNull { asset ->
                    when (asset.refType) {
                        "shared_ref" -> {
                            getFirstPlayableAsset(asset)
                                    .map {
                                        // The watched flag comes from the outer shared_ref asset,
                                        // not from the child that was picked.
                                        it?.contentWatched(isPlayable(asset))
                                    }
                                    .toBlocking()
                                    .singleOrDefault(null)
                        }
                        "series" -> {
                            // The caller's searchRequest is modified in place to search this
                            // series for program and VOD items.
                            val contentList = AppManager.mainController
                                    .getOnDemandManager()
                                    .searchDetailsWithLimit(searchRequest
                                            .apply {
                                                putParam("series_id", asset.groupKey, false)
                                                isVodEnabled = true
                                                params.remove("ref_types")
                                                params.remove("q")
                                                addRefType(SearchRequest.RefType.PROGRAM)
                                                addRefType(SearchRequest.RefType.VOD)
                                            })

                            // Bridges the RxJava 3 search result into an RxJava 1 Observable,
                            // buffering emissions.
                            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(contentList, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                                    .flatMap {
                                        if (it.contents.isEmpty())
                                            Observable.empty<ContentData>()
                                        else
                                            Observable.from(it.contents)
                                    }
                                    .filter {
                                        // Items described as "clip" are never chosen.
                                        it.description != "clip"
                                    }
                                    .flatMap { it.resolvePlayable() }
                                    .flatMap { it.preparePlayback().andThen(Observable.just(it)) }
                                    .filter { canPlay(it) }
                                    .take(1)
                                    .flatMap {
                                        // Only the first playable item is taken; a shared_ref one
                                        // is expanded into its best-ranked item.
                                        if (it.refType == "shared_ref")
                                            getFirstPlayableAsset(it)
                                        else
                                            Observable.just<ContentData?>(it)
                                    }
                                    .switchIfEmpty(Observable.just<ContentData?>(null))
                                    .map {
                                        // A series result always counts as unwatched, so it is
                                        // returned at once if reached.
                                        it?.contentWatched(false)
                                    }
                                    .toBlocking()
                                    .singleOrDefault(null)
                        }
                        "program",
                        "vod" -> {
                            // Program and VOD assets that cannot play here are skipped; the rest
                            // get their watched flag from isPlayable.
                            if (canPlay(asset))
                                asset.contentWatched()
                            else
                                null
                        }
                        "channel" -> asset.contentWatched(false)
                        else -> null
                    }
                }.let { assetSequence ->
                    var watchedContent: Content? = null

                    // For [watched A, unwatched B, watched C] this returns B without evaluating C;
                    // for [watched A, watched C] it returns A.
                    assetSequence.forEach {
                        // pick first playable asset
                        if (!it.isWatched)
                            return@let it.contentData

                        // pick first watched asset
                        if (null == watchedContent && it.isWatched) {
                            watchedContent = it
                        }
                    }

                    return@let watchedContent?.contentData
                }
    }

    /**
     * Whether the specified asset counts as watched
     */
    fun isPlayable(data: ContentData) = when (data.refType) {
        "program",
        "vod" -> {
            // True once the item has a saved resume position above zero.
            ClientUtils.getResumePosition(data.contentId) > 0L
        }
        "channel",
        "series",
        "shared_ref" -> {
            // True when the profile repository holds an item for this contentId.
            AppManager.component.getProfileRepository().findItem(data.contentId) != null
        }
        else -> false
    }

    /**
     * Without an explicit flag, the watched state is taken from isPlayable.
     */
    private fun ContentData.contentWatched(isWatched: Boolean = isPlayable(this)) =
            Content(this, isWatched)

    private fun canPlay(data: ContentData) =
            if (PlaybackEligibility.isUserInHome())
                /**
                 * Eligibility rules differ inside and outside the home.
                 */
                PlaybackEligibility.inHomeWithRecordings.canPlayContent(data)
            else
                PlaybackEligibility.outOfHomeWithRecordings.canPlayContent(data)

    /**
     * resolve item by loading it again, if it is an empty shared_ref item
     */
    private fun ContentData.resolvePlayable() : Observable<ContentData> {

        // Only a shared_ref with no children is reloaded from the details source; other items pass
        // through unchanged.
        return if (refType == "shared_ref" && children.isEmpty())
            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(ContentDataSourceFactory.createSource(ContentDataSource.Type.SHARED_REF_DETAILS)
                    .load(ContentIdQuery(contentId)), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
        else
            Observable.just(this)
    }

    private fun ContentData.preparePlayback(): Completable =
            if (refType == "shared_ref")
                /**
                 * For shared_ref items, the items are emitted only after this completes.
                 */
                PostrollContentModel.buildPostrollCompletable(contentId, groupKey)
            else
                Completable.complete()

    // lower number means higher priority, -1 means not playable
    private fun ContentData.asTypedContent() = PostrollContentModel.TypedContent(
            when {
                // Branches are checked in order, so an item that is both VOD and a recording gets
                // 1.
                isVod -> 1
                isRecording -> 2
                isCatchupPlayable -> 3
                // A program ranks only while it is airing now.
                dataType == ContentData.Type.PROGRAM && isAiringNow -> 4
                else -> -1
            },
            this
    )

    /**
     * Pairs an item with its watched flag for pickPlayableContent.
     */
    data class Content(val contentData: ContentData, val isWatched: Boolean)
}

private val ContentData.isVod: Boolean
    get() {
        // Matches "vod" regardless of letter case.
        return "vod".equals(refType, ignoreCase = true)
    }
