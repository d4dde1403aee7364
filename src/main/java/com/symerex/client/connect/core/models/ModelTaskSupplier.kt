/*
 * Builds, on each call to get, the reactive work for one of four tasks chosen by caseId, and casts
 * the payload to the type that task expects. A SeriesRecordingModel has its loads merged into one
 * Completable. An AuthRepository has its parental control setting flipped on the server and then
 * saved on the local profile. A SeriesRecordingRule is sent as a series recording update. Any
 * other caseId treats the payload as a SeriesRecordingHelper and gathers its programs into a
 * deduplicated Observable. The caller must pair each caseId with a payload of the matching type,
 * or the cast throws ClassCastException inside get.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ActionHandler
import com.symerex.client.connect.core.datasources.CallbackHandler
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.ott.getLineup
import com.symerex.client.connect.core.recording.ContentIdExtractor
import com.symerex.client.connect.core.recording.FutureEpisodeIdFilter
import com.symerex.client.connect.core.recording.GuideApiHolder
import com.symerex.client.connect.core.recording.ProgramLoadErrorHandler
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.RecordingsBatchMapper
import com.symerex.client.connect.core.recording.SearchHitProgramMapper
import com.symerex.client.connect.core.recording.SearchHitsExtractor
import com.symerex.client.connect.core.recording.SeriesRecordingHelper
import com.symerex.client.connect.core.recording.SeriesRecordingRule
import com.symerex.client.connect.core.recording.UpcomingProgramFilter
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.ParentalControl
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SeriesRecordingResponse
import com.symerex.client.rest.data.UpdateSeriesRecording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable
import app.parental3.AuthRepository
import app.deferred.SwitchingSupplier

/**
 * The return type is Any, so callers must cast to what each case yields: a Completable for cases 0
 * and 1, a Single for case 2, and an Observable otherwise.
 */
class ModelTaskSupplier(
    val payload: Any,
    val caseId: Int,
) : io.reactivex.rxjava3.functions.Supplier<Any> {

    /**
     * Only 0, 1 and 2 select fixed tasks; every other value, negative ones included, falls through
     * to the SeriesRecordingHelper branch.
     */
    override fun get(): Any = when (caseId) {
        0 -> run {
            val model = payload as SeriesRecordingModel

            // The four Completables are only built here and merged below, so they run concurrently
            // once subscribed rather than in this order; mergeArray completes after all four
            // complete and fails as soon as any one fails.
            val seriesMetaComplete = model.loadSeries()

            val allChannelsStage =
                model.loadSchedule()

            // With episodes enabled, the episode fetch takes the third slot instead of
            // validateChannels.
            val recordingChainComplete =
                if (model.episodesEnabled) {
                    // The fetch is subscribed on the io scheduler, so it does not run on the
                    // thread that subscribes to the merged Completable.
                    val episodes = SeriesInfoModel.fetchEpisodes(
                        model.seriesId,
                        model.profileId,
                        true,
                        true,
                    ).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    // Read from the inside out: ActionHandler(4) runs on subscribe, the success
                    // value goes to SeriesValidationConsumer and errors go to CallbackHandler(3).
                    // The Single then becomes a Completable, and alwaysTrue makes onErrorComplete
                    // swallow every error, so a failed episode fetch never fails the merge.
                    io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(
                        io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle(
                            io.reactivex.rxjava3.internal.operators.single.SingleDoOnError(
                                io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess(
                                    io.reactivex.rxjava3.internal.operators.single.SingleDoOnSubscribe(episodes, ActionHandler(4)),
                                    SeriesValidationConsumer(model, 1),
                                ),
                                CallbackHandler(3),
                            )
                        ), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()
                    )
                } else {
                    // This stage is not wrapped in onErrorComplete here, so an error from it does
                    // fail the merged Completable.
                    model.validateChannels()
                }

            io.reactivex.rxjava3.core.Completable.mergeArray(seriesMetaComplete, allChannelsStage, recordingChainComplete, model.buildRecordingChain())
        }

        1 -> run {
            val authmanager = payload as AuthRepository
            // The profile id and, below, the access token are read when get runs, not when the
            // stream is subscribed.
            val userProfileId = authmanager.requireActiveProfileId()

            // Worked case: with parental control active, the target is false and the request sends
            // "false" for tv and movie with enabled false; when inactive, all three become "true"
            // and true.
            val parentalControlTarget = !authmanager.isParentalControlActive()
            val parentalControlRequest = ParentalControl().apply {
                // We want to flip the current setting
                if (authmanager.isParentalControlActive()) {
                    parental_control_tv = "false"
                    parental_control_movie = "false"
                    enabled = false
                } else {
                    parental_control_tv = "true"
                    parental_control_movie = "true"
                    enabled = true
                }
            }

            // The API call returns an RxJava 1 type, which is converted here to an RxJava 3
            // Completable.
            val parentalControlUpdate = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable(
                authmanager.coreApi.updateParentalControl(
                    authmanager.authController.accessToken(),
                    userProfileId,
                    parentalControlRequest
                )
            )

            val manager: ProfileManager = authmanager.profileManager
            // With no active profile this throws from get itself rather than through the stream,
            // and the server update built above is never subscribed.
            val activeProfile = manager.activeProfile ?: throw IllegalStateException("No active profile")

            // The PIN stays set; the parental control flag on the local profile follows the new
            // server setting.
            activeProfile.account.apply {
                pin_enabled = true
                // The account object is changed in get, before the server call is subscribed; only
                // the persisting updateProfile call waits for the server.
                parental_control_enabled = parentalControlTarget
            }

            // andThen keeps the order: the profile is saved only after the server update
            // completes, and not at all if that update errors.
            parentalControlUpdate.andThen(io.reactivex.rxjava3.core.Completable.fromSingle(manager.updateProfile(activeProfile)))
        }

        2 -> run {
            val rule = payload as SeriesRecordingRule

            EventHub.getInstance().debug(RecordingManager.TAG, "Update Series Recording Rules: $rule")

            val channelInfos = RecordingManager.createSeriesChannelInfos(rule)
            val updateSeriesRecording =
                UpdateSeriesRecording(rule.seriesId, RecordingManager.sourceTypes, channelInfos)
            val recordingApi = RecordingManager.api
            // The token and profile id come from RecordingManager.api at the time get runs.
            val response: rx.Observable<SeriesRecordingResponse> = recordingApi.api.updateSeriesRecordings(
                recordingApi.authToken,
                recordingApi.activeProfileId,
                updateSeriesRecording
            )
            // singleOrError emits the one response; an empty stream fails with
            // NoSuchElementException and a second item fails with IllegalArgumentException.
            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(response).singleOrError()
        }

        else -> run {
            val seriesRecordingHelper = payload as SeriesRecordingHelper

            // A series that is not recorded gets only the deferred SwitchingSupplier stream; a
            // recorded one also merges in its scheduled or upcoming programs.
            if (seriesRecordingHelper.isRecorded) {
                val guideApiHolder: GuideApiHolder = GuideApiHolder(seriesRecordingHelper.guideApi)
                val seriesId: String = seriesRecordingHelper.seriesId

                // With shared recording, episodes come from the scheduled-episode loader;
                // otherwise they come from a guide search. In both branches an empty stream
                // results when isSeriesRecordedOnChannel returns false for a null channel.
                val recordings = if (ClientUtils.isSharedRecordingEnabled()) {
                    if (!RecordingUtils.isSeriesRecordedOnChannel(seriesId, null)) {
                        io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                    } else {
                        val firstMatchingLineup =
                            if (StringUtils.isNotEmpty(getLineup())) getLineup() else null

                        // Shared reference ids of the series' existing recordings
                        val existingRecordings =
                            RecordingUtils.getRecordingsForSeries(seriesId)
                                .filter { rec ->
                                    rec.recording_status in RecordingManager.recordingStatuses
                                }
                                .map { it.shared_ref_id }
                                .filter { id -> id!!.isNotEmpty() }
                                .toSet()

                        val firstRec = RecordingUtils.getFirstSeriesRecording(seriesId)
                        // Worked case: a missing first recording, or allow_repeat_recording false,
                        // gives allow true; allow_repeat_recording true gives false.
                        val allow = (firstRec?.allow_repeat_recording ?: false).not()

                        val scheduledEpisodes = RecordingManager.scheduledEpisodeLoader.fetchScheduledEpisodes(
                            seriesId,
                            allow,
                        )
                        // The Single of scheduled episodes is mapped through FutureEpisodeIdFilter
                        // with the existing ids, then flattened into an Observable by
                        // RecordingsBatchMapper using the guide API and lineup.
                        SingleFlatMapObservable(
                            io.reactivex.rxjava3.internal.operators.single.SingleMap(
                                scheduledEpisodes,
                                FutureEpisodeIdFilter<Any, Any>(existingRecordings)
                            ),
                            RecordingsBatchMapper(guideApiHolder, firstMatchingLineup)
                        )
                    }
                } else {
                    // This is read before the recorded check, so it is fetched even when the
                    // branch then returns the empty stream.
                    val channelIds: String? = RecordingUtils.getSeriesChannelIdsCsv(seriesId)

                    if (!RecordingUtils.isSeriesRecordedOnChannel(seriesId, null)) {
                        io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                    } else {
                        // Upcoming programs of the series within the next two weeks
                        val searchRequest = SearchRequest().apply {
                            putValue("ref_types", "program", false)
                            setSort("start_time", "asc")
                            setPageSize(100)
                            addFilter("series_id", seriesId, false)
                            addFilter("start_time", TimeUtils.timeOffset(5).toString(), false)
                            // 1209600 seconds is 14 × 86400, the two-week window, counted from
                            // TimeUtils.timeOffset(5).
                            addFilter("timeslice", "1209600", false)
                            // The channel_id filter is added only for a non-empty CSV; for null or
                            // empty no channel filter is sent.
                            if (StringUtils.isNotEmpty(channelIds)) addFilter("channel_id", channelIds!!, false)
                        }

                        val searchCall: rx.Observable<SearchDetailsResponse> = guideApiHolder.guideApi.
                            searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, searchRequest.params)

                        // The RxJava 1 search is converted, subscribed on io and flattened by
                        // SearchHitsExtractor; cast fails the stream with ClassCastException on
                        // any item that is not a SearchHitDetails.
                        val searchHits = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(searchCall)
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                            .flatMap(SearchHitsExtractor)
                            .cast(com.symerex.client.rest.data.SearchHitDetails::class.java)
                        io.reactivex.rxjava3.internal.operators.observable.ObservableMap(
                            io.reactivex.rxjava3.internal.operators.observable.ObservableFilter(searchHits, UpcomingProgramFilter),
                            SearchHitProgramMapper
                        )
                    }
                }

                // merge subscribes both sources at once, so items interleave.
                // ProgramLoadErrorHandler replaces errors only from the deferred stream; an error
                // from recordings still fails the merge.
                val combined = io.reactivex.rxjava3.core.Observable.merge(
                    (recordings as io.reactivex.rxjava3.core.Observable<Any>).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()),
                    io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(
                        SwitchingSupplier(seriesRecordingHelper, 3) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.ObservableSource<Any>>
                    ).onErrorResumeNext(ProgramLoadErrorHandler)
                )
                // Items are deduplicated by the ContentIdExtractor key in a new HashSet per
                // subscription, so whichever source emits a key first wins.
                io.reactivex.rxjava3.internal.operators.observable.ObservableDistinct(combined, ContentIdExtractor, Functions.createHashSet())
            } else {
                // ObservableDefer calls SwitchingSupplier(seriesRecordingHelper, 3) at each
                // subscription, the same source used in the merge above.
                io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(
                    SwitchingSupplier(seriesRecordingHelper, 3) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.ObservableSource<Any>>
                ).onErrorResumeNext(ProgramLoadErrorHandler)
            }
        }
    }

}
