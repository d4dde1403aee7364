/*
 * Pages more content into the browse grid. isWithinThreshold reports when a position comes within
 * five rows of the end of the loaded items, and createLoadRequest supplies a deferred request for
 * the next page. Each loaded page is appended to the shared item list and packed into rows of
 * columnCount items on the fragment's rows adapter. startRequest and endRequest bracket a request
 * through the inherited loading flag, and an end that was not cancelled schedules loadNextPage on
 * the main thread.
 */
package app.tv.details;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.models.ContentSupplier;
import com.symerex.client.connect.core.profile.DispatchRunnable;
import com.symerex.client.connect.core.util.PagingTrigger;

import app.presenters.LoadCallback;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * load the next page when user reaches to the end based on threshold
 */
public final class BrowseLoadTask extends PagingTrigger {

    /**
     * Shared list of all loaded items; its size is the total count against which the threshold is
     * measured.
     */
    public final List<ContentData> items;
    public final LoadCallback callback;
    public final Presenter presenter;
    public final ContentDataSource<?> source;
    public final androidx.leanback.widget.ArrayObjectAdapter rowAdapter;
    public final Object key;
    public static final int INITIAL_PAGE = 0;

    public BrowseLoadTask(ContentDataSource source, Object key, androidx.leanback.widget.ArrayObjectAdapter rowAdapter, BrowseBaseFragment callback, List items, Presenter presenter) {
        super();
        this.source = source;
        this.key = key;
        this.rowAdapter = rowAdapter;
        this.callback = callback;
        this.items = items;
        this.presenter = presenter;
    }

    @Override
    public final int getTotalCount() {
        return items.size();
    }

    @Override
    public final Completable createLoadRequest() {
        if (source != null) {
            // Deferred, so the supplier runs only at subscribe time; with no source, an empty
            // completable finishes at once.
            return new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer((io.reactivex.rxjava3.functions.Supplier) new ContentSupplier(this, 2));
        } else {
            return io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
        }
    }

    @Override
    public final boolean isWithinThreshold(Integer positionIndex) {
        // With 100 items and 5 columns the threshold is 75, so position 75 or beyond, or any
        // negative position, counts as within it. While columnCount is still 0, only positions at
        // or past the item count qualify.
        return positionIndex.intValue() < 0 || positionIndex.intValue() >= getTotalCount() - BrowseBaseFragment.columnCount * 5;
    }

    /** Marks the trigger busy while a page request runs. */
    public final void startRequest() {
        loading = true;
    }

    /**
     * Appends a loaded page: the last content row is filled up to the column count first, the
     * rest goes into new rows of columnCount items.
     */
    public final void onLoaded(List<ContentData> page) {
        items.addAll(page);
        int columns = BrowseBaseFragment.columnCount;
        int start = 0;
        // The last row is topped up only if it is a content row; the filter row is never filled.
        Object last = rowAdapter.size() > 0 ? rowAdapter.get(rowAdapter.size() - 1) : null;
        if (last instanceof ListRow && !(last instanceof BrowseBaseFragment.FilterRowWrapper)) {
            androidx.leanback.widget.ArrayObjectAdapter lastRow = (androidx.leanback.widget.ArrayObjectAdapter) ((ListRow) last).getAdapter();
            // Example: with 5 columns, a last row holding 3 and a page of 9, start is 2. Two items
            // fill the last row, and rows of 5 and 2 follow. max keeps start at 0 when the last
            // row already holds more items than columns.
            start = Math.max(0, Math.min(page.size(), columns - lastRow.size()));
            lastRow.addAll(lastRow.size(), page.subList(0, start));
        }
        for (int i = start; i < page.size(); i += columns) {
            androidx.leanback.widget.ArrayObjectAdapter adapter = new androidx.leanback.widget.ArrayObjectAdapter(presenter);
            adapter.addAll(0, page.subList(i, Math.min(page.size(), i + columns)));
            rowAdapter.add(new ListRow(adapter));
        }
    }

    /** Clears the busy mark; unless cancelled, the callback is told the load finished. */
    public final void endRequest(boolean cancelled) {
        loading = false;
        if (!cancelled) {
            loadNextPage();
        }
    }

    public final void loadNextPage() {
        // Runs the runnable as an action on the main thread; subscribe with no handlers ignores
        // its completion.
        DispatchRunnable runnable = new DispatchRunnable(this, 6);
        new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(runnable)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}
