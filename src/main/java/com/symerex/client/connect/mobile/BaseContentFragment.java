/*
 * Base for fragments that show a paged grid of content with pull-to-refresh and optional genre and
 * rating filters. Subclasses supply the filter model, adapter, data source and query params.
 * loadContent runs the data source on an IO thread, collects the results into one list and hands
 * it to ContentLoadListener on the main thread. The scroll listener grows the adapter's shown
 * limit in steps of 20 and requests more data near the end. The visible flag chooses between a
 * full reset with the header progress bar and a pull-to-refresh reload, and loadSubscription is
 * disposed when the view is destroyed or the tab is hidden mid-load.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fortcollins.tv.platform.R;
import com.google.gson.Gson;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.FallbackCompositeRequest;
import com.symerex.client.connect.core.datasources.RecommendationRequest;
import com.symerex.client.connect.core.filters.FilterConfig;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.ui.CustomGridView;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.util.StringUtils;

import app.callback.CallbackDispatcher2;
import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.disposables.Disposable;
import app.filter.FilterListDialog;
import app.localization.LocalizedStrings;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import filter.Filter;
import filter.FilterListener;
import filter.FilterModel;

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseContentFragment extends BaseTabFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        FilterListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Localized string lookup used for the filter button labels.
     */
    public final LocalizedStrings textProvider =
            ( (ConnectComponentImpl) AppManager.component ).getNetworkConfig();

    public View noResultsView;

    public CustomGridView gridView;
    public SwipeRefreshLayout refreshLayout;
    public ProgressBar progressBar;
    /**
     * Set by setUserVisibleHint: it becomes true once a hint arrives while the view exists and
     * false if a hint arrives before that; onCreateView starts a load only while it is false.
     */
    public boolean userVisible;

    /**
     * adapter.items holds the loaded entries and adapter.limit is how many of them the grid shows;
     * the paging steps here keep limit at or below items.size().
     */
    public ContentAdapter adapter;
    public ContentDataSource<?> dataSource;
    public ArrayList items;
    /**
     * Observer of the latest load; disposing it drops the pending result, which onDestroyView does
     * and a tab hide during loading does.
     */
    public Disposable loadSubscription;

    public final ClientConfig clientConfig = ( (ConnectComponentImpl) AppManager.component ).getClientConfig();
    /**
     * Read from client config in onCreate; when false, no filter listener is set and the filter
     * bar is hidden.
     */
    public boolean filterEnabled = false;
    public FilterListDialog filterDialog = null;
    public TextView genreButton;
    public TextView ratingButton;
    /**
     * Built during field initialization, so createFilterState runs while the object is still being
     * constructed, before any subclass constructor body.
     */
    public final FilterModel filterState = createFilterState();

    public abstract FilterModel createFilterState();

    public abstract ContentAdapter createAdapter();

    public abstract ContentDataSource<?> createDataSource();

    public abstract Object getQueryParams();

    /**
     * Gets the resId of the View to use for inflating the layout of this fragment, inside
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.  Default value is
     * {@link R.layout#fragment_base}.
     *
     * @return resId of a layout
     */
    public int getLayoutResId() {
        return R.layout.fragment_base;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and data source are created only when nothing has been loaded, so a fragment
        // instance that keeps its items also keeps its adapter and source.
        if (items == null || items.isEmpty()) {
            items = new ArrayList();
            adapter = createAdapter();
            dataSource = createDataSource();
        }

        filterEnabled = clientConfig.getBoolean("enable_filter_feature_shows_movies");

        if (filterEnabled) {
            // Registered only when filtering is on; onDestroy sets it back to null.
            filterState.listener = this;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        noResultsView = view.findViewById(R.id.no_results);
        gridView = (CustomGridView) view.findViewById(R.id.base_grid);

        // add the progress bar as a grid header, hide it, and set the grid's adapter
        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        // The progress bar is added as a grid header once per view and removed again in
        // onDestroyView.
        gridView.addHeaderView(progressBar);
        gridView.setAdapter(adapter);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // remember the furthest visible position
                    tabIndex = Math.max(gridView.getLastVisiblePosition(), tabIndex);
                }
            }

            @Override
            public void onScroll(
                    AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is within 8 of the adapter count. For example,
                // with count 40, first row 30 and 5 visible, 35 > 32.
                boolean lookAhead = !adapter.isEmpty() &&
                        (firstVisibleItem + visibleItemCount) > (adapter.getCount() - 8);
                if (lookAhead) {
                    // Grows the limit by up to 20. For example, 50 items with limit 20 go to 40
                    // and then to 50, after which this step stops.
                    if (adapter.items.size() != adapter.limit) {
                        // add the next group of 20 items
                        adapter.limit = Math.min(adapter.items.size() - adapter.limit, 20) + adapter.limit;
                        adapter.notifyDataSetChanged();
                    }

                    // Fetches more once 20 or fewer loaded items remain hidden and the source is
                    // idle and has more. Clearing visible makes the header progress bar show, and
                    // refresh false keeps the current items.
                    if (!dataSource.loading && dataSource.isMoreAvailable()
                            && adapter.items.size() - adapter.limit <= 20) {
                        visible = false;
                        loadContent(false);
                    }
                }
            }
        });

        // set up the SwipeRefreshLayout interface
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.base_refresh);
        refreshLayout.setColorSchemeResources(R.color.highlight);
        refreshLayout.setOnRefreshListener(this);
        // With visible false, the next loadContent shows the header progress bar and, on a
        // refresh, clears the items.
        visible = false;

        // Start loading content if it hasn't started yet
        if (!userVisible && items.isEmpty()) {
            // A first load starts here only if no visibility hint arrived while the view existed
            // and nothing is loaded yet.
            onTabSelected();
        }

        if (filterEnabled) {
            view.findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);

            ratingButton = view.findViewById(R.id.button_rating);
            ratingButton.setOnClickListener(this);
            updateRatingLabel();

            genreButton = view.findViewById(R.id.button_genre);
            genreButton.setOnClickListener(this);
            updateGenreLabel();

        } else {
            view.findViewById(R.id.filter_layout).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        filterState.listener = null;
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Drops any in-flight load before the views it would update are torn down.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
        refreshLayout.setOnRefreshListener(null);
        gridView.removeHeaderView(progressBar);
        gridView.setOnScrollListener(null);
        super.onDestroyView();
    }

    @Override
    public final void onTabSelected() {
        // Ignored while a load runs, so repeated selections or refreshes do not start overlapping
        // loads.
        if (dataSource.loading) {
            return;
        }

        // The reset matters for pull-to-refresh: with visible true, loadContent keeps this source
        // instead of creating a new one.
        dataSource.reset();

        loadContent(true);
    }

    @Override
    public final void onNavigateTo(String event) {
        // A DMA_UPDATE event reloads from scratch; any other event only redraws the existing
        // items.
        if ("com.symerex.mobiconnect.DMA_UPDATE".equals(event)) {
            onTabSelected();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onRefresh() {
        // Setting visible first makes loadContent keep the current items and skip the header
        // progress bar, since the swipe spinner is already shown.
        visible = true;
        onTabSelected();
    }

    @Override
    public final void onClick(View view) {
        final FilterModel filterItem = filterState;

        // Both buttons open the same dialog on the shared filter model; only filterType differs.
        if (view.getId() == R.id.button_genre) {
            filterDialog = new FilterListDialog(filterItem, this.getContext());
            filterDialog.filterType = "Genre";
            filterDialog.show();
        } else if (view.getId() == R.id.button_rating) {
            filterDialog = new FilterListDialog(filterItem, this.getContext());
            filterDialog.filterType = "Rating";
            filterDialog.show();
        }
    }

    @Override
    public final void onGenreChanged(Filter genreFilter) {
        // filterDialog stays null until a filter button has been tapped.
        if (filterDialog != null) {
            filterDialog.dismiss();
        }

        updateGenreLabel();
        // A changed filter reloads from the start and then logs the new filter set.
        loadContent(true);
        logFilterEvent();
    }

    @Override
    public final void onRatingChanged(Filter ratingFilter) {
        if (filterDialog != null) {
            filterDialog.dismiss();
        }

        updateRatingLabel();
        loadContent(true);
        logFilterEvent();
    }

    public final void loadContent(final boolean refresh) {
        // A full reset happens only for a refresh outside pull-to-refresh. It clears the items,
        // caps the shown limit at 20 or the adapter's current size, and replaces the data source.
        // For example, an adapter holding 35 items gets limit 20 and one holding 5 gets 5.
        if (refresh && !visible) {
            items.clear();
            adapter.limit = adapter.items == null ? 0 : Math.min(20, adapter.items.size());
            adapter.notifyDataSetChanged();

            dataSource = createDataSource();
        }

        // The header progress bar stays hidden during pull-to-refresh and shows otherwise;
        // stopRefreshing hides it again.
        progressBar.setVisibility(visible ?
                View.GONE : View.VISIBLE);

        Object queryParams = getQueryParams();
        // All emitted items are collected into one list, loaded on an IO thread and delivered on
        // the main thread.
        Single single = dataSource
                .load(queryParams)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        ContentLoadListener loadListener = new ContentLoadListener(this, refresh);
        // Success goes to ContentLoadListener along with the refresh flag; errors go to the
        // dispatcher.
        CallbackDispatcher2 errorHandler = new CallbackDispatcher2(this, 3);
        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(loadListener, errorHandler);
        single.subscribe(observer);
        // The observer is kept so that it can be disposed later; each new load replaces this
        // reference.
        loadSubscription = observer;
    }

    public final void stopRefreshing() {
        progressBar.setVisibility(View.GONE);
        tabIndex = Math.max(gridView.getLastVisiblePosition(), tabIndex);
        refreshLayout.setRefreshing(false);

        // Clearing visible makes the next refresh a full reset again.
        visible = false;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Without a view, the hint only clears userVisible, so onCreateView will start the load
        // itself.
        if (getView() != null) {
            userVisible = true;
            if (getUserVisibleHint()) {  // Visible to user
                // Becoming visible with no items starts a load; if items are already present,
                // nothing is reloaded.
                if (items != null && items.isEmpty()) {
                    this.onTabSelected();
                }
            } else { // not visible
                // Hiding cancels only a load in progress, then hides both progress indicators.
                if (loadSubscription != null && dataSource != null && dataSource.loading) {
                    loadSubscription.dispose();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // reset pull-to-refresh UI
                    if (refreshLayout != null) {
                        if (refreshLayout.isRefreshing()) {
                            stopRefreshing();
                        }
                    }
                }
            }
        } else {
            userVisible = false;
        }
    }

    public final void applyFilterParams(final FallbackCompositeRequest params) {
        // The casts assume the original request is a RecommendationRequest and the fallback is a
        // SearchRequest; any other types throw ClassCastException.
        final RecommendationRequest plRequest = (RecommendationRequest) params.originalRequest;
        final SearchRequest otherRequest = (SearchRequest) params.fallbackRequest;

        final FilterModel filterItem = filterState;
        Filter currentFilter = filterItem.ratingFilter;
        // Each filter is applied only when it is set with a non-empty search value. Each request
        // uses its own parameter name: rating becomes parental_rating or child_protection_rating,
        // and genre becomes genre or genre_list.
        if (currentFilter != null && !currentFilter.getSearchValue().isEmpty()) {
            plRequest.putValue("parental_rating", currentFilter.getSearchValue(), false);
            otherRequest.putValue("child_protection_rating", currentFilter.getSearchValue(), false);
        }

        currentFilter = filterItem.genreFilter;
        if (currentFilter != null && !currentFilter.getSearchValue().isEmpty()) {
            plRequest.putValue("genre", currentFilter.getSearchValue(), false);
            otherRequest.putValue("genre_list", currentFilter.getSearchValue(), false);
        }
    }

    public final void updateGenreLabel() {
        Filter currentFilter = filterState.genreFilter;

        // A filter with a search value shows its localized dictionary entry; otherwise the generic
        // label is shown.
        if (currentFilter != null && StringUtils.isNotEmpty(currentFilter.getSearchValue()))
            genreButton.setText(textProvider.getStringByKey(currentFilter.getDictionaryKey()));
        else
            genreButton.setText(textProvider.getResolvedString(R.string.mobile_filter_genres));
    }

    public final void updateRatingLabel() {
        Filter currentFilter = filterState.ratingFilter;

        if (currentFilter != null && StringUtils.isNotEmpty(currentFilter.getSearchValue()))
            ratingButton.setText(textProvider.getStringByKey(currentFilter.getDictionaryKey()));
        else
            ratingButton.setText(textProvider.getResolvedString(R.string.mobile_filter_rating));
    }

    public final void logFilterEvent() {
        final FilterModel filterItem = filterState;
        String filters = filterItem.buildQuery();

        // Nothing is logged when the built query is null or empty.
        if (StringUtils.isNotEmpty(filters)) {
            // Navigation info is reset first so that values from an earlier event do not carry
            // into this one.
            EventHub.getInstance().navigationInfo.resetNavigationInfo();
            EventHub.getInstance().navigationInfo.Filters = filters;
            EventHub.getInstance().navigationInfo.CatalogSection = "NA";

            ContentFilterSetEvent event = new ContentFilterSetEvent();
            EventHub.getInstance().publish(event);
        }
    }

    public final FilterModel parseFilterConfig(final String configString) {
        // The config value arrives as a JSON object; it is read as the map it holds.
        Object filterObject = new Gson().fromJson(String.valueOf(clientConfig.getRaw(configString)), Map.class);

        // A missing config value becomes the text "null", which Gson parses to null, so the
        // non-Map branch returns a model built from an empty FilterConfig.
        FilterConfig filterConfig = new FilterConfig();
        if (filterObject instanceof Map) {
            Map<String, String> config = (Map<String, String>) filterObject;
            for (Map.Entry<String, String> key : config.entrySet()) {
                // Only the genres and ratings keys are used; any other key is ignored.
                switch (key.getKey()) {
                    case "genres":
                        filterConfig.setGenres(key.getValue());
                        break;
                    case "ratings":
                        filterConfig.setRatings(key.getValue());
                        break;
                }
            }

            return new FilterModel(filterConfig);
        } else {
            return new FilterModel(filterConfig);
        }
    }

}
