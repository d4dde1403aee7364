/*
 * Base for Leanback rows screens. When the view is created, it asks the subclass for a content
 * filter and a presenter selector and binds a fresh ArrayObjectAdapter. It then subscribes to the
 * subclass's loadContent stream on the io scheduler, with results observed on the Android main
 * thread. That subscription is kept until onDestroyView unsubscribes it. addContentRows turns a
 * list of ContentData into adapter entries.
 */
package app.tvdetails;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.HeaderItem;

import app.tv.browse2.ContentDataItem;
import app.tv.browse2.ContentDataRow;
import app.callback.SearchCallbacks;
import app.mainmenu.ActivityHost;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.location.ActionDispatcher;
import com.symerex.client.connect.core.models.InfoModelBase;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public abstract class ContentRowsFragment extends RowsSupportFragment {

    public static final int ROW_INDEX = 0;
    public InfoModelBase contentFilter;
    public ArrayObjectAdapter rowsAdapter;
    public ContentData contentData;
    public ActivityHost contentSource;
    public PlaybackCallbacks connectManager;
    private Subscription loadSubscription;

    /**
     * rowsAdapter is created in onViewCreated, so this must run after it. An empty list adds
     * nothing, and three items give one ContentDataRow followed by two ContentDataItems.
     */
    public final void addContentRows(String headerName, ArrayList<ContentData> arrayList, String title) {
        ContentData contentData;
        Iterator<ContentData> it = arrayList.iterator();
        boolean first = true;

        while (it.hasNext()) {
            contentData = it.next();
            // The first item carries the row header, the rest are added as plain items
            if (first) {
                first = false;
                // Header keyed by headerName; a non-empty title replaces its display text, an empty or
                // null title keeps the default.
                HeaderItem headerItem = new HeaderItem(0, headerName);
                if (StringUtils.isNotEmpty(title)) {
                    headerItem.setDescription(title);
                }
                this.rowsAdapter.add(new ContentDataRow(contentData, headerItem));
            } else {
                this.rowsAdapter.add(new ContentDataItem(contentData));
            }

        }

    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.contentFilter = this.createContentFilter();
        this.rowsAdapter = new ArrayObjectAdapter(this.createPresenterSelector());
        this.setAdapter(this.rowsAdapter);
        Observable<ContentData> dataObservable = this.loadContent();
        // Throws NullPointerException here if loadContent returned null.
        dataObservable.getClass();
        // Wrapping the stream as a Completable ignores its items. Only completion reaches
        // ActionDispatcher, and only an error reaches SearchCallbacks.
        this.loadSubscription = (rx.Completable.fromObservable(dataObservable).subscribeOn(Schedulers.io())).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ActionDispatcher(this, 4), new SearchCallbacks(3));
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing ends the load with the view; the null check allows a second call or a view
        // whose load never started.
        if (this.loadSubscription != null) {
            this.loadSubscription.unsubscribe();
            this.loadSubscription = null;
        }
        super.onDestroyView();
    }

    public abstract InfoModelBase createContentFilter();

    public abstract PresenterSelector createPresenterSelector();

    public abstract Observable<ContentData> loadContent();
}
