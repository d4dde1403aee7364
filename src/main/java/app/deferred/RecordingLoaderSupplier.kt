/*
 * Supplies an Rx source chosen by kind, to be wrapped in a defer operator so the work starts at
 * subscription. SeriesLoaderSupplier kind 1 does this with kind 0. The returned type varies by
 * kind: Completable for kinds 0 and 1, Observable for kind 3, and Single for kinds 4 through 6 and
 * for the fallback. Callers cast the supplier to the Supplier type they expect. Any kind above 6
 * or below 0 is treated as a MovieInfoModel lookup.
 */
package app.deferred

import androidx.media3.exoplayer.c0_2
import app.captions.MediaUrlBuilder
import app.recents.RecentsEntry
import app.sorting.SortComparator
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DispatchingListener
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.CombinedSeasonSource
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.models.SeasonDataSource
import com.symerex.client.connect.core.models.SeasonsModel
import com.symerex.client.connect.core.models.SeasonsSource
import com.symerex.client.connect.core.models.SeriesInfoModel
import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.FutureHitFilter
import com.symerex.client.connect.core.recording.ProgressiveRecordingController
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.SearchHitProgramMapper
import com.symerex.client.connect.core.recording.SearchHitsExtractor2
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.schedulers.Schedulers
import app.connect.component.ConnectComponentImpl
import java.util.Collections

class RecordingLoaderSupplier(
    val target: Any,
    val kind: Int
) : Supplier<Any> {
    override fun get(): Any {
        return when(kind) {
            0 -> {
                val state = target as EpisodeState
                // A type of "series", in any letter case, loads seasons by the page's own content
                // id. Any other type uses the group key of the loaded episode, which needs
                // episodeInfo to be set already.
                val contentId = if ("series".equals(state.type, ignoreCase = true)
                    ) state.contentId else state.episodeInfo!!.episode2.groupKey
                val source: SeasonsSource =
                    if (state.pagedLoading) CombinedSeasonSource(
                        contentId,
                        state.referenceId,
                        false
                    ) else SeasonDataSource(
                        contentId,
                        state.referenceId
                    )
                // The source is stored before its load is returned, so SeriesLoaderSupplier kind 0
                // can read it once this completable finishes.
                state.episodesModel = source
                // The load result is adapted to an RxJava 3 Completable through the interop
                // library.
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable(source.load())
            }

            1 -> {
                val builder = target as MediaUrlBuilder
                val finalMediaTypes: HashSet<String?> =
                    MediaUrlBuilder.collectMediaClasses(builder.epgProvider.channels)
                MediaUrlBuilder.logDebug("Channel Dynamic Media Classes: $finalMediaTypes")
                // The collected classes are kept on the builder as well as used below to start one
                // preparation each.
                builder.channelMediaClasses = finalMediaTypes

                // One session preparation per media class, merged into a single completable
                val tasks: MutableList<Completable> = mutableListOf()
                // Each preparation subscribes on the io scheduler, so the merged tasks run
                // concurrently. If one fails, it is replaced by the completable that
                // DispatchingListener returns for that builder and class. An empty set of classes
                // gives a merge that completes at once.
                for (mediaClass in finalMediaTypes) {
                    tasks.add(
                        (builder.loadMediaSession(mediaClass) as Completable)
                            .onErrorResumeNext(DispatchingListener(0, builder, mediaClass) as io.reactivex.rxjava3.functions.Function<Throwable, Completable>)
                            .subscribeOn(Schedulers.io())
                    )
                }

                Completable.merge(tasks)
            }
            2 -> {
                val model = target as SeasonsModel

                // Only finished recordings are kept. For example, if a series has three recordings
                // and one is finished, one recording goes to the batch fetch.
                val seriesRecordings = model.recordingUtils
                    .getRecordingsForSeries(model.seriesId)
                val builder = ArrayList<Recording>()
                for (recording in seriesRecordings) {
                    if (RecordingUtils.isRecordingFinished(recording)) {
                        builder.add(recording)
                    }
                }

                val recordings = builder
                // When nothing is finished, an empty observable is returned and no batch request
                // is made.
                if (StringUtils.isEmpty(recordings)) {
                    io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                } else {
                    model.recordingManager
                        .fetchRecordingsInBatches(recordings)
                }
            }
            3 -> {
                val model: SeriesInfoModel = target as SeriesRecordingModel
                // Upcoming programs are searched only when the series has a recording set.
                // Otherwise the branch at the end returns an empty observable.
                if (RecordingUtils
                        .isSeriesRecordedOnChannel(model.seriesId, null)
                ) {
                    EventHub.getInstance().debug(
                        "y",
                        "Series Recording Set. Loading upcoming programs scheduled for recording."
                    )
                    val seriesId = model.seriesId
                    val channelIds = RecordingUtils
                        .getSeriesChannelIdsCsv(seriesId)
                    val content: Observable<Any>
                    content = if (!RecordingUtils
                            .isSeriesRecordedOnChannel(seriesId, null)
                    ) {
                        io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                    } else {
                        // The search asks for programs in this series, sorted by start_time
                        // ascending, 10 per page, and limited by a start time and a time slice.
                        val searchRequest = SearchRequest()
                        searchRequest.addParam(
                            "ref_types",
                            "program"
                        )
                        searchRequest.setSortOrder("start_time", "asc")
                        searchRequest.setPageSize(10)
                        searchRequest.addFilter("series_id", seriesId, false)
                        searchRequest.addFilter(
                            "start_time",
                            TimeUtils.offsetTime(5).toString(),
                            false
                        )
                        searchRequest.addFilter(
                            "timeslice",
                            "1209600",
                            false
                        )
                        val connectComponent = AppManager.appDependencies as ConnectComponentImpl
                        val userRegions = connectComponent.getProfileManager().userRegions
                        // User regions and purchased offer ids restrict the results to what this
                        // profile may see.
                        searchRequest.setUserRegions(userRegions)
                        searchRequest.setRestrictions(com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds())
                        // The channel filter is added only when the series has channel ids, so an
                        // empty CSV leaves the search open to all channels.
                        if (StringUtils.isNotEmpty(channelIds)) {
                            searchRequest.addFilter("channel_id", channelIds, false)
                        }

                        val observable = AppManager
                            .mainController
                            .guideApi
                            .searchDetails(
                                MobiRestConnector.CACHE_TIME_DEFAULT,
                                searchRequest.params
                            )
                        // The response is adapted to RxJava 3, subscribed on the io scheduler and
                        // flattened into individual search hits.
                        val hits = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(observable)
                            .subscribeOn(Schedulers.io())
                            .flatMap(SearchHitsExtractor2.instance)
                        // Hits that do not pass FutureHitFilter are dropped, and each remaining
                        // hit is mapped to a program.
                        val futureHits = io.reactivex.rxjava3.internal.operators.observable.ObservableFilter(
                            hits,
                            FutureHitFilter.instance
                        )
                        io.reactivex.rxjava3.internal.operators.observable.ObservableMap(
                            futureHits,
                            SearchHitProgramMapper
                        )
                    }
                    // take(1) emits at most the first item that passes the filter, in the order
                    // the search returns them, and then completes.
                    io.reactivex.rxjava3.internal.operators.observable.ObservableFilter(content, c0_2(1))
                        .take(1L)
                } else {
                    io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                }
            }
            4 -> {
                // The element type is unchecked here. A list of another element type fails only
                // when an element is read.
                val entries = target as List<ContentData>
                var recentEntry: RecentsEntry? = null
                EventHub.getInstance().debug("a0", "Loading recents for episode list")
                val recentsStorage = (AppManager.appDependencies as ConnectComponentImpl).getProfileRepository()
                val recentsList = mutableListOf<Any>()
                // Entries with no stored recents item are skipped. An empty input gives a Single
                // holding an empty list.
                for (data in entries) {
                    recentEntry = recentsStorage.findItem(data.contentId)
                    if (recentEntry != null) {
                        recentsList.add(recentEntry)
                    }
                }
                // The list is sorted in place before it is wrapped, so subscribers receive it
                // already ordered.
                Collections.sort(recentsList, SortComparator(6))
                EventHub.getInstance().debug("a0", "Finished loading recents for episode list")
                Single.just(recentsList)
            }

            5 -> {
                val controller = target as ProgressiveRecordingController
                val api = controller.api
                // All series recordings for the active profile are requested with the current auth
                // token.
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(
                    api
                        .api
                        .getAllSeriesRecordingsV53(api.authToken, api.activeProfileId)
                )
            }
            6 -> {
                // The target is a profile id, which is passed alongside the active profile id.
                val profileId = target as String
                val recordingApi = RecordingManager.api
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                    recordingApi
                        .api
                        .getRecordingUsageSummary(recordingApi.authController.authToken,
                            profileId,
                            recordingApi.profileManager.activeProfileId)
                ).singleOrError()
            }
            else ->  {
                val model = target as MovieInfoModel
                val data = model.contentData
                // Thrown from get(), this exception reaches a wrapping defer operator and becomes
                // that source's error signal.
                if (data == null) {
                    throw NoSuchElementException()
                }
                Single.just(data)
            }
        }
    }
}
