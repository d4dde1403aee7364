/*
 * Supplies the series listing screen: its layout, a series data source whose page size fits the
 * poster grid, the request used for each load, a cell adapter and a filter model. getQueryParams
 * needs the data source's default request to be a composite with a search fallback. It applies any
 * active filter to that request and sets the fallback's cache control before returning it.
 */
package com.symerex.client.connect.mobile.shows;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.datasources.FallbackCompositeRequest;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.connect.mobile.ContentAdapter;
import com.symerex.client.rest.MobiRestConnector;
import app.shows.ShowCellPresenter;
import filter.FilterModel;

public class ShowsFragment extends BaseContentFragment {

    public static FilterModel filterConfig;

    @Override
    public final int getLayoutResId() {
        return R.layout.shows_fragment;
    }

    @Override
    public final String getPageName() {
        return "Shows";
    }

    @Override
    public final ContentAdapter createAdapter() {
        return new ShowCellPresenter(getActivity(), items);
    }

    @Override
    public final Object getQueryParams() {
        Object defaultRequest = dataSource.getDefaultRequest();
        // The request is used only when it is a FallbackCompositeRequest whose fallbackRequest is
        // a SearchRequest; any other shape falls through to the exception.
        if (defaultRequest instanceof FallbackCompositeRequest) {
            if (filterEnabled) {
                applyFilterParams((FallbackCompositeRequest) defaultRequest);
            }
            Object fallback = ((FallbackCompositeRequest) defaultRequest).fallbackRequest;
            if (fallback instanceof SearchRequest) {
                SearchRequest search = (SearchRequest) fallback;
                // While visible is set the load bypasses the cache with "no-cache"; otherwise the
                // connector default is used, and the null guard keeps the existing value if that
                // default is null.
                String cacheString = visible ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT;
                if (cacheString != null) {
                    search.cacheControl = cacheString;
                }
                return defaultRequest;
            }
        }
        throw new IllegalStateException("Expecting Composite request where we first attempt"
                + "popularity & then fallback to search");
    }

    @Override
    public final ContentDataSource<?> createDataSource() {
        ContentDataSource<?> dataSource = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SERIES);
        // For example, 3 columns gives 100 - 1 = 99 items per page, so each page fills whole rows;
        // the column count must be non-zero or the modulo throws.
        int columnCount = getResources().getInteger(R.integer.poster_grid_column_count);
        // ensure the page size is a multiple of the column count
        int pageSize = 100 - (100 % columnCount);
        dataSource.setPageSize(pageSize);
        return dataSource;
    }

    @Override
    public final FilterModel createFilterState() {
        // filterConfig is static, so the config is parsed once and every instance shares the same
        // model.
        if (filterConfig == null) {
            filterConfig = parseFilterConfig("filter_config_shows");
        }
        return filterConfig;
    }

}
