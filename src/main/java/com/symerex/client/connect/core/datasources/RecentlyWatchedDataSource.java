package com.symerex.client.connect.core.datasources;

import app.callback.SearchCallbacks;
import app.recents.RecentsQuery;

/**
 * Data source for the recently watched row; load expects a RecentsQuery.
 */
public final class RecentlyWatchedDataSource extends ContentDataSource {
    public static final int DEFAULT_VALUE = 0;
    public boolean isPrimed;
    public boolean isLoading;
    // Set again by the owner when the row must reload; cleared once a non-empty list is mapped.
    public boolean needsRefresh = true;
    // Whether the item playing now stays in the row.
    public boolean includeCurrentlyPlaying;
    // Whether VOD items are listed even where VOD cannot be played now.
    public boolean showAllVod;
    // At most this many VOD items are looked up; -1 means no limit.
    public int maxVodItems = -1;

    public RecentlyWatchedDataSource() {
        super(ContentDataSource.Type.RECENTLY_WATCHED, null);
        this.isPrimed = false;
        this.isLoading = false;
    }

    public RecentlyWatchedDataSource(int variant) {
        super(ContentDataSource.Type.RECENTLY_WATCHED, null);
        this.isPrimed = false;
        this.isLoading = false;
        // This constructor starts out primed, unlike the no-argument one; the variant value itself
        // is not read.
        this.isPrimed = true;
    }

    @Override // com.symerex.client.connect.core.datasources.ContentDataSource
    public io.reactivex.rxjava3.core.Observable<ContentData> fetchPage(Object o) {
        RecentsQuery param = (RecentsQuery) o;
        // The query runs as a Single, is turned into a stream and mapped to content with the same
        // query.
        io.reactivex.rxjava3.core.Observable stream = new io.reactivex.rxjava3.internal.operators.single.SingleDefer(new SwitchCallable(1, this, param)).toObservable().flatMap(new RecentsContentMapper(this, param));
        return new io.reactivex.rxjava3.internal.operators.observable.ObservableFilter<>(stream, new SearchCallbacks(0));
    }

    @Override
    public boolean isPageable() {
        return true;
    }
}
