/*
 * Base tab fragment that inflates a RecyclerView with pull-to-refresh, a spinner and an empty
 * view, and drives loading through a TabContentLoader built from the subclass's data source. The
 * items list outlives the view, so a recreated view reuses the existing adapter and skips the
 * spinner when data is already there. A load starts when a view is created without content, when
 * the tab is selected, on pull-to-refresh, and when the tab becomes visible while empty. Hiding
 * the tab or detaching cancels a running load.
 */
package com.symerex.client.connect.mobile.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.epg.browse.ProgramBatchSource;
import com.symerex.client.connect.core.modules.models.DataProvider;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.mobile.BaseTabFragment;

import java.util.ArrayList;

import modules.ModuleAdapter;

import rx.Subscription;

import ui.tabs.TabContentLoader;
import ui.tabs.TabContentView;

public abstract class RecyclerTabFragment<T> extends BaseTabFragment
        implements TabContentView<T>, SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar progressBar;
    public TextView emptyView;
    public ModuleAdapter adapter;
    /**
     * Raw list shared with the ModuleAdapter; it is final, so its contents survive view
     * recreation.
     */
    public final ArrayList items = new ArrayList();
    public TabContentLoader<T> presenter;

    public abstract GridLayoutManager createLayoutManager();

    public abstract DataProvider<T> createDataSource();

    @Override
    public boolean hasContent() {
        // By default any single item counts as content; subclasses can raise the threshold.
        return adapter.getItemCount() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycler_main_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.main_fragment_recyclerview);
        recyclerView.setLayoutManager(createLayoutManager());

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.base_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.highlight);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = (ProgressBar) v.findViewById(R.id.main_fragment_spinner);
        emptyView = (TextView) v.findViewById(R.id.no_data);
        // A new adapter is built only while items is empty. Otherwise the adapter from the earlier
        // view, which already holds the items, is set again.
        if (items.isEmpty()) {
            adapter = new ModuleAdapter(items, getActivity());
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);

        // A fresh loader and data source are made for every view, and this fragment becomes the
        // view that receives results.
        presenter = new TabContentLoader<>(createDataSource());
        presenter.view = this;
        if (!hasContent()) {
            presenter.load(false);
        }

        return v;
    }

    @Override
    public final void onDetach() {
        if (presenter != null) {
            // The view is cleared first so results cannot reach a detached fragment; then the
            // running subscription is cancelled.
            presenter.view = null;
            Subscription subscription = presenter.subscription;
            if (subscription != null) {
                subscription.unsubscribe();
                presenter.subscription = null;
            }
        }
        super.onDetach();
    }

    @Override
    public final void onTabSelected() {
        if (presenter != null) {
            presenter.load(false);
        }
    }

    @Override
    public final void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // getView() is null before onCreateView has run, so a hint change before then only reaches
        // the superclass.
        if (getView() != null && presenter != null) {
            boolean userVisibleHint = getUserVisibleHint();
            TabContentView contentView = presenter.view;
            if (contentView != null) {
                // A load starts only if the tab just became visible, has no content, and no load
                // is already running (subscription is null).
                if (userVisibleHint && !contentView.hasContent() && presenter.subscription == null) {
                    presenter.load(false);
                } else if (!userVisibleHint) {
                    // Cancel a running load while the tab is hidden
                    Subscription subscription = presenter.subscription;
                    // The spinner and refresh indicator are hidden only when a running load was
                    // actually cancelled.
                    if (subscription != null) {
                        subscription.unsubscribe();
                        presenter.subscription = null;
                        ((RecyclerTabFragment) presenter.view).hideLoading();
                    }
                }
            }
        }
    }

    @Override
    public final void onNavigateTo(String path) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final int getCurrentPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int position = -1;
        // GridLayoutManager extends LinearLayoutManager, so subclass grids are handled here;
        // findFirstVisibleItemPosition itself returns -1 when nothing is shown.
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            EventHub.getInstance().warn("RecyclerTabFragment", "Unsupported layout manager.");
        }
        return position;
    }

    @Override
    public final void onRefresh() {
        if (presenter != null) {
            // Pull-to-refresh passes true, unlike the other load calls, which pass false.
            presenter.load(true);
        }
    }

    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }
}
