/*
 * Base for recording sources that page through recordings with cursors; it always reports itself
 * as pageable, with a page size of 30. Subclasses supply the recording, series and episode pagers
 * and the content stream, and reset clears both cursors after the parent reset. Two cursor filters
 * narrow the recordings, and a shared helper fetches a recording list in batches and turns it into
 * content data.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.Checks
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapIterableObservable
import app.paging.PagedCursor
import app.paging.FilteredCursor
import app.recording.db.RecordingDatabase.RecordingPager
import java.util.HashSet

abstract class BaseRecordingDataSource(type: ContentDataSource.Type) :
    ContentDataSource<RecordingRequestData>(type, RecordingRequestData::class.java) {
    var recordingCursor: PagedCursor<Recording>? = null
    var seriesRecordingCursor: PagedCursor<SeriesRecording>? = null
    lateinit var recordingCache: PagedCursor<Recording>

    abstract fun newRecordingCursor(): RecordingPager

    abstract fun newSeriesCursor(): RecordingPager

    abstract fun newEpisodeCursor(): RecordingPager

    init {
        pageSize = 30
    }

    final override fun isPageable(): Boolean {
        return true
    }

    final override fun reset() {
        super.reset()

        recordingCursor = null
        seriesRecordingCursor = null
    }

    /**
     * Defer calls the supplier again for each subscription, so cursor work happens at subscribe
     * time rather than when fetchPage is called. Every emitted item is then tagged with this
     * source's type.
     */
    override fun fetchPage(data: RecordingRequestData): io.reactivex.rxjava3.core.Observable<ContentData> {
        return io.reactivex.rxjava3.internal.operators.observable.ObservableMap(
            io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(SourceSupplier(this, data.type, 0) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.ObservableSource<Any>>),
            ContentDataTagger<Any, Any>(this)
        ) as io.reactivex.rxjava3.core.Observable<ContentData>
    }

    abstract fun createContentStream(): io.reactivex.rxjava3.core.Observable<ContentData>

    inner class MovieOrSeriesFilter(
        i: Int,
        individualEpisodeRecordingCursor: PagedCursor<Recording>
    ) : FilteredCursor<Recording>(individualEpisodeRecordingCursor, i) {

        override fun accept(t: Recording): Boolean {
            val recording = t
            // Accepts only movies and recordings that have a series id with text.
            return recording._category == "movies" || Checks.hasText(recording.series_id)
        }
    }

    inner class UniqueSeriesFilter(
        i: Int,
        individualEpisodeRecordingCursor: PagedCursor<Recording>
    ) : FilteredCursor<Recording>(individualEpisodeRecordingCursor, i) {
        val seenSeriesIds = HashSet<String>()

        override fun accept(t: Recording): Boolean {
            val recording = t
            // The set add runs first and returns false for a repeat, so only the first recording
            // of each series id can pass. That recording passes only if no first series recording
            // is found for the id, and the id is marked as seen either way.
            return seenSeriesIds.add(recording.series_id)
                    && RecordingUtils.getFirstSeriesRecording(recording.series_id) == null
        }
    }

    companion object {
        @JvmStatic
        fun updateRecordingsWithProgramData(list: List<Recording>): SingleFlatMapIterableObservable<List<ContentData>, ContentData> {
            // All items are collected into one list before they are emitted again, so nothing
            // comes out until every batch has been fetched and mapped.
            return SingleFlatMapIterableObservable(
                RecordingManager.fetchRecordingsInBatches(list)
                    .flatMapIterable { recordings: List<Recording> ->
                        recordings.map { ContentDataFactory.fromRecording(it) }
                    }.toList(),
                io.reactivex.rxjava3.functions.Function<List<ContentData>, Iterable<ContentData>> { it }
            )
        }
    }
}
