/*
 * Search source with a default page size of 25. fetchPage applies analytics defaults only when the
 * request asks for them, sets paging from the current page index and size, and maps the on-demand
 * search response with a TileResponseMapper.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;

import analytics.AnalyticsTracker;
import io.reactivex.rxjava3.core.Observable;
import app.aggregator.TileResponseMapper;

public final class SearchResultDataSource extends ContentDataSource {
    
    public SearchResultDataSource() {
        super(Type.SEARCH_RESULT, SearchRequest.class);
        this.pageSize = 25;
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public final Observable fetchPage(Object requestData) {
        SearchRequest request = (SearchRequest) requestData;
        if(request.needsDefaults) {
            AnalyticsTracker.applyDefaults(request);
        }

        // Paging is written on every call, unlike BaseSearchDataSource, which skips it when the
        // page size is -1.
        request.setPaging(this.pageIndex, this.pageSize);

        return AppManager.mainController.getOnDemandManager().searchDetailsWithLimit(request).flatMap((io.reactivex.rxjava3.functions.Function) new TileResponseMapper(this, 4));
    }
}
