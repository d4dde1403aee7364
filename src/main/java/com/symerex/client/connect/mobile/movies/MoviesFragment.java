/*
 * Configures the shared content screen for movies: a MOVIE data source, a poster adapter, a page
 * name and a filter model. getQueryParams requires the source's default request to be a
 * FallbackCompositeRequest whose fallback is a SearchRequest. It applies filter settings when
 * enabled, sets the search cache control according to visibility, and returns that same request
 * object.
 */
package com.symerex.client.connect.mobile.movies;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.datasources.FallbackCompositeRequest;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.connect.mobile.ContentAdapter;
import com.symerex.client.rest.MobiRestConnector;
import filter.FilterModel;
import movies.MoviePosterPresenter;

public class MoviesFragment extends BaseContentFragment {

    /**
     * Static, so it is parsed at most once and shared by all instances; createFilterState returns
     * the same object on every later call.
     */
    public static FilterModel filterConfig;

    @Override
    public final ContentDataSource<?> createDataSource() {
        ContentDataSource<?> dataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.MOVIE);
        int maxRecords = 100;
        int columnCount = getResources().getInteger(R.integer.poster_grid_column_count);
        // Rounds the page size down to whole grid rows. With 3 columns, 100 % 3 = 1 gives 99; with
        // 4 columns it stays 100. The column count must be positive, since % by zero throws
        // ArithmeticException.
        maxRecords = maxRecords - (maxRecords % columnCount);
        dataSource.setPageSize(maxRecords);
        return dataSource;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.movies_fragment;
    }

    @Override
    public final String getPageName() {
        return "Movies";
    }

    @Override
    public final ContentAdapter createAdapter() {
        return new MoviePosterPresenter(getActivity(), items);
    }

    @Override
    public final Object getQueryParams() {
        Object retVal;
        Object defaultRequest = dataSource.getDefaultRequest();
        // Filter parameters are applied to this request only when filtering is enabled; the same
        // object is returned afterwards.
        if (defaultRequest instanceof FallbackCompositeRequest) {
            if (filterEnabled) {
                applyFilterParams((FallbackCompositeRequest) defaultRequest);
            }

            Object fallbackReq = ((FallbackCompositeRequest) defaultRequest).fallbackRequest;
            if (fallbackReq instanceof SearchRequest) {
                // A visible screen bypasses the cache with "no-cache"; otherwise the connector's
                // default cache time is used. The value is written only when it is non-null.
                String cacheControl = visible ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT;
                if (cacheControl != null) {
                    ((SearchRequest) (fallbackReq)).cacheControl = cacheControl;
                }
                retVal = defaultRequest;
            } else {
                // Any other request shape, here or in the outer branch, throws
                // IllegalStateException instead of returning a request.
                throw new IllegalStateException("Expecting Composite request where we first attempt" +
                        "popularity & then fallback to search");
            }
        } else {
            throw new IllegalStateException("Expecting Composite request where we first attempt" +
                    "popularity & then fallback to search");
        }
        return retVal;
    }
    
    @Override
    public final FilterModel createFilterState() {
        if (filterConfig == null) {
            filterConfig = parseFilterConfig("filter_config_movies");
        }
        return filterConfig;
    }
}
