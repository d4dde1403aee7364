package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.ServiceAccessor
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.media.RecordingEvent
import com.symerex.client.connect.core.login.LoginTaskSupplier
import com.symerex.client.connect.core.models.ModelTaskSupplier
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier
import com.symerex.client.connect.core.models.SeriesChannelsCallable
import com.symerex.client.connect.core.recording.api.GuideRecordingApi
import com.symerex.client.connect.core.ott.getLineup
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.rest.data.CreateSeriesChannelInfo
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.Recording_
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesRecordingResponse
import com.symerex.client.util.CollectionUtils
import com.symerex.client.util.TimeUtils
import com.symerex.platform.core.dto.ErrorWrapper
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.util.ExceptionHelper
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import mappers.RecordingSeriesMapper
import retrofit2.HttpException
import rxutil.withRetry
import app.recording.db.RecordingDatabase
import app.recording.db.RecordingRepository
import tasks.SeriesPageCallable

/**
 * Entry point for recording operations and the local recording storage.
 */
object RecordingManager {

    @JvmField
    var episodeSyncPending: Boolean = false
    var syncingEnabled = false
    lateinit var api: GuideRecordingApi
    var seriesSyncInProgress = false
    lateinit var scheduledEpisodeLoader: ScheduledEpisodeLoader

    val TAG: String = RecordingManager::class.java.simpleName

    val recordingStatuses: Set<String> = setOf("completed",
            "discontinuity",
            "partial",
            "ongoing")

    val sourceTypes: List<String> = listOf("netpvr")

    @JvmField
    var quotaType: QuotaType = QuotaType.ZERO
    val recordingChanges: PublishSubject<QuotaChange> = PublishSubject.create()
    val contentUpdates: PublishSubject<ContentData> = PublishSubject.create()
    var recordingStorage: RecordingRepository = UninitializedRecordingStorage()
    @JvmField
    var programLoader: RecordingController = RecordingLoader()
    val recordingListeners: ArrayList<ActionCompleteListener> = ArrayList()

    /**
     * Stream of content change events.
     */
    var initialized = false

    /** True with the v5.3 loader, which fetches the recording of each airing program by its id. */
    val supportsSharedRefRecording: Boolean
        get() = programLoader is ProgressiveRecordingController

    /**
     * Wires the manager to its services and storage. The recording loader pages through the v5.3
     * endpoint when [useV53Endpoint] is set, and loads the whole list otherwise.
     */
    fun init(guideApi: com.symerex.client.rest.GuideAPI,
             authController: com.symerex.client.auth.AuthController,
             storage: RecordingRepository,
             useV53Endpoint: Boolean,
             aggregatorApi: com.symerex.client.connect.core.aggregator.rest.AggregatorAPI,
             profileManager: com.symerex.client.connect.core.login.ProfileManager,
             vendingManager: com.symerex.client.vending.VendingManager,
             preferences: com.symerex.client.connect.core.util.AppPreferences) {
        api = GuideRecordingApi(guideApi, authController, profileManager)
        recordingStorage = storage
        scheduledEpisodeLoader = ScheduledEpisodeLoader(storage, authController, aggregatorApi, profileManager, vendingManager, preferences)
        programLoader = if (useV53Endpoint) ProgressiveRecordingController(api, storage) else RecordingSyncRepository(api, storage)
        // Each series recordings load fetches the scheduled episodes of the series added since the last, in batches,
        // and drops those of the series removed.
        programLoader.observeState().subscribe { update ->
            val (before, now) = update.existing.map { it.series_id }.toSet() to update.latest.map { it.series_id }.toSet()
            if (ClientUtils.isScheduledRecordingApiEnabled()) scheduledEpisodeLoader.refreshBatches((now - before).toList())
            storage.deleteScheduledEpisodesBySeriesIds((before - now).toList())
        }
        initialized = true
    }

    /**
     * On logout: drops the signed-out user's stored recordings, so the next login initialises the
     * manager again from scratch.
     */
    fun reset() {
        recordingStorage.clearAll()
        initialized = false
    }

    @JvmStatic
    fun recordingUpdates(): Observable<ContentData> {
        // BUFFER keeps every update for slow subscribers. Events emitted before a subscriber
        // attaches are not replayed, because the source is a PublishSubject.
        return Observable.fromPublisher(contentUpdates.toFlowable(BackpressureStrategy.BUFFER))
    }

    /**
     * Schedule a recording for a program.
     *
     * @param programData to start recording for.
     * @return a completable.
     */
    fun scheduleProgramRecording(programData: ProgramData,
                                 scheduledProgramRecId: String?,
                                 action: String,
                                 translateError: Boolean): Completable {
        // A create has no prior recording id. Other actions look up the existing recording for the
        // program and fall back to an empty id when none is stored.
        val scheduledMobiRecordingId = if (action == "create") {
            null
        } else {
            // translate program id --> scheduled recording.
            val id = programData.id
            val recording = RecordingUtils.getRecordingForProgram(id)
            recording?.id ?: ""
        }
        val request = Completable.fromSingle(
            Single.defer(LoginTaskSupplier(programData, scheduledMobiRecordingId, scheduledProgramRecId, action, 2) as Supplier<SingleSource<Any>>)
                .doOnSuccess(RecordingFromProgramFiller(programData, action)))
        // When translateError is false, raw HTTP errors reach the caller. The completion action
        // runs only after a successful request.
        return (if (translateError) request.onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3()) else request)
                .subscribeOn(Schedulers.io())
                .doOnComplete { logRecordingAction(action) }
    }

    /**
     * Start a recording for a program.
     *
     * @param recordingData that has the program or recording to record.
     * @return a completable.
     */
    fun startRecording(recordingData: ContentData): Completable {
        // Program data takes precedence over a recording when both are present. When neither is
        // present, the call fails with IllegalArgumentException instead of throwing.
        recordingData.programData?.let {
            return scheduleProgramRecording(it, null, "create", true)
        } ?: return recordingData.recording?.let {
                return scheduleRecording(it, null, "create")
            } ?: return Completable.error(IllegalArgumentException("Can not perform Start Recording Operation"))
    }

    /**
     * Cancel a recording for a program.
     *
     * @param recordingData that has recording to cancel in either program or recording data.
     * @return a completable.
     */
    fun cancelRecording(recordingData: ContentData): Completable {
        recordingData.programData?.let {
            return scheduleProgramRecording(it, null, "cancel", true)
        } ?: return recordingData.recording?.let {
                return scheduleRecording(it, null, "cancel")
            } ?: return Completable.error(IllegalArgumentException("Can not perform Cancel Recording Operation"))
    }

    /**
     * Delete a recording for a program.
     *
     * @param recordingData that has recording to delete in either program or recording data.
     * @return a completable.
     */
    @JvmStatic
    fun deleteRecording(recordingData: ContentData): Completable {
        recordingData.programData?.let {
            return scheduleProgramRecording(it, null, "delete", true)
        } ?: return recordingData.recording?.let {
                return scheduleRecording(it, null, "delete")
            } ?: return Completable.error(IllegalArgumentException("Can not perform Delete Recording Operation"))
    }

    /**
     * Schedule a recording.
     *
     * @param recording to schedule a recording for.
     * @param recordType of the action to delete recording locally or cancel recording
     * @return Completable.
     */
    fun scheduleRecording(recording: Recording,
                          deletedId: String?,
                          recordType: String): Completable {
        return Completable.fromSingle(
            Single.defer(RecordingRequestCallable(recording, deletedId, recordType) as Supplier<SingleSource<Any>>)
                .doOnSuccess(RecordingStatusUpdater(recording, recordType)))
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
            .subscribeOn(Schedulers.io())
            .doOnComplete(RecordingDeferredAction(deletedId, recordType, 0, recording))
    }

    /**
     * Schedule a series recording for a program.
     *
     * @param seriesRecordingRule that should be applied with this recording.
     * @param seriesName string of display name
     * @return a completable.
     */
    fun createSeriesRecording(seriesRecordingRule: SeriesRecordingRule, seriesName: String): Completable {
        return Completable.fromSingle(
            Single.defer(ModelTaskSupplier(seriesRecordingRule, 2) as Supplier<SingleSource<SeriesRecordingResponse>>)
                .doOnSuccess(SeriesRecordingUpdateConsumer(seriesName)))
            .onErrorResumeNext(HttpErrorMapper.instance as io.reactivex.rxjava3.functions.Function<Throwable, Completable>)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Set the series recording for a program.
     *
     * @param seriesId to get series rule for.
     * @return a completable.
     */
    fun refreshSeriesRecording(seriesId: String): Completable {
        // This rebuilds the channel requests from the locally stored rule, so it fails when the
        // storage has no rule for this series.
        getSeriesRecording(seriesId)?.let { seriesData ->
            val channelIds = seriesData.channelIds.toList()
            return createSeriesChannelRecordings(seriesData.seriesId, channelIds.filterNotNull(), seriesData.acrossAllChannels)
        }
                ?: return Completable.error(IllegalStateException("No Series Recording found for series id: $seriesId"))
    }

    /**
     * Schedule a stream of series rules a program.
     *
     * @param seriesId of series to update
     * @param channelIds to apply to rules for.
     * @param acrossAllChannels True if all channels should be applied, otherwise false.
     * @return a completable.
     */
    fun createSeriesChannelRecordings(seriesId: String, channelIds: List<String>, acrossAllChannels: Boolean): Completable {
        // A rule across all channels goes out as one request with the full id list, without
        // chunking.
        if (acrossAllChannels) {
            return sendSeriesRecordingRequest(seriesId, channelIds, acrossAllChannels).subscribeOn(Schedulers.io())
        }
        // Channel ids are sent in requests of at most 20. For example, 45 ids make 3 requests of
        // 20, 20 and 5, merged so that every batch runs and the result fails if any batch fails.
        val batchOfIds = channelIds.chunked(20)
        val completableBatches = ArrayList<Completable>(batchOfIds.size)
        for (idBatches in batchOfIds) {
            completableBatches.add(sendSeriesRecordingRequest(seriesId, idBatches, false).subscribeOn(Schedulers.io()))
        }
        return Completable.mergeDelayError(completableBatches)
    }

    /**
     * Sync episodes for the series recording.
     */
    fun syncEpisodesForSeries(seriesRecording: SeriesRecording, action: String) {
        if (!ClientUtils.isScheduledRecordingApiEnabled()) {
            return
        }
        when (action) {
            "create" -> {
                // Repeat-allowed rules skip the episode reload on create and cancel. On update
                // they refresh stored episodes in place instead.
                if (!seriesRecording.allow_repeat_recording) {
                    reloadScheduledEpisodes(seriesRecording.series_id)
                }
            }
            "update" -> {
                val seriesId = seriesRecording.series_id
                if (seriesRecording.allow_repeat_recording) {
                    recordingStorage.updateSeriesEpisodes(seriesId)
                } else {
                    reloadScheduledEpisodes(seriesId)
                }
            }
            "cancel" -> {
                if (!seriesRecording.allow_repeat_recording) {
                    reloadScheduledEpisodes(seriesRecording.series_id)
                }
            }
        }
    }

    /**
     * Sync scheduled episodes.
     */
    fun reloadScheduledEpisodes(seriesId: String) {
        val scheduledEpisodes = scheduledEpisodeLoader.fetchScheduledEpisodes(seriesId, true)
            .subscribeOn(Schedulers.io())

        // Errors are only logged. The subscription is not kept, so it cannot be disposed.
        scheduledEpisodes.subscribe({ }, { throwable ->
                EventHub.getInstance().error(TAG, "Error updating scheduled recordings: $throwable")
            })
    }

    /**
     * Save a series recording locally.
     *
     * @param seriesRecording to save.
     * @param action that decides whether the recording is saved or removed.
     */
    @Synchronized
    fun modifyLocalSeriesRecordings(seriesRecording: SeriesRecording?, action: String) {
        val recording = seriesRecording ?: return
        when (action) {
            "update" -> recordingStorage.saveSeriesRecording(recording)
            "create" -> recordingStorage.saveSeriesRecording(recording)
            "cancel" -> recordingStorage.deleteSeriesRecording(recording)
            else -> EventHub.getInstance().debug(TAG, "modifyLocalSeriesRecordings {$action} not matched")
        }
    }

    /**
     * Save or remove the local recording for the given action.
     *
     * @param singleRecording to save.
     * @param action to perform.
     * @param keepRecording true to keep a cancelled recording locally instead of removing it
     */
    fun modifyLocalIndividualRecordings(singleRecording: Recording?,
                                    action: String,
                                    keepRecording: Boolean) {
        if (singleRecording != null) {
            when (action) {
                "create" -> recordingStorage.saveRecording(singleRecording)
                "update" -> recordingStorage.saveRecording(singleRecording)
                "cancel" -> if (keepRecording) {
                    recordingStorage.saveRecording(singleRecording)
                } else {
                    recordingStorage.deleteRecording(singleRecording)
                }
                "delete" -> recordingStorage.deleteRecording(singleRecording)
                else -> EventHub.getInstance().debug(TAG, "modifyLocalIndividualRecordings {$action} not matched")
            }
        }
    }

    /**
     * Notifies the listeners when a recording was deleted.
     *
     * @param action the performed action (e.g. delete)
     */
    fun notifyDeleteListeners(action: String, recording: Recording?) {
        // The action is matched case-insensitively here, unlike the exact matches elsewhere in
        // this object.
        if ("delete".equals(action, ignoreCase = true)) {
            for (recordingListener in recordingListeners) {
                recordingListener.onComplete()
            }
        }
    }

    fun mapSeriesRecordingError(throwable: HttpException): Completable {
        val response = throwable.response()
        // A non-error response is passed through unchanged. The body is then parsed as a series
        // response first, and as a generic error wrapper when it holds no per-channel entries.
        if (!MobiRestUtility.isErrorResponse(response)) {
            return Completable.error(throwable)
        }
        val gson = GsonBuilder().create()
        try {
            val errorBody = response?.errorBody()?.string()
            val seriesRecordingResponse = gson.fromJson(errorBody, SeriesRecordingResponse::class.java)
            // Only the first per-channel error is surfaced, even when several channels failed.
            if (CollectionUtils.isNotEmpty(seriesRecordingResponse.series_recording_info)) {
                val firstError = seriesRecordingResponse.series_recording_info[0]
                return Completable.error(MobiErrorException(firstError.error, throwable))
            } else {
                val errorWrapper = gson.fromJson(errorBody, ErrorWrapper::class.java)
                return Completable.error(MobiErrorException(errorWrapper, throwable))
            }
        } catch (syntaxException: JsonSyntaxException) {
            return Completable.error(MobiRestUtility.convertHttpException(throwable))
        }
    }

    fun handleSeriesResponse(streamedResponse: SeriesRecordingResponse,
                             action: String,
                             seriesName: String) {
        // Split errors from successes
        val successfulRecordings = ArrayList<SeriesRecording>()
        // Cache successful channels
        val successfulChannels = ArrayList<String>()
        val failedChannels = ArrayList<String>()
        val seriesId = streamedResponse.series_id
        val mobiErrors = ArrayList<ErrorWrapper>()
        for (seriesInfo in streamedResponse.series_recording_info) {
            val error = seriesInfo.error
            if (error == null) {
                successfulRecordings.add(seriesInfo.series_recording)
                successfulChannels.add(seriesInfo.channel_id)
            } else {
                mobiErrors.add(error)
                failedChannels.add(seriesInfo.channel_id)
            }
        }
        // The stored rule is read before the saves below, so it still holds the reruns flag from
        // before this response.
        val rerunsBefore = seriesId?.let { getSeriesRecording(it) }?.allowReruns ?: false
        for (recording in successfulRecordings) {
            // Newly created rules get the local creation time
            if (action == "create") {
                recording.creation_time = TimeUtils.now()
            }
            modifyLocalSeriesRecordings(recording, action)
            val data = ContentDataFactory.fromSeriesRecording(recording)
            contentUpdates.onNext(data)
        }
        val firstSeriesRecording = successfulRecordings.firstOrNull()
        if (firstSeriesRecording != null && !successfulChannels.isEmpty()) {
            val scheduledRecIds = ArrayList<String>(successfulRecordings.size)
            for (singleRecording in successfulRecordings) {
                scheduledRecIds.add(singleRecording.id)
            }
            EventHub.getInstance().currentContent.update(firstSeriesRecording,
                CollectionUtils.csv(scheduledRecIds),
                CollectionUtils.csv(successfulChannels))
            logRecordingAction(action)
            val rerunsNow = firstSeriesRecording.allow_repeat_recording
            // Episodes are resynced on every create, but on other actions only when the reruns
            // flag differs between the stored rule and this response.
            if (action == "create" || rerunsBefore != rerunsNow) {
                syncEpisodesForSeries(firstSeriesRecording, action)
            }
        }
        // Because && binds tighter than ||, this returns when there are no errors at all, or when
        // at least one channel succeeded on a rule that spans all channels; every other mix of
        // successes and errors falls through and throws.
        if (!successfulChannels.isEmpty() && firstSeriesRecording?.is_series_across_all_channels == true || mobiErrors.isEmpty()) {
            return
        }
        // Operation code 0 marks a failed create; every other action is reported as 1.
        val operation = if (action != "create") 1 else 0
        // A partial failure still counts as updated when at least one channel succeeded, so
        // callers can tell a partial failure from a full one.
        val updated = !successfulRecordings.isEmpty()
        val recordingException = RecordingException(operation, mobiErrors, updated)
        recordingException.seriesName = seriesName
        recordingException.successfulChannelIds = successfulChannels
        recordingException.failedChannelIds = failedChannels
        // The RecordingException is rethrown unchecked, so the Rx map that called this handler
        // fails; local saves and content events for the successful channels above have already
        // happened by then.
        throw ExceptionHelper.wrapOrThrow(recordingException)
    }

    private fun sendSeriesRecordingRequest(seriesId: String, channelIds: List<String>, acrossAllChannels: Boolean): Completable {
        return Single.fromCallable(SeriesChannelsCallable(seriesId, channelIds, acrossAllChannels))
            .flatMapCompletable(SeriesChannelResponseMapper.INSTANCE)
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Builds the channel entries of a series rule request, a single entry when the rule spans all channels.
     */
    fun createSeriesChannelInfos(seriesRecordingRule: SeriesRecordingRule): List<CreateSeriesChannelInfo> {
        if (seriesRecordingRule.acrossAllChannels) {
            // A rule across all channels produces a single entry with a null channel id; the
            // explicit channel list is ignored.
            return listOf(CreateSeriesChannelInfo(null, seriesRecordingRule.allowReruns, seriesRecordingRule.recordingPolicy, true))
        }
        val channelIds = seriesRecordingRule.channelIds
        val channelInfos = ArrayList<CreateSeriesChannelInfo>(channelIds.size)
        for (channelId in channelIds) {
            channelInfos.add(CreateSeriesChannelInfo(channelId, seriesRecordingRule.allowReruns, seriesRecordingRule.recordingPolicy, false))
        }
        return channelInfos
    }

    fun getSeriesRecording(seriesId: String): SeriesRecordingRule? {
        val fullRules: List<SeriesRecording>? = recordingStorage.getSeriesRecordingsBySeriesId(seriesId)
        // The rule is keyed on the first stored entry's series id and merges every stored
        // per-channel entry into it.
        if (CollectionUtils.isNotEmpty(fullRules)) {
            val first = fullRules!!.first()
            val rule = SeriesRecordingRule(first.series_id)
            for (serverRule in fullRules) {
                rule.applyRecording(serverRule)
            }
            return rule
        } else {
            return null
        }
    }

    /**
     * Query upcoming recordings.
     *
     * @param limit The max number of upcoming recordings to retrieve.
     * @return The query limited to the given number of results.
     */
    @JvmStatic
    fun queryUpcomingRecordings(limit: Long): RecordingDatabase.RecordingPager {
        val builder = recordingDatabase.recordingBox.query()
        val recordingStartTime = Recording_.recording_start_time
        // Only recordings that start strictly after now are included, ordered with flag 0, the
        // soonest first.
        builder.greater(recordingStartTime, TimeUtils.now())
        builder.order(recordingStartTime, 0)
        val query = builder.build()
        return RecordingDatabase.RecordingPager(query, limit)
    }

    /**
     * Query upcoming recordings by category filter.
     *
     * @param limit The max number of upcoming recordings to retrieve.
     * @param category The category to filter on.
     * @return The query limited to the given number of results.
     */
    @JvmStatic
    fun queryRecordingsByCategory(limit: Long, category: String): RecordingDatabase.RecordingPager {
        val builder = recordingDatabase.recordingBox.query()
        builder.equal(Recording_._category, category, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
        val recordingStartTime = Recording_.recording_start_time
        builder.greater(recordingStartTime, TimeUtils.now())
        builder.order(recordingStartTime, 0)
        val query = builder.build()
        return RecordingDatabase.RecordingPager(query, limit)
    }

    /**
     * Query recordings of a category that started before now.
     *
     * @param expirationLimit The max number of recordings to retrieve.
     * @param category The category to filter on, or null for every category.
     * @return The query limited to the given number of results.
     */
    @JvmStatic
    fun queryExpiredRecordings(expirationLimit: Long, category: String?): RecordingDatabase.RecordingPager {
        val builder = recordingDatabase.recordingBox.query()
        if (category != null) builder.equal(Recording_._category, category, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
        val startTime = Recording_.start_time
        // This uses start_time rather than recording_start_time and keeps entries that began
        // strictly before now.
        builder.less(startTime, TimeUtils.now())
        builder.order(startTime, 0)
        val query = builder.build()
        return RecordingDatabase.RecordingPager(query, expirationLimit)
    }

    @JvmStatic
    fun getRecording(recordingId: String): Recording? {
        return recordingStorage.getRecordingById(recordingId)
    }

    fun findRecordingByProgramId(programId: String): Recording? {
        return recordingStorage.getRecordingByProgramId(programId)
    }

    /**
     * Cancels the series recording of [seriesId] on all channels.
     */
    fun deleteSeriesRecording(seriesId: String): Completable =
        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
            api.api.cancelSeriesRecordingsAcrossAllChannels(api.authToken, api.activeProfileId, seriesId))
            .singleOrError()
            .flatMapCompletable(CancelSeriesResponseMapper)
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
            .subscribeOn(Schedulers.io())

    fun getRecordingIdsBySeriesId(seriesId: String): List<String> = recordingStorage.getRecordingIdsBySeriesId(seriesId)

    fun getRecordingIdsBySharedRefId(sharedRefId: String): List<String> = recordingStorage.getRecordingIdsBySharedRefId(sharedRefId)

    fun getSeriesRecordingIdsBySeriesId(seriesId: String): List<String> = recordingStorage.getSeriesRecordingIdsBySeriesId(seriesId)

    fun getSeriesRecordingById(id: String): SeriesRecording? = recordingStorage.getSeriesRecordingById(id)

    @JvmStatic
    fun getRecordingUsageSummary(): RecordingUsageSummary {
        return recordingStorage.getUsageSummary()
    }

    val recordingDatabase: RecordingDatabase
        get() {
            val storage = recordingStorage
            // The query builders need the database-backed storage. With any other storage, including
            // the uninitialized default, this throws IllegalStateException.
            if (storage !is RecordingDatabase) {
                throw IllegalStateException("Recording storage implementation should be Recording DB!")
            }
            return storage
        }

    fun quotaTypeFor(usage: RecordingUsageSummary): QuotaType {
        val timeAllotted = usage.time_alloted
        // Zero means no quota. Negative values other than -1 also fall through to ZERO.
        if (timeAllotted == 0L) {
            return QuotaType.ZERO
        } else if (timeAllotted == -1L || timeAllotted == ServiceAccessor.getClientConfig().getInt("unlimited_storage_quota").toLong()) {
            return QuotaType.UNLIMITED
        } else if (timeAllotted > 0) {
            return QuotaType.FIXED
        }
        return QuotaType.ZERO
    }

    fun logRecordingAction(action: String) {
        when (action) {
            "create" -> EventHub.getInstance().logEvent(RecordingEvent("Scheduled Recording"))
            "update" -> EventHub.getInstance().logEvent(RecordingEvent("Updated Recording"))
            "delete" -> EventHub.getInstance().logEvent(RecordingEvent("Deleted Recording"))
            "cancel" -> EventHub.getInstance().logEvent(RecordingEvent("Cancelled Recording"))
            else -> EventHub.getInstance().debug(TAG, "logRecordingInfo {$action} not matched")
        }
    }

    /**
     * Loads the recording state of the given program id.
     *
     * @param programId of the program.
     * @return a single.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun loadProgramRecordingState(programId: String): Single<Optional<ContentData>> {
        return Single.zip(fetchProgramRecording(programId),
            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(api.api.getProgramByIds(programId, getLineup())).singleOrError()
                .map(FirstProgramMapper.instance)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(Optional.None),
            RecordingProgramCombiner.instance) as Single<Optional<ContentData>>
    }

    /**
     * Queries specific recording for specific program recording
     *
     * @param programId that holds recording to fetch.
     * @return a single.
     */
    fun fetchProgramRecording(programId: String): Single<Optional<Recording>> {
        return programLoader.fetchRecording(programId)
            .doOnSuccess(OptionalRecordingConsumer(programId))
    }

    /**
     * Fetches the complete series data given a set of mobi-recordings and appends each result to their respective mobi-recording
     * in the observable.
     *
     * @param recordings to map to series data
     * @return an observable
     */
    fun fetchSeriesForRecordings(recordings: List<Recording>): Observable<ContentData> {
        // Recordings with an empty series id are left out. When none are left, the stream
        // completes empty without emitting any recordings.
        val seriesIds = recordings.asSequence().filter { recording ->
            recording.series_id.isNotEmpty()
        }.map { recording ->
            recording.series_id
        }.toList()
        if (seriesIds.isNotEmpty()) {
            return RecordingUtils.fetchSeriesData(30, seriesIds)
                .flatMap(SeriesBatchFetcher.INSTANCE)
                .map(SeriesDataMapper.INSTANCE).toList().toObservable().flatMapIterable(RecordingSeriesMapper(1, recordings) { rec: Recording, seriesMap: Map<String, SeriesData> ->
                    val data = seriesMap[rec.series_id]
                    val contentData = ContentDataFactory.fromRecording(rec)
                    // When no series data matches, the recording is still emitted with only its
                    // own fields.
                    if (data != null) {
                        contentData.subtype = data.network
                        contentData.images = data.images
                        contentData.startOfAvailability = data.start_of_availability
                        contentData.seriesData = data
                        contentData.metadataRootId = data.metadata_root_id
                        contentData.providerNetworks = data.provider_networks
                        contentData.genres = data.genre_list
                        contentData.label = data.organization
                    }
                    contentData
                })
        }
        return Observable.empty()
    }

    fun fetchSeriesRecordings(next: String? = null, forceRefresh: Boolean = false): Completable {
        return Completable.fromSingle(
            Single.fromCallable(SeriesPageCallable(next, 6))
                .onErrorResumeNext(SeriesSyncErrorResumer.INSTANCE)
                .map(SeriesPageHandler(forceRefresh))
                .doOnSuccess(Functions.emptyConsumer()))
            .subscribeOn(Schedulers.io())
    }

    @JvmStatic
    fun fetchRecordingsInBatches(recordingList: List<Recording>): Observable<List<Recording>> {
        if (CollectionUtils.isEmpty(recordingList)) {
            return Observable.empty()
        }
        // Program ids are sent 50 per request. For example, 120 recordings make 3 requests of 50,
        // 50 and 20. flatMap may emit the batches in any order.
        return Observable.fromIterable(recordingList.chunked(50))
            .flatMap { listOfRecording: List<Recording> ->
                val programIds = ArrayList<String>(listOfRecording.size)
                for (rec in listOfRecording) {
                    programIds.add(rec.program_id)
                }
                withRetry(api.fetchRecordedProgramDetails(CollectionUtils.csv(programIds)).toObservable())
                    .map(FullRecordingsMapper.INSTANCE)
                    .map(RecordingMerger(listOfRecording))
            }
    }

}
