package app.tv.details;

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
            // Without a source, an empty completable is returned, so no page request is made.
            return new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer(new ContentSupplier(this, 2));
        } else {
            return io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
        }
    }

    @Override
    public final boolean isWithinThreshold(Integer positionIndex) {
        // A negative position, or any position within five rows of the end, triggers the next
        // page. For example, 100 items in 5 columns trigger from index 75.
        return positionIndex.intValue() < 0 || positionIndex.intValue() >= getTotalCount() - BrowseBaseFragment.columnCount * 5;
    }

    public final void loadNextPage() {
        DispatchRunnable runnable = new DispatchRunnable(this, 6);
        // Runs the page dispatch on the main thread.
        new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(runnable)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}
