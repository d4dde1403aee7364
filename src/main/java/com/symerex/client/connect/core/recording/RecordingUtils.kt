/*
 * Collects recordings from RecordingManager by shared ref, series id, program id or recording id,
 * and sorts them into states by comparing recording_status and start/end times with
 * TimeUtils.currentTime(). The state checks build on one another: isRecordingFinished and
 * isRecordingAvailable combine isOngoing, isRecordingScheduled, isRecordingOnAir and
 * isUpcomingRecording. The ContentData helpers use those checks to answer whether content is
 * ongoing, scheduled, completed or recordable, and when its next scheduled recording starts. The
 * catchup methods build Rx streams. They ask the EPG repository for the program that follows a
 * recording on the same channel, then ask the guide API for that program's catchup recording, and
 * wrap results in Optional. All lookups go through the shared RecordingManager and
 * AppManager.component singletons, so results depend on whatever they currently hold.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ContentIdQuery
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingsResponse
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.client.vending.VendingManager
import app.connect.component.ConnectComponentImpl
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.min
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

object RecordingUtils {

    /**
     * Orders programs by ascending start_time. getUpcomingProgramsSorted sorts with it, and
     * minWithOrNull uses it to pick the earliest program.
     */
    @JvmField
    val startTimeComparator = Comparator { program1: ProgramData, program2: ProgramData ->
        val start1 = program1.start_time
        val start2 = program2.start_time
        start1.compareTo(start2)
    }
    /**
     * Orders recordings by ascending start_time, so minWithOrNull with it picks the recording that
     * starts first.
     */
    @JvmField
    val recordingSelector = Comparator { recording1: Recording, recording2: Recording ->
        val start1 = recording1.start_time
        val start2 = recording2.start_time
        start1.compareTo(start2)
    }
    /**
     * Orders recordings by ascending expiration_time, so maxWithOrNull with it picks the recording
     * that expires last.
     */
    @JvmField
    val expiryComparator = Comparator { recording1: Recording, recording2: Recording ->
        val expiry1 = recording1.expiration_time
        val expiry2 = recording2.expiration_time
        expiry1.compareTo(expiry2)
    }

    /**
     * For a single recording the profile id comes from the recording itself. For the three series
     * group types it comes from the first series recording under groupKey. Any other type, a
     * missing series recording or a null profile_id ends up as "". An empty id, or an id that
     * getProfile cannot resolve, falls back to the admin profile.
     */
    fun getProfileNickName(contentData: ContentData): String {
        val profileId = when (contentData.dataType) {
            ContentData.Type.INDIVIDUAL_RECORDING -> {
                contentData.recording.profile_id
            }
            ContentData.Type.SERIES_RECORDING_GROUP,
            ContentData.Type.SERIES_EPISODE_GROUP,
            ContentData.Type.SERIES_EPISODE_RECORDING_GROUP -> {
                getFirstSeriesRecording(contentData.groupKey)?.profile_id
            }
            else -> ""
        } ?: ""

        var profile = if (StringUtils.isNotEmptyString(profileId)) {
            AppManager.component.profileManager.getProfile(profileId)
        } else {
            null
        }
        if (profile == null) {
            profile = AppManager.component.profileManager.adminProfile
        }
        return profile!!.user_nick_name
    }

    /**
     * Sorts the shared ref's recordings in place with SortComparator.RECORDING, then returns the
     * first one. Returns null when the ref has no recordings.
     */
    @JvmStatic
    fun getFirstSortedRecording(sharedRefId: String): Recording? {
        val recordings = getRecordingsForSharedRef(sharedRefId)
        Collections.sort(recordings, app.sort.SortComparator.RECORDING)
        if (StringUtils.isNotEmptyList(recordings)) {
            return recordings[0]
        }
        return null
    }

    /**
     * Takes the first series recording in the order RecordingManager lists the ids. No sorting is
     * applied.
     */
    fun getFirstSeriesRecording(seriesId: String): SeriesRecording? {
        val seriesRecordings = getSeriesRecordings(seriesId)
        return if (StringUtils.isNotEmptyList(seriesRecordings)) seriesRecordings[0] else null
    }

    /**
     * Turns each recording id stored under the shared ref into its Recording and skips ids that no
     * longer resolve. An empty ref id or an empty id list gives an empty list. Otherwise a new
     * LinkedList is returned, which callers such as getFirstSortedRecording may sort in place.
     */
    fun getRecordingsForSharedRef(sharedRefId: String): List<Recording> {
        if (StringUtils.isEmptyString(sharedRefId)) {
            return emptyList()
        }
        val recordingList = RecordingManager.getRecordingIdsBySharedRefId(sharedRefId)
        if (StringUtils.isEmptyCollection(recordingList)) {
            return emptyList()
        }
        val recordings = LinkedList<Recording>()
        for (recId in recordingList!!) {
            val recording = RecordingManager.getRecording(recId)
            recording?.let { recordings.add(it) }
        }
        return recordings
    }

    /** The shared ref's recordings that can be played now, as content. */
    fun getAvailableRecordingsForRef(sharedRefId: String): List<ContentData> =
        getRecordingsForSharedRef(sharedRefId).filter { isRecordingAvailable(it) }.map { ContentDataFactory.fromRecording(it) }

    /**
     * Same id-to-recording resolution as getRecordingsForSharedRef, but for the single episode
     * recordings filed under a series id.
     */
    fun getRecordingsForSeries(seriesId: String): List<Recording> {
        if (StringUtils.isEmptyString(seriesId)) {
            return emptyList()
        }
        val recordingList = RecordingManager.getRecordingIdsBySeriesId(seriesId)
        if (StringUtils.isEmptyCollection(recordingList)) {
            return emptyList()
        }
        val recordings = LinkedList<Recording>()
        if (recordingList != null) {
            for (recId in recordingList) {
                val recording = RecordingManager.getRecording(recId)
                recording?.let { recordings.add(it) }
            }
        }
        return recordings
    }

    /**
     * Resolves the series recording entries (SeriesRecording, not episode recordings) for a series
     * id. Ids without a stored entry are skipped.
     */
    @JvmStatic
    fun getSeriesRecordings(seriesId: String): List<SeriesRecording> {
        if (StringUtils.isEmptyString(seriesId)) {
            return emptyList()
        }
        val recordingList = RecordingManager.getSeriesRecordingIdsBySeriesId(seriesId)
        if (StringUtils.isEmptyCollection(recordingList)) {
            return emptyList()
        }
        val recordings = LinkedList<SeriesRecording>()
        if (recordingList != null) {
            for (recId in recordingList) {
                val recording = RecordingManager.getSeriesRecordingById(recId)
                recording?.let { recordings.add(it) }
            }
        }
        return recordings
    }

    /**
     * Keeps only the series' episode recordings that are finished or ongoing, as decided by
     * isRecordingAvailable. The list never actually holds nulls, even though its element type
     * allows them.
     */
    @JvmStatic
    fun getAvailableRecordingsForSeries(seriesId: String): List<Recording?> {
        val recordingList = getRecordingsForSeries(seriesId)
        if (StringUtils.isEmptyCollection(recordingList)) {
            return emptyList()
        }
        val recordingList1 = LinkedList<Recording?>()
        for (recording in recordingList) {
            if (isRecordingAvailable(recording)) {
                recordingList1.add(recording)
            }
        }
        return recordingList1
    }

    /**
     * Returns the series' individually scheduled episode recordings that start after now.
     */
    fun getListOfIndividuallyScheduledEpisodeRecordingsForSeries(seriesId: String): List<Recording> {
        // The status test here is case-sensitive, unlike isRecordingScheduled. The time test is
        // strict, so a recording that starts exactly now is left out.
        val recordingList = getRecordingsForSeries(seriesId)
        if (StringUtils.isEmptyCollection(recordingList)) {
            return emptyList()
        }
        val currentTime = TimeUtils.currentTime()
        return recordingList.asSequence()
            .filter { "scheduled" == it.recording_status }
            .filter { it.start_time > currentTime }
            .toList()
    }

    fun getRecordingForProgram(programId: String): Recording? {
        return RecordingManager.findRecordingByProgramId(programId)
    }

    /** The recording with that id as a list: empty when there is none. */
    fun getRecordings(recordingId: String): List<Recording> = listOfNotNull(getRecording(recordingId))

    fun getRecording(recordingId: String): Recording? {
        return RecordingManager.getRecording(recordingId)
    }

    /**
     * Only children with refType "program" and non-null programData are considered. Of those, only
     * programs that start after now are kept, ordered earliest first. Empty or null children give
     * an empty list.
     */
    @JvmStatic
    fun getUpcomingProgramsSorted(contentData: ContentData): ArrayList<ProgramData> {
        val upcomingPrograms = ArrayList<ProgramData>()
        val programs = contentData.children
        if (StringUtils.isNotEmptyList(programs)) {
            for (program in programs!!) {
                if ("program" == program.refType) {
                    val programData: ProgramData? = program.programData
                    if (programData != null) {
                        if (isUpcomingProgram(programData)) {
                            upcomingPrograms.add(programData)
                        }
                    }
                }
            }
        }
        Collections.sort(upcomingPrograms, startTimeComparator)
        return upcomingPrograms
    }

    /**
     * Emits an Optional that holds ContentData built from the next program's catchup recording, or
     * None. Subscription runs on the io scheduler. Example: a recording whose effective range is
     * 1000..2800 makes the EPG lookup ask for the program at 2801 on the same channel.
     */
    fun getNextCatchupRecording(currentCatchupRecording: Recording): Observable<*> {
        val timeRange = getEffectiveTimeRange(currentCatchupRecording)
        val epgRepository: EpgRepository = AppManager.component.getEpgManager()
        // Adding one moves the lookup time past the current recording's effective end, so the
        // program that follows is requested.
        val nextStartTime = timeRange.end + 1
        return epgRepository
            .loadPrograms(nextStartTime, currentCatchupRecording.channel_id, true)
            .toObservable()
            .subscribeOn(Schedulers.io())
            .flatMap(
                Function { program: Any? ->
                    val nextProgramData = program as ProgramData
                    // An id with the _tba_ prefix is treated as having no real next program. The
                    // error is logged and None is emitted without calling the guide API.
                    if (nextProgramData.id.startsWith("_tba_")) {
                        EventHub.getInstance().error(
                            TAG, "Could not fetch next available catchup program for Channel {} with start time {}",
                            currentCatchupRecording.channel_id, nextStartTime
                        )
                        Observable.just(Optional.None)
                    } else {
                        // Only programs with catchup or start-over enabled go on to the catchup
                        // lookup. For any other program, the same error is logged and None is
                        // emitted.
                        val catchupRecording = nextProgramData.takeIf {
                            it.is_catchup_enabled || it.is_startover_enabled
                        }
                        if (catchupRecording != null) {
                            // Converts a found catchup recording into ContentData paired with the
                            // next program. An empty result stays None.
                            val catchupRecordingMapper = Function { rec: Any ->
                                if (rec is Optional.Some<*>) Optional.Some(ContentDataFactory.fromRecordingWithProgram(rec.value as Recording, nextProgramData, false)) else Optional.None
                            }
                            // The labelled return makes this inner Observable the flatMap result
                            // for this branch.
                            return@Function fetchCatchupRecording(catchupRecording.id)
                                .toObservable()
                                .map(catchupRecordingMapper)
                        } else {
                            EventHub.getInstance().error(
                                TAG, "Could not fetch next available catchup program for Channel {} with start time {}",
                                currentCatchupRecording.channel_id, nextStartTime
                            )
                            Observable.just(Optional.None)
                        }

                    }
                }
            )
    }

    /**
     * The program airing right after [recording] on its channel, paired with that program's
     * recording; None when there is no real next program or it has no recording.
     */
    fun fetchRecording(recording: Recording): Observable<Optional<Pair<ProgramData, Recording>>> =
        AppManager.component.getEpgManager()
            .loadPrograms(getEffectiveTimeRange(recording).end + 1, recording.channel_id, true)
            .toObservable()
            .flatMap(Function<Any, Observable<Optional<Pair<ProgramData, Recording>>>> { program: Any ->
                val next = program as ProgramData
                // The same _tba_ rule as getNextCatchupRecording applies here. Unlike that method,
                // there is no catchup or start-over check, nothing is logged and no subscribeOn
                // scheduler is set.
                if (next.id.startsWith("_tba_")) Observable.just(Optional.None)
                else fetchCatchupRecording(next.id).toObservable().map { rec ->
                    if (rec is Optional.Some<*>) Optional.Some(Pair(next, rec.value as Recording)) else Optional.None
                }
            })

    /**
     * Calls getCatchupDetails on the guide API and converts the returned RxJava 2 Single to an
     * RxJava 3 Single. The value is Some holding the response's first recording, or None when the
     * response or its recording list is null or empty.
     */
    @JvmStatic
    fun fetchCatchupRecording(programId: String) =
        RxJavaInterop.toV3Single(AppManager.component.getGuideApi()
            .getCatchupDetails(programId, false)
            .map { recordingsResponse: RecordingsResponse? ->
                val recordingList: List<Recording>? = recordingsResponse?.recording
                if (recordingList?.isNotEmpty() == true) {
                    Optional.Some(recordingList.first())
                } else Optional.None
            })

    /**
     * Looks only at finished recordings under the shared ref and returns the one with the latest
     * expiration_time. Returns null when none of them is finished.
     */
    fun getHighestExpiryRecordingForSharedContent(sharedId: String): Recording? {
        val recordings = getRecordingsForSharedRef(sharedId)
        return recordings.asSequence()
            .filter { recording: Recording -> isRecordingFinished(recording) }
            .maxWithOrNull(expiryComparator)
    }

    /**
     * Returns the next scheduled/upcoming start time for the recording or multi recordings associated
     * with the content. Defaults to -1, if nothing found.
     */
    fun getNextScheduledStartTime(contentData: ContentData): Long {
        return getNextScheduledRecordingStartEndTime(contentData).first
    }

    /**
     * Returns the next scheduled/upcoming start and end times for the recording or multi recordings
     * associated with the content as a pair. Defaults to (-1, -1), if nothing found.
     */
    @JvmStatic
    fun getNextScheduledRecordingStartEndTime(contentData: ContentData): Pair<Long, Long> {
        // (-1, -1) is the result whenever neither branch finds a match, including for content that
        // is neither a shared_ref nor a program.
        var startAndEndTime: Pair<Long, Long> = Pair(-1L, -1L)
        // Two candidates are compared here. The first is the earliest upcoming child program whose
        // series is recorded on that program's channel. The second is the earliest upcoming
        // recording with status "scheduled". The recording wins when no program matched or when it
        // starts earlier. Example: program at 5000 and recording at 4000 give (4000, the
        // recording's end_time).
        if ("shared_ref" == contentData.refType) {
            val upcoming = getUpcomingProgramsSorted(contentData)
            if (StringUtils.isNotEmptyList(upcoming)) {
                val nextProgram = upcoming.asSequence()
                    .filter { program ->
                        isSeriesRecordedOnChannel(program.series_id, program.channel_id)
                    }
                    .minWithOrNull(startTimeComparator)
                nextProgram?.let {
                    startAndEndTime = Pair(it.start_time, it.end_time)
                }
            }
            val recordings = getRecordingsForSharedRef(contentData.getSharedRefId())
            if (StringUtils.isNotEmptyList(recordings)) {
                val nextScheduledRecording = recordings.asSequence()
                    .filter { recording ->
                        recording.recording_status == "scheduled"
                            && isUpcomingRecording(recording)
                    }
                    .minWithOrNull(recordingSelector)
                nextScheduledRecording?.let {
                    // overrides upcoming program if it starts later.
                    if (startAndEndTime.first < 0 || startAndEndTime.first > it.start_time) {
                        startAndEndTime = Pair(it.start_time, it.end_time)
                    }
                }
            }
        } else if ("program" == contentData.refType) {
            val programData: ProgramData? = contentData.programData
            programData?.let {
                // With no recording the status becomes "", so only the series-on-channel rule can
                // select the program.
                val recording = getRecordingForProgram(programData.id)
                val status = recording?.recording_status ?: ""
                // upcoming scheduled recordings OR upcoming series programs on recorded channels.
                if ("scheduled" == status && isUpcomingProgram(programData)
                    || isSeriesRecordedOnChannel(programData.series_id, programData.channel_id)
                    && isUpcomingProgram(programData)
                ) {
                    startAndEndTime = Pair(programData.start_time, programData.end_time)
                }
            }
        }
        return startAndEndTime
    }

    /**
     * Checks whether the series is being recorded for the input channel id.
     */
    @JvmStatic
    fun isSeriesRecordedOnChannel(seriesId: String?, channelId: String?): Boolean {
        if (seriesId.isNullOrEmpty()) return false
        val seriesRecordings = RecordingManager.getSeriesRecordingIdsBySeriesId(seriesId)
        if (seriesRecordings.isNullOrEmpty()) return false

        // no channel id is provided for the input content, so assume it is being recorded for all.
        if (channelId == null) {
            AppManager.component.epgDmaManager.refresh()
            return true
        }
        // Returns true only when one of the series recordings is on exactly this channel id and
        // that channel resolves in the EPG for the current DMA mode. A series recording on a
        // channel missing from the current lineup never matches.
        for (recordingId in seriesRecordings) {
            val seriesRecording = RecordingManager.getSeriesRecordingById(recordingId)
            if (seriesRecording != null) {
                val seriesChannelId = seriesRecording.channel_id
                if (seriesChannelId != null
                    && AppManager.component.epgManager.getChannel(seriesChannelId,
                        AppManager.component.epgDmaManager.getCurrentEpgDmaMode()) != null
                ) {
                    if (seriesRecording.channel_id == channelId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Checks whether the series has any series recording, regardless of channel.
     */
    fun isSeriesRecordedAny(utils: RecordingUtils, seriesId: String?): Boolean {
        return isSeriesRecordedOnChannel(seriesId, null)
    }

    /** Seconds from now until the content's original air date; negative once it has aired. */
    @JvmStatic
    fun getTimeUntilAir(contentData: ContentData): Long = ContentDataUtils.getOriginalAirDate(contentData) - TimeUtils.currentTime()

    /** Start, in seconds, of the content's recording as recorded; 0 when it has no recording. */
    @JvmStatic
    fun getRecordedDate(contentData: ContentData): Long = contentData.recording?.let { getEffectiveTimeRange(it).start } ?: 0L

    /**
     * When recording_start_time is positive, the actual recording start and end are used;
     * otherwise the program's start_time and end_time are used. Example: recording_start_time 0,
     * start 1000, end 2800 gives 1000..2800. Example: recording_start_time 990 with
     * recording_end_time 2810 gives 990..2810.
     */
    @JvmStatic
    fun getEffectiveTimeRange(recording: Recording): TimeRange {
        val recStartTime: Long = recording.recording_start_time
        val start: Long = if (recStartTime > 0) recStartTime else recording.start_time
        val end: Long = if (recStartTime > 0) recording.recording_end_time else recording.end_time
        return TimeRange(start, end)
    }

    /**
     * Returns 0 for null and for scheduled recordings, and never returns a negative value.
     * Otherwise the duration is the effective end minus the effective start. For an ongoing
     * recording, the end is replaced by getLiveStartPosition(null), capped at end_time. Example:
     * start 1000, live position 1500, end_time 2800 gives 500. A live position of 3000 is capped
     * to 2800 and gives 1800.
     */
    @JvmStatic
    fun getRecordedDurationMillis(recording: Recording?): Long {
        var duration: Long = 0
        if (recording != null && !"scheduled".equals(
                recording.recording_status, ignoreCase = true
            )
        ) {
            val timeRange = getEffectiveTimeRange(recording)
            var endTime = timeRange.end
            if ("ongoing"
                .equals(recording.recording_status, ignoreCase = true)
            ) {
                endTime = MediaAlertHelper.getLiveStartPosition(null)

                // clamp to the recording end time.
                endTime = min(endTime, recording.end_time)
            }
            duration = endTime - timeRange.start
        }
        return max(0L, duration)
    }

    /**
     * Returns the offer selected among the program's catchup SKUs.
     */
    @JvmStatic
    fun resolveCatchupSku(programData: ProgramData?): String? {
        // Returns null when the program or its sku_ids is null. Ids starting with CATCHUP, in any
        // case, are collected and VendingManager picks among them. The list is passed to
        // selectOfferId even when it is empty.
        var skuid: String? = null
        val skuList = programData?.sku_ids
        if (skuList != null) {
            val catchupSkuList = ArrayList<String?>()
            for (sku in skuList) {
                if (sku.startsWith("CATCHUP", true)) {
                    catchupSkuList.add(sku)
                }
            }
            skuid = VendingManager.getInstance().selectOfferId(catchupSkuList)
        }
        return skuid
    }

    /**
     * Lists the channel ids of the series recordings in lookup order, as CSV. Duplicates are kept
     * and null ids are passed on as they are.
     */
    fun getSeriesChannelIdsCsv(seriesID: String): String {
        val seriesRecordings = getSeriesRecordings(seriesID)
        val channelIds = seriesRecordings.map { recording -> recording.channel_id }
        return StringUtils.listToCSV(channelIds)
    }

    /**
     * Returns the names of the channels the series is recorded on.
     */
    fun getSeriesChannelPrograms(seriesId: String): List<String?> {
        val seriesRecordings: List<SeriesRecording?> = getSeriesRecordings(seriesId)
        if (StringUtils.isEmptyCollection(seriesRecordings)) {
            return emptyList()
        }
        val channelNames = LinkedList<String?>()
        for (recording in seriesRecordings) {
            val channel: EpgChannel? = AppManager.component
                .getEpgManager().getChannelById(recording!!.channel_id)
            channel?.let { channelNames.add(it.name) }
        }
        return channelNames
    }

    /**
     * A CHANNEL loads its programs and maps the loaded value through ProgramToContentMapper, so
     * that value must be a ProgramKey. A shared_ref with no children loads its details from a
     * SHARED_REF_DETAILS source and takes the first emission; an empty source ends in an error.
     * Any other content is emitted unchanged.
     */
    @JvmStatic
    fun resolveContentData(contentData: ContentData): Single<*> {
        if (contentData.dataType == ContentData.Type.CHANNEL) {
            val programs = EpgUtils.loadChannelPrograms(contentData.contentId)
            return programs.map(ProgramToContentMapper)
        } else if ("shared_ref" == contentData.refType && StringUtils.isEmptyCollection(contentData.children)) {
            val dataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.SHARED_REF_DETAILS)
            val singleUnit = dataSource.load(ContentIdQuery(contentData.contentId))
            return singleUnit.firstOrError()
        }
        return Single.just(contentData)
    }

    /**
     * Checks whether the content has an ongoing recording.
     */
    @JvmStatic
    fun isContentOngoing(contentData: ContentData): Boolean {
        return when (contentData.dataType) {
            ContentData.Type.INDIVIDUAL_RECORDING -> RecordingUtils.isOngoing(contentData.recording)
            ContentData.Type.PROGRAM -> {
                val recording: Recording? = getRecordingForProgram(contentData.contentId)
                recording != null && RecordingUtils.isOngoing(recording)
            }
            else -> if ("shared_ref" == contentData.refType) {
                val recordings = getRecordingsForSharedRef(contentData.getSharedRefId())
                (StringUtils.isNotEmptyCollection(recordings)
                        && recordings.asSequence()
                    .filter { recording: Recording -> isOngoing(recording) }
                    .minWithOrNull(recordingSelector)
                        != null)
            } else {
                false
            }
        }
    }

    /**
     * Check whether one can record the [ProgramData]: recording must be enabled, the channel available,
     * and the program already recorded, upcoming or on air with more than 300 left until its end.
     *
     * @param programData program to check if it can be recorded.
     */
    @JvmStatic
    fun canRecordProgram(programData: ProgramData?): Boolean {
        if (programData == null) return false
        if (!programData.is_recording_enabled) return false

        // The program's channel must be present in the EPG for the current DMA mode.
        if (AppManager.component.epgManager.getChannel(programData.channel_id,
                AppManager.component.epgDmaManager.getCurrentEpgDmaMode()) == null
        ) return false

        AppManager.component.epgDmaManager.refresh()
        // A program that has already started and has no recording can still qualify, but only
        // while it is on air. A past program that does have a recording passes this check.
        if (!hasRecordingForProgram(programData) && !isUpcomingProgram(programData)) {
            if (!isProgramOnAir(programData)) return false
        }

        // on-air programs can be recorded only while more than 300 remain until the end.
        return if (isProgramOnAir(programData)) {
            // Example: end_time 10000 at now 9600 leaves 400 and returns true. At now 9800 only
            // 200 is left and the result is false.
            programData.end_time - TimeUtils.currentTime() > 300L
        } else true
    }

    /**
     * Uses a strict comparison, so a program starting exactly now is not upcoming.
     */
    fun isUpcomingProgram(programData: ProgramData): Boolean {
        return programData.start_time > TimeUtils.currentTime()
    }

    fun isUpcomingRecording(recording: Recording): Boolean {
        return recording.start_time > TimeUtils.currentTime()
    }

    /**
     * The stored single recordings of a series whose start is still ahead.
     */
    @JvmStatic
    fun getUpcomingEpisodeRecordings(seriesId: String?): List<Recording> =
        RecordingManager.recordingStorage.getRecordingIdsBySeriesId(seriesId)
            .mapNotNull { RecordingManager.recordingStorage.getRecordingById(it) }
            .filter { isUpcomingRecording(it) }

    @JvmStatic
    fun hasRecordingForProgram(programData: ProgramData?): Boolean {
        return programData != null && getRecordingForProgram(programData.id) != null
    }

    /**
     * A program is looked up by programData.id. Any data type other than the two handled gives
     * false.
     */
    fun isContentScheduled(contentData: ContentData): Boolean {
        return when (contentData.dataType) {
            ContentData.Type.INDIVIDUAL_RECORDING -> isRecordingScheduled(contentData.recording)
            ContentData.Type.PROGRAM -> {
                val recording = getRecordingForProgram(contentData.programData.id)
                if (recording != null) isRecordingScheduled(recording) else false
            }
            else -> false
        }
    }

    /**
     * A program is looked up by contentId. A program with no recording counts as not completed.
     */
    @JvmStatic
    fun isContentCompleted(contentData: ContentData): Boolean {
        return when (contentData.dataType) {
            ContentData.Type.INDIVIDUAL_RECORDING -> isRecordingFinished(contentData.recording)
            ContentData.Type.PROGRAM -> {
                val recording = getRecordingForProgram(contentData.contentId)
                recording != null && isRecordingFinished(recording)
            }
            else -> false
        }
    }

    /**
     * Check if the recording is scheduled(future) or not.
     */
    fun isRecordingScheduled(recording: Recording): Boolean {
        return "scheduled".equals(recording.recording_status, ignoreCase = true)
    }

    /**
     * Check if the current time lies between the recording's start and end time.
     */
    @JvmStatic
    fun isRecordingOnAir(recording: Recording): Boolean {
        val startTime = recording.start_time
        val endTime = recording.end_time
        val now = TimeUtils.currentTime()
        // Both ends are inclusive, so a recording is still on air at exactly its end_time.
        return now in startTime..endTime
    }

    @JvmStatic
    fun isOngoing(recording: Recording): Boolean {
        // Because && binds tighter than ||, the result is true for status "ongoing" in any case,
        // or for a scheduled recording whose window includes now.
        return "ongoing".equals(recording.recording_status, ignoreCase = true)
                || isRecordingScheduled(recording)
                && isRecordingOnAir(recording)
    }

    @JvmStatic
    fun isRecordingFinished(recording: Recording): Boolean {
        // The completed, partial and discontinuity statuses are matched case-sensitively. A
        // scheduled or ongoing recording also counts as finished once now is past end_time, being
        // neither upcoming nor on air. Example: scheduled, start 1000, end 2000, now 2500 gives
        // true.
        return "completed" == recording.recording_status
                || "partial" == recording.recording_status
                || isDiscontinuity(recording)
                || (isRecordingScheduled(recording)
                && !isUpcomingRecording(recording) && !isRecordingOnAir(recording)
                ) || (isOngoing(recording)
                && !isUpcomingRecording(recording)
                && !isRecordingOnAir(recording))
    }

    /**
     * These three helpers return the first match in list order, or null when nothing matches.
     */
    fun getFirstCompletedRecording(recordings: List<Recording>): Recording? = recordings.firstOrNull { isRecordingFinished(it) }

    fun getFirstOnGoingRecording(recordings: List<Recording>): Recording? = recordings.firstOrNull { isOngoing(it) }

    fun getFirstScheduledRecording(recordings: List<Recording>): Recording? = recordings.firstOrNull { isRecordingScheduled(it) }

    @JvmStatic
    fun isRecordingAvailable(recording: Recording): Boolean {
        // A recording whose status is ongoing but whose end_time has passed satisfies both
        // conditions.
        return isRecordingFinished(recording) || isOngoing(recording)
    }

    /**
     * Check if the content is recording discontinuity or not.
     */
    @JvmStatic
    fun isDiscontinuity(recording: Recording?): Boolean {
        return "discontinuity" == recording?.recording_status
    }

    @JvmStatic
    fun isProgramOnAir(program: ProgramData): Boolean {
        // Both bounds are inclusive, matching isRecordingOnAir.
        val startTime = program.start_time
        val endTime = program.end_time
        val now = TimeUtils.currentTime()
        return now in startTime..endTime
    }

    /**
     * A completed recording covers the program when it began exactly at the program start and
     * ended at or after the program end. An ongoing recording only has to have begun exactly at
     * the program start. Example: start 1000, recording_start 1000, end 2000, recording_end 2010,
     * completed gives true.
     */
    fun isRecordingCoveringProgram(recording: Recording): Boolean {
        val isRecordingCompleted: Boolean = "completed"
            .equals(recording.recording_status, ignoreCase = true)
        val isRecordingOngoing: Boolean = "ongoing"
            .equals(recording.recording_status, ignoreCase = true)
        val isRecordingStartEqual: Boolean = recording.recording_start_time == recording.start_time
        val isRecordingEndEqualOrBigger: Boolean = recording.recording_end_time >= recording.end_time
        return isRecordingCompleted && isRecordingStartEqual && isRecordingEndEqualOrBigger
                || isRecordingOngoing && isRecordingStartEqual
    }

    /**
     * Needs a valid recording plus at least one sku id.
     */
    fun isPurchasableRecording(recording: Recording): Boolean {
        return isValidRecording(recording) && StringUtils.isNotEmptyCollection(recording.sku_id)
    }

    @JvmStatic
    fun isValidRecording(recording: Recording): Boolean {
        // Requires a recording start, and a recording end unless the status is ongoing. It also
        // requires rec_uid, media_id, and either backend_channel_id or channel_id to be non-empty.
        return recording.recording_start_time != 0L
                && (recording.recording_end_time != 0L || "ongoing" == recording.recording_status)
                && StringUtils.isNotEmptyString(recording.rec_uid)
                && (StringUtils.isNotEmptyString(recording.backend_channel_id) || StringUtils.isNotEmptyString(recording.channel_id))
                && StringUtils.isNotEmptyString(recording.media_id)
    }

    /**
     * Used as the log tag for the catchup error events.
     */
    @JvmField
    val TAG: String = RecordingUtils::class.java.simpleName

    /**
     * Emits the series ids to fetch in batches of [chunkSize]; the last batch may be shorter.
     */
    fun fetchSeriesData(chunkSize: Int, seriesIds: List<String>): io.reactivex.rxjava3.core.Observable<List<String>> =
        io.reactivex.rxjava3.core.Observable.fromIterable(seriesIds.chunked(chunkSize))

    /**
     * Emits the identifiers in chunks of the given size.
     */
    fun observeInChunks(chunkSize: Int, ids: List<String>): Observable<*> {
        // Kotlin chunked throws for a size of zero or less. An empty id list emits nothing and
        // completes. Example: 5 ids with size 2 emit batches of 2, 2 and 1.
        val chunks = ids.chunked(chunkSize)
        return Observable.fromIterable(chunks)
    }

    /** True when the program is airing now. */
    @JvmStatic
    fun isLiveProgram(program: ProgramData): Boolean = ContentDataFactory.fromProgram(program).isLiveProgram()

    /**
     * Holds a start and an end time.
     */
    class TimeRange(@JvmField val start: Long, @JvmField val end: Long)

    /**
     * Maps a program key to its content data.
     */
    object ProgramToContentMapper : Function<Any, Any> {
        override fun apply(program: Any): Any {
            // Any value that is not a ProgramKey makes this cast throw.
            val key: ProgramKey = program as ProgramKey
            return ContentDataFactory.fromProgram(key.program)
        }
    }
}
