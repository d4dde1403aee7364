package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.Checks
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapIterableObservable
import paging.Cursor
import paging.FilteringCursor
import query.RecordingQuery
import java.util.HashSet

/**
 * Shared paging state for recording lists; reset clears both cursors so the next load starts from
 * the beginning.
 */
abstract class BaseRecordingDataSource(type: ContentDataSource.Type) :
    ContentDataSource<RecordingRequestData>(type, RecordingRequestData::class.java) {
    var recordingCursor: Cursor<Recording>? = null
    var seriesRecordingCursor: Cursor<SeriesRecording>? = null

    abstract val scheduledRecordingsCB: RecordingQuery.Builder

    abstract val individualEpisodeRecordingCursor: RecordingQuery.Builder

    abstract val individualSeasonRecordingCursor: RecordingQuery.Builder

    init {
        // Recording lists load 30 items per page.
        pageSize = 30
    }

    final override fun isRefreshable(): Boolean {
        return true
    }

    final override fun reset() {
        super.reset()

        recordingCursor = null
        seriesRecordingCursor = null
    }

    /**
     * Every item emitted is tagged with this source's type before it reaches subscribers.
     */
    override fun load(data: RecordingRequestData): io.reactivex.rxjava3.internal.operators.observable.ObservableMap<ContentData, ContentData> {
        return io.reactivex.rxjava3.internal.operators.observable.ObservableMap(
            io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(RecordingLoadTask(this, data.requestType, 0)),
            ContentDataTagger<Any, Any>(this)
        )
    }

    abstract fun loadRecordings(): io.reactivex.rxjava3.core.Observable<ContentData>

    inner class MovieOrSeriesFilter(
        i: Int,
        individualEpisodeRecordingCursor: Cursor<*>
    ) : FilteringCursor(individualEpisodeRecordingCursor, i) {

        // Keeps movies and any recording that belongs to a series.
        override fun matches(t: Any): Boolean {
            val recording = t as Recording
            return recording._category == "movies" || Checks.hasText(recording.series_id)
        }
    }

    inner class UniqueSeriesFilter(
        i: Int,
        individualEpisodeRecordingCursor: Cursor<*>
    ) : FilteringCursor(individualEpisodeRecordingCursor, i) {
        /**
         * Lives as long as the filter, so a series is matched at most once per cursor.
         */
        val seenSeriesIds = HashSet<String>()

        override fun matches(t: Any): Boolean {
            val recording = t as Recording
            // The id is recorded even when the series already has a series recording, so later
            // episodes of it are also skipped.
            return seenSeriesIds.add(recording.series_id)
                    && !RecordingUtils.hasSeriesRecording(recording.series_id)
        }
    }

    companion object {
        @JvmStatic
        fun updateRecordingsWithProgramData(list: List<Recording>): SingleFlatMapIterableObservable<*, *> {
            return SingleFlatMapIterableObservable(
                RecordingManager.fetchRecordingPrograms(list)
                    .E { recordings: List<Recording> ->
                        recordings
                    },
                io.reactivex.rxjava3.functions.Function<List<Recording>, Iterable<Recording>> { it }
            )
        }
    }
}
