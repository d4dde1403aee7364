/*
 * Handles one loaded page of items for a content fragment. It appends the page to the fragment's
 * list and raises the adapter's display limit by at most 20. When forceRefresh is set and
 * pull-to-refresh is active, the existing items are cleared first and the limit is reset. It then
 * toggles the no-results view, notifies the adapter and stops the refresh indicator.
 */
package com.symerex.client.connect.mobile;

import android.view.View;

import io.reactivex.rxjava3.functions.Consumer;
import app.ui.LimitedListAdapter;

import java.util.List;

public final class ContentLoadListener implements Consumer {
    public final BaseContentFragment fragment;
    public final boolean resetList;

    public ContentLoadListener(BaseContentFragment baseContentFragment, boolean forceRefresh) {
        this.fragment = baseContentFragment;
        this.resetList = forceRefresh;
    }

    @Override
    public final void accept(Object obj) {
        List list = (List) obj;
        BaseContentFragment baseContentFragment = this.fragment;
        boolean forceRefresh = this.resetList;
        if (forceRefresh) {
            int initialState = BaseContentFragment.DEFAULT_VALUE;
            if (baseContentFragment.refreshLayout.isRefreshing()) {
                baseContentFragment.items.clear();
                LimitedListAdapter adapter = baseContentFragment.adapter;
                List adapterItems = adapter.items;
                // After clearing, the limit is reset to at most 20 items, or 0 when the adapter
                // has no list.
                adapter.limit = adapterItems == null ? 0 : Math.min(20, adapterItems.size());
                baseContentFragment.adapter.notifyDataSetChanged();
            }
        }
        baseContentFragment.items.addAll(list);
        if (!forceRefresh) {
            LimitedListAdapter limitedListAdapter = baseContentFragment.adapter;
            // In append mode the limit grows only if it covered every item before this page, e.g.
            // 40 items after adding 20 with limit 20 gives 40-20==20, so the limit becomes
            // min(40-20,20)+20 = 40.
            if (limitedListAdapter.items.size() - list.size() == limitedListAdapter.limit) {
                limitedListAdapter.limit = Math.min(limitedListAdapter.items.size() - limitedListAdapter.limit, 20) + limitedListAdapter.limit;
            }
        } else {
            LimitedListAdapter limitedListAdapter = baseContentFragment.adapter;
            // On a refresh the limit always grows by up to 20, without the check used when
            // appending.
            limitedListAdapter.limit = Math.min(limitedListAdapter.items.size() - limitedListAdapter.limit, 20) + limitedListAdapter.limit;
        }
        View view = baseContentFragment.noResultsView;
        if (view != null) {
            view.setVisibility(baseContentFragment.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        baseContentFragment.adapter.notifyDataSetChanged();
        baseContentFragment.stopRefreshing();
    }
}
