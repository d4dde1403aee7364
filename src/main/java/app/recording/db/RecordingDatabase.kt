/*
 * Stores recordings, series recordings, scheduled episodes and one usage summary in an ObjectBox
 * store, giving each entity type its own box, opened once in init. Lookups match string properties
 * case-sensitively. Entities carry both a string id and a numeric _objectId. Save and delete paths
 * look up the stored _objectId by string id, so an existing row is overwritten or removed instead
 * of duplicated. Recording saves and replaceScheduledEpisodes stamp _last_update_time, which the
 * NotUpdatedSince methods compare against to prune rows.
 */
package app.recording.db

import app.paging.PagedCursor
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.Recording_
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.ScheduledEpisode_
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesRecording_
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder

class RecordingDatabase(store: BoxStore) : RecordingRepository {

    /**
     * Pages forward through a query by offset and limit, keeping only offset and hasMore as state,
     * so an instance walks the results once and is never reset; query must be non-null whenever
     * next() runs with hasMore still true.
     */
    open class QueryPager<T>(
        private val query: Query<T>?,
        private val pageSize: Long
    ): PagedCursor<T> {
        // The offset of the query.
        private var offset: Long = 0

        /**
         * Starts true, so even a query with no results needs one next() call, returning an empty
         * list, before this turns false.
         */
        private var hasMore: Boolean = true

        override fun hasMore(): Boolean {
            return this.hasMore
        }

        /**
         * With pageSize 20 and 45 matching rows, find(0, 21) yields 21 rows and returns 20 with
         * hasMore true, find(20, 21) again returns 20, and find(40, 21) yields 5 and sets hasMore
         * false; every later call returns an empty list without querying.
         */
        override fun next(): List<T> {
            if(!hasMore){
                return emptyList()
            }

            val offset = this.offset
            val limit = this.pageSize
            // We try to retrieve one item above the limit, so that a page
            // holding more than the limit shows that more items remain.
            val queryLimit = limit + 1
            val result = query!!.find(offset, queryLimit)
            // Advances by the page size, not by rows read, so the extra row fetched is read again
            // as the first row of the next page.
            this.offset += limit
            this.hasMore = result.size > limit
            // Trim to prevent incorrectly sized pages.
            return result.take(limit.toInt())
        }
    }

    class SeriesRecordingPager(query: Query<SeriesRecording>?, pageSize: Int
    ) : QueryPager<SeriesRecording>(query, pageSize.toLong())

    class RecordingPager(query: Query<Recording>?, pageSize: Long
        ) : QueryPager<Recording>(query, pageSize)

    val recordingBox: Box<Recording>
    val seriesRecordingBox: Box<SeriesRecording>
    /**
     * Holds one entry in normal use: replaceUsageSummary clears the box before each put.
     */
    private val usageSummaryBox: Box<RecordingUsageSummary>
    private val scheduledEpisodeBox: Box<ScheduledEpisode>

    init {
        recordingBox = store.boxFor(Recording::class.java)
        seriesRecordingBox = store.boxFor(SeriesRecording::class.java)
        usageSummaryBox = store.boxFor(RecordingUsageSummary::class.java)
        scheduledEpisodeBox = store.boxFor(ScheduledEpisode::class.java)
    }

    /**
     * Returns string ids, not _objectIds; a null sharedRefId returns an empty list without
     * querying.
     */
    override fun getRecordingIdsBySharedRefId(sharedRefId: String?): List<String> {
        if (sharedRefId == null) return emptyList()
        return recordingBox.query().apply {
            equal(Recording_.shared_ref_id, sharedRefId, QueryBuilder.StringOrder.CASE_SENSITIVE)
        }.build().find().map { it.id }
    }

    override fun deleteScheduledEpisodesBySeriesIds(seriesIds: List<String>) {
        seriesIds.forEach { deleteScheduledEpisodesBySeriesId(it) }
    }

    /**
     * With zero or several stored entries, a new default instance is returned; it is not stored.
     */
    override fun getUsageSummary(): RecordingUsageSummary {
        val usageSummaries = usageSummaryBox.getAll()
        return if (usageSummaries.size == 1) {
            usageSummaries[0]
        } else {
            RecordingUsageSummary()
        }
    }

    /**
     * ObjectBox inserts a new row for _objectId 0, so the stored row with the same string id is
     * looked up, and only when exactly one matches is its numeric id copied in, making put
     * overwrite it; with no match or several, put inserts a new row.
     */
    private fun prepareRecording(recording: Recording) {
        if (recording._objectId == 0L) {
            // Track down ID from previously inserted entry.
            val id: String = recording.id
            recordingBox.query()
                .equal(Recording_.id, id, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build()
                .findIds()
                .takeIf { it.size == 1 }
                ?.get(0)
                ?.also {
                    recording._objectId = it
                }

            // Derived only for recordings that arrived with _objectId 0; movies is checked first,
            // so "tv,movies" becomes "movies", and a null or unmatched category gives "".
            if (StringUtils.isEmpty(recording._category)) {
                recording._category = when {
                    recording.category?.contains("movies") == true -> "movies"
                    recording.category?.contains("tv") == true -> "tv"
                    else -> ""
                }
            }
        }

        // Stamped on every save, which removeRecordingsNotUpdatedSince relies on to tell which
        // rows recent saves touched.
        recording._last_update_time = TimeUtils.currentTime()
    }

    /**
     * The logged count includes skipped recordings: three items, one with status "ERROR", log 3
     * and store two in a single put; a null status is kept.
     */
    override fun saveRecordings(recordings: Collection<Recording>) {
        EventHub.getInstance().log(
            "RECORDING_DB",
            "Storing individual recording batch: " + recordings.size + " items"
        )

        recordings.filterNot { recording ->
            recording.recording_status?.equals("error", ignoreCase = true) ?: false
        }.onEach { recording -> prepareRecording(recording) }.apply {
            recordingBox.put(this)
        }
    }

    /**
     * ObjectBox applies or() only to the two status conditions beside it and joins the rest with
     * AND: end_time after now, scheduled or ongoing, the given series, and one of the given
     * channels.
     */
    override fun getActiveRecordingsForSeries(seriesId: String?, channelIds: ArrayList<String>): List<Recording> {
        return recordingBox.query().run {
            greater(Recording_.end_time, TimeUtils.currentTime())
            equal(Recording_.recording_status, "scheduled", QueryBuilder.StringOrder.CASE_SENSITIVE)
            or()
            equal(Recording_.recording_status, "ongoing", QueryBuilder.StringOrder.CASE_SENSITIVE)
            equal(Recording_.series_id, seriesId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            `in`(Recording_.channel_id, channelIds.toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
            build().find()
        }
    }

    /**
     * Deleting first means recordings with error status, which saveRecordings skips, leave no row
     * behind, and prepareRecording's lookup finds no stored row to reuse.
     */
    override fun replaceAllRecordings(recordings: Collection<Recording>) {
        deleteAllRecordings()
        saveRecordings(recordings)
    }

    override fun getRecordingById(id: String?): Recording? {
        if (id == null) return null
        return recordingBox
            .query()
            .equal(Recording_.id, id, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
            .findFirst()
    }

    /**
     * Empties all four boxes, so getUsageSummary returns a default instance afterwards.
     */
    override fun clearAll() {
        deleteAllRecordings()
        deleteAllSeriesRecordings()
        deleteAllScheduledEpisodes()
        usageSummaryBox.removeAll()
    }

    /**
     * Unlike saveRecordings, an error status returns before logging, leaving any stored copy
     * unchanged.
     */
    override fun saveRecording(recording: Recording) {
        if (recording.recording_status?.equals("error", ignoreCase = true) == true) {
            return
        }
        EventHub.getInstance().log(
            "RECORDING_DB",
            "Store single individual recording " + recording.name
        )
        prepareRecording(recording)
        recordingBox.put(recording)
    }

    /**
     * The comparison is strict, so rows stamped exactly at time are kept; a caller that notes the
     * time, saves a full set, then passes that time removes only rows missing from that set.
     */
    override fun removeRecordingsNotUpdatedSince(time: Long) {
        val removed = recordingBox.query().run {
            less(Recording_._last_update_time, time)
            build().remove()
        }
        EventHub.getInstance().log("RECORDING_DB", "Removed $removed recordings from DB")
    }

    /**
     * Scheduled episodes are stamped only in replaceScheduledEpisodes.
     */
    override fun removeScheduledEpisodesNotUpdatedSince(time: Long) {
        val removed = scheduledEpisodeBox.query().run {
            less(ScheduledEpisode_._last_update_time, time)
            build().remove()
        }
        EventHub.getInstance().log("RECORDING_DB", "Removed $removed scheduled episode recordings from DB")
    }

    override fun replaceUsageSummary(recordingUsageSummary: RecordingUsageSummary) {
        usageSummaryBox.removeAll()
        usageSummaryBox.put(recordingUsageSummary)
    }

    override fun getScheduledEpisodeBySharedRefId(sharedRefId: String?): ScheduledEpisode? {
        return scheduledEpisodeBox.query().run {
            equal(ScheduledEpisode_.shared_ref_id, sharedRefId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            build().findFirst()
        }
    }

    override fun getSeriesRecordingById(id: String?): SeriesRecording? {
        if (id == null) return null
        return seriesRecordingBox
            .query()
            .equal(SeriesRecording_.id, id, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
            .findFirst()
    }

    /**
     * No _objectId lookup is done, unlike saveSeriesRecording; the box is emptied first and each
     * item keeps the _objectId it carries.
     */
    override fun replaceSeriesRecordings(seriesRecordings: Collection<SeriesRecording>) {
        EventHub.getInstance().log(
            "RECORDING_DB",
            "Delete all series recordings. Update with ${seriesRecordings.size} items",
        )
        deleteAllSeriesRecordings()
        seriesRecordingBox.put(seriesRecordings)
    }

    override fun deleteAllRecordings() {
        EventHub.getInstance().log("RECORDING_DB", "Deleting all individual recordings...")
        recordingBox.removeAll()
    }

    /**
     * Removes by numeric id when the recording carries one; otherwise the row is found by string
     * id, and nothing is removed when none matches. The log line is written either way.
     */
    override fun deleteRecording(recording: Recording) {
        EventHub.getInstance().log(
            "RECORDING_DB",
            "Delete single individual recording " + recording.name
        )
        if (recording._objectId > 0) {
            recordingBox.remove(recording)
        }
        else {
            // Avoid additional database call to delete if possible.
            // We only need to track down the entity's database ID in this case.
            getRecordingById(recording.id)?.also {
                recordingBox.remove((it))
            }
        }
    }

    override fun deleteAllSeriesRecordings() {
        seriesRecordingBox.removeAll()
    }

    override fun deleteScheduledEpisodesBySeriesId(seriesId: String) {
        scheduledEpisodeBox.query().run {
            equal(ScheduledEpisode_.series_id, seriesId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            build().remove()
        }
    }

    override fun getRecordingIdsBySeriesId(seriesId: String?): List<String> {
        if (seriesId == null) return emptyList()
        return recordingBox.query().run {
            equal(Recording_.series_id, seriesId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            build().find().map { it.id }
        }
    }

    override fun getSeriesRecordingsBySeriesId(seriesId: String?): List<SeriesRecording> {
        if (seriesId == null) return emptyList()
        return seriesRecordingBox.query().run {
            equal(SeriesRecording_.series_id, seriesId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            build().find()
        }
    }

    override fun deleteSeriesRecording(seriesRecording: SeriesRecording) {
        EventHub.getInstance().log(
            "RECORDING_DB",
            "Delete single series recording: " + seriesRecording.name
        )

        // Writes the stored row's object id into the caller's instance; if no row matches,
        // _objectId stays 0 and removal is skipped.
        if (seriesRecording._objectId == 0L) {
            getSeriesRecordingById(seriesRecording.id)?.also {
                // Reuse the object ID of the stored entry
                seriesRecording._objectId = it._objectId

            }
        }

        if (seriesRecording._objectId > 0) {
            seriesRecordingBox.remove(seriesRecording._objectId)
        }
    }

    override fun deleteAllScheduledEpisodes() {
        scheduledEpisodeBox.removeAll()
    }

    override fun getRecordingByProgramId(programId: String?): Recording? {
        if (programId == null) return null
        return recordingBox.query().run {
            equal(Recording_.program_id, programId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            build().findFirst()
        }
    }

    override fun getAllSeriesRecordings(): Collection<SeriesRecording> {
        return seriesRecordingBox.getAll()
    }

    override fun saveSeriesRecording(seriesRecording: SeriesRecording) {
        EventHub.getInstance().log(
            "RECORDING_DB",
            "Add single series recording: " + seriesRecording.name
        )
        // Without this lookup, a series recording with _objectId 0 would be put as a second row
        // beside the stored one. No update time is stamped here.
        if (seriesRecording._objectId == 0L) {
            getSeriesRecordingById(seriesRecording.id)?.also {
                // Reuse the object ID of the stored entry
                seriesRecording._objectId = it._objectId

            }
        }

        seriesRecordingBox.put(seriesRecording)
    }

    /**
     * Old episodes of every listed series are deleted before the empty check, so an empty programs
     * list just clears those series; new episodes share one timestamp and are not filtered against
     * seriesIds.
     */
    override fun replaceScheduledEpisodes(seriesIds: List<String>, programs: List<ScheduledEpisode>) {
        seriesIds.forEach(this::deleteScheduledEpisodesBySeriesId)
        if (programs.isEmpty()) {
            return
        }
        val time = TimeUtils.currentTime()
        programs.onEach {
            it._last_update_time = time
        }.apply {
            scheduledEpisodeBox.put(this)
        }
    }

    override fun getScheduledEpisodeByProgramId(programId: String): ScheduledEpisode? {
        return scheduledEpisodeBox.query().run {
            equal(ScheduledEpisode_.program_id, programId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            build().findFirst()
        }
    }

    override fun getSeriesRecordingIdsBySeriesId(seriesId: String?): List<String> {
        if (seriesId == null) return emptyList()
        val query = seriesRecordingBox.query().run {
            equal(SeriesRecording_.series_id, seriesId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            build()
        }
        // A property query reads only the id strings rather than whole entities.
        return query.property(SeriesRecording_.id).findStrings().toList()
    }
}
