package app.paging;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.widget.ArrayObjectAdapter;

import app.placeholders.LoadingItem;
import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose items come in pages: a sync runs when the focus nears the end, and a spinner item
 * stands in the row while pages are still pending.
 */
public abstract class RowPager {
    public final ArrayObjectAdapter adapter;
    /** The loaded items in row order; earlier pages go in front. */
    public final List<Object> cache = new ArrayList<>();
    /** The spinner item. */
    public final LoadingItem location = new LoadingItem();
    public final Handler scheduler = new Handler(Looper.getMainLooper());
    /** Shows the spinner item once. */
    public final Runnable syncTask = () -> {
        if (RowPager.this.adapter.indexOf(location) < 0) {
            RowPager.this.adapter.add(location);
        }
    };
    private int pendingPages = 1;

    public RowPager(ArrayObjectAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract Completable createSyncCompletable();

    public abstract boolean isNearEnd(Integer position);

    public final int size() {
        return cache.size();
    }

    public final int pendingPages() {
        return pendingPages;
    }

    /** With no page left the spinner goes. */
    public final void updatePendingPages(int pages) {
        pendingPages = pages;
        if (pages <= 0) {
            adapter.remove(location);
        }
    }

    /** Each sync fetches an earlier window, so its batch goes in front of what is loaded. */
    public final int nextBatchIndex() {
        return 0;
    }

    /** Puts the loaded items in the row, in place of the spinner. */
    public final void finishLoad() {
        adapter.setItems(cache, null);
    }
}
