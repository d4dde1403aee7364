/*
 * Pages expired recordings from RecordingManager through three cursors: all categories at the page
 * size, "tv" at twice the page size, and "movies" at the page size. createContentStream builds a
 * buffered cursor over UniqueSeriesSource once, then runs a TaskCallable on subscription and
 * flat-maps its result through a CallbackDispatcher2 bound to this source. The cached cursor keeps
 * its seen-series set across calls.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.cache.TaskCallable;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.rest.data.Recording;

import app.callback.CallbackDispatcher2;
import app.paging.BufferedCursor;
import app.paging.FilteredCursor;
import io.reactivex.rxjava3.core.Observable;
import app.recording.db.RecordingDatabase;

import java.util.HashSet;

public final class RecentlyRecordedDataSource extends BaseRecordingDataSource {

    public RecentlyRecordedDataSource() {
        super(Type.RECENTLY_RECORDED);
    }

    @Override
    public final RecordingDatabase.RecordingPager newRecordingCursor() {
        RecordingManager recordingManager = RecordingManager.INSTANCE;
        long limit = ((long) this.pageSize);
        // getClass is only a null check on INSTANCE; the query itself is a static call.
        recordingManager.getClass();
        // The recording cursor asks for recordings of every category that have started, one page
        // at a time.
        return RecordingManager.queryExpiredRecordings(limit, null);
    }

    @Override
    public final RecordingDatabase.RecordingPager newSeriesCursor() {
        RecordingManager recordingManager = RecordingManager.INSTANCE;
        // The series cursor asks for double the page size: a page size of 10 gives a limit of 20
        // tv recordings.
        long limit = ((long) (this.pageSize * 2));
        recordingManager.getClass();
        return RecordingManager.queryExpiredRecordings(limit, "tv");
    }

    @Override
    public final RecordingDatabase.RecordingPager newEpisodeCursor() {
        RecordingManager recordingManager =        RecordingManager.INSTANCE;
        long limit = ((long) this.pageSize);
        recordingManager.getClass();
        return RecordingManager.queryExpiredRecordings(limit, "movies");
    }

    @Override
    public final Observable<ContentData> createContentStream() {
        // Built only while recordingCache is null. Later calls reuse the same cursor and the
        // series ids it has already seen.
        if(this.recordingCache == null) {
           this.recordingCache = new BufferedCursor<>(new UniqueSeriesSource(this.pageSize), this.pageSize);
        }
        TaskCallable v0 = new TaskCallable(this, 2);
        return
        new io.reactivex.rxjava3.internal.operators.observable.ObservableFromCallable(v0)
        .
        flatMap((io.reactivex.rxjava3.functions.Function) new CallbackDispatcher2(this, 3));
    }


    // Keeps only the first recording of each series.
    public final class UniqueSeriesSource extends FilteredCursor {
        public final HashSet<String> seenSeriesIds;


        public UniqueSeriesSource(int pageSize) {
            // The inner cursor queries "tv" recordings at twice the page size, for example 40 for
            // a page size of 20, while FilteredCursor gets the page size itself.
            super(RecordingManager.queryExpiredRecordings(((long) (pageSize * 2)), "tv"), pageSize);
            this.seenSeriesIds = new HashSet<>();
        }

        @Override
        public final boolean accept(Object obj) {
            // HashSet.add returns false for a series id already present, so only the first
            // recording of each series passes. Recordings with a null series_id share one slot, so
            // only the first of them passes.
            return seenSeriesIds.add(((Recording) obj).series_id);
        }
    }
}
