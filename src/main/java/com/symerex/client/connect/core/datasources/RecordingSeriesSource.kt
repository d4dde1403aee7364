/*
 * Supplies filtered recordings as a paged ContentData stream. fetchPage defers a
 * RecordingRequestTask and stamps each item with this source's type. emitFiltered pulls a page
 * from recordingCursor, converts it to ContentData with program data, keeps items passing
 * GenreFilterPredicate, and collects them into a shared list. On completion, DeferredAction either
 * reads more pages until the list reaches pageSize or completes. createContentStream reads through
 * a BufferedCursor over UniqueSeriesFilter, so each series appears once. The companion's CSV
 * helpers compare tags case-insensitively.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap
import io.reactivex.rxjava3.internal.operators.observable.ObservableDefer
import io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach
import io.reactivex.rxjava3.internal.operators.observable.ObservableFilter
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromCallable
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapIterableObservable
import app.paging.BufferedCursor
import app.paging.FilteredCursor
import app.recording.db.RecordingDatabase.RecordingPager

class RecordingSeriesSource : BaseRecordingDataSource(ContentDataSource.Type.FILTERED_RECORDING) {

    override fun fetchPage(data: RecordingRequestData): io.reactivex.rxjava3.core.Observable<ContentData> {
        val task = RecordingRequestTask(0, this, data.type, data)
        // Deferring means the task's source is created on each subscription, not when fetchPage is
        // called.
        val source = ObservableDefer<ContentData>(task as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.ObservableSource<ContentData>>)
        val assigner = ContentTypeAssigner(this)
        return ObservableMap(source, assigner)
    }

    override fun newRecordingCursor(): RecordingPager {
        return RecordingManager.queryUpcomingRecordings(pageSize.toLong())
    }

    override fun newSeriesCursor(): RecordingPager {
        // The series cursor asks for twice pageSize "tv" recordings (40 for pageSize 20), while
        // the episode cursor asks for pageSize "movies" recordings.
        return RecordingManager.queryRecordingsByCategory((pageSize * 2).toLong(), "tv")
    }

    override fun newEpisodeCursor(): RecordingPager {
        return RecordingManager.queryRecordingsByCategory(pageSize.toLong(), "movies")
    }

    override fun createContentStream(): io.reactivex.rxjava3.core.Observable<ContentData> {
        // The cursor is created lazily and kept across calls, so later pages continue where the
        // previous one stopped and series seen earlier stay excluded.
        if (recordingCursor == null) {
            recordingCursor = BufferedCursor(UniqueSeriesFilter(pageSize), pageSize)
        }
        val job = CallableJob(this, 1)
        return ObservableFromCallable(job as java.util.concurrent.Callable<List<Recording>>)
            .flatMap(
                object : io.reactivex.rxjava3.functions.Function<List<Recording>, io.reactivex.rxjava3.core.Observable<ContentData>> {
                    override fun apply(recordings: List<Recording>): io.reactivex.rxjava3.core.Observable<ContentData> {
                        // Read after the callable has drawn this page, so hasNext reflects what
                        // remains. The !! throws if the cursor has been set back to null.
                        hasNext = recordingCursor!!.hasMore()
                        return RecordingManager.fetchSeriesForRecordings(recordings!!)
                    }
                }
            )
    }

    companion object {
        @JvmStatic
        fun emitFiltered(
            owner: RecordingSeriesSource,
            filter: RecordingRequestData,
            subscriber: io.reactivex.rxjava3.core.ObservableEmitter<ContentData>,
            list: MutableList<ContentData>
        ) {
            // A null cursor yields an empty page, which completes the subscriber.
            val nextPage = owner.recordingCursor?.next().orEmpty()
            if (nextPage.isNotEmpty()) {
                val converted: SingleFlatMapIterableObservable<List<ContentData>, ContentData> = BaseRecordingDataSource.updateRecordingsWithProgramData(nextPage)
                val predicate = GenreFilterPredicate(owner, filter)
                val filtered = ObservableFilter(converted, predicate)
                // Passing items go to ContentCollector along with the shared list and subscriber.
                // Errors go to ErrorForwarder, and completion goes to DeferredAction kind 0, which
                // may call emitFiltered again with the same list.
                val collector = ContentCollector<Any>(list, subscriber)
                val observed = ObservableDoOnEach(
                    filtered, collector, Functions.emptyConsumer(), Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION
                )
                observed.subscribe(Functions.emptyConsumer(), ErrorForwarder<Any>(subscriber), DeferredAction(owner, list, subscriber, filter, 0))
            } else {
                subscriber.onComplete()
            }
        }

        @JvmStatic
        fun anyCsvMatches(s: String?, list: List<String>): Boolean {
            // A null or empty filter means no restriction.
            if (s == null || s.isEmpty()) {
                return true
            }
            val normalizedTags = StringUtils.csvToList(s)
            for (tag in normalizedTags) {
                // Example: a tag "Comedy" matches a list containing "comedy", so one matching tag
                // is enough.
                if (containsIgnoreCase(tag, list)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun containsIgnoreCase(s: String?, list: List<String>): Boolean {
            for (str in list) if (str.equals(s, ignoreCase = true)) return true
            return false
        }

        @JvmStatic
        fun csvFilterMatches(filter: RecordingRequestData, data: ContentData): Boolean {
            // Only data.label is compared. The result is true when any organisation value equals
            // the label, ignoring case.
            val s = StringUtils.csvToList(filter.organisation)
            for (value in s) {
                if (containsIgnoreCase(
                        value,
                        listOf(data.label)
                    )
                ) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * A cursor over "tv" recordings, querying 2 × i per fetch, that keeps only the first recording
     * of each series_id.
     */
    class UniqueSeriesFilter(i: Int) :
        FilteredCursor<Recording>(
            RecordingManager.queryRecordingsByCategory((i * 2).toLong(), "tv"),
            i
        ) {

        @JvmField
        val seenSeriesIds = HashSet<String>()

        override fun accept(item: Recording): Boolean {
            // HashSet.add returns false for an id already seen, so repeats are rejected. The set
            // lives as long as the cursor, so duplicates are removed across pages too.
            return seenSeriesIds.add(item.series_id)
        }
    }
}
