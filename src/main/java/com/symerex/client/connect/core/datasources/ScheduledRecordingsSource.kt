/*
 * Supplies cursors and a content stream for upcoming scheduled recordings. Single recordings start
 * at or after now, in ascending start time, while series and episode cursors come from
 * RecordingManager category queries for tv and movies. createContentStream builds the
 * distinct-series cursor once, then runs a TaskCallable and flat-maps its result through
 * SeriesRecordingMapper.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.cache.TaskCallable
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.Recording_
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesRecording_
import com.symerex.client.util.TimeUtils
import io.objectbox.query.QueryBuilder
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromCallable
import java.util.concurrent.Callable
import app.paging.BufferedCursor
import app.paging.FilteredCursor
import app.recording.db.RecordingDatabase.RecordingPager
import app.recording.db.RecordingDatabase.SeriesRecordingPager
import io.reactivex.rxjava3.core.Observable

class ScheduledRecordingsSource : BaseRecordingDataSource(ContentDataSource.Type.SCHEDULED_RECORDINGS) {
  /**
   * Pages series recordings by creation time, newest first, and keeps only the first (most recent)
   * one of each series.
   */
  inner class DistinctSeriesSource(
      pageSize: Int) : FilteredCursor<SeriesRecording>(SeriesRecordingPager(
      RecordingManager.recordingDatabase.seriesRecordingBox.query()
          .order(SeriesRecording_.creation_time, QueryBuilder.DESCENDING).build(),
      pageSize * 2), pageSize) {
    /**
     * The set lives as long as the cursor, so a series kept on one page is also dropped from later
     * pages.
     */
    @JvmField
    val seenSeriesIds = HashSet<String?>()
    override fun accept(item: SeriesRecording): Boolean {
      val recording = item
      // HashSet.add returns false for a repeat, so with series IDs A, B, A, C in that order only
      // A, B and C pass; a null series ID also counts as one key.
      return seenSeriesIds.add(recording.series_id)
    }

  }

  override fun newRecordingCursor(): RecordingPager {
    val pageSize = pageSize
    /* Recordings filtered and ordered by start time. */
    val qb: QueryBuilder<Recording> = RecordingManager.recordingDatabase.recordingBox.query()
    // now is read once when the cursor is built, so the start-time cutoff stays fixed for that
    // cursor's life.
    qb.greaterOrEqual(Recording_.start_time, TimeUtils.now())
        .order(Recording_.start_time, 0)
    val query = qb.build()
    return RecordingPager(query, pageSize.toLong())
  }

  override fun newSeriesCursor(): RecordingPager {
    val pageSize = pageSize * 2
    return RecordingManager.queryRecordingsByCategory(pageSize.toLong(), "tv")
  }

  override fun newEpisodeCursor(): RecordingPager {
    val pageSize = pageSize
    return RecordingManager.queryRecordingsByCategory(pageSize.toLong(), "movies")
  }

  override fun createContentStream(): Observable<ContentData> {
    val pageSize = pageSize
    if (seriesRecordingCursor == null) {
      seriesRecordingCursor = BufferedCursor(DistinctSeriesSource(
          pageSize), pageSize)
    }
    return ObservableFromCallable<Any>(TaskCallable(this,
        1) as Callable<Any>).flatMap(
        SeriesRecordingMapper<Any, Any>(this)) as Observable<ContentData>
  }

}
