/*
 * Base for data sources that run an on-demand search. fetchPage fills in paging, regions and
 * analytics defaults on the given SearchRequest, sends it through the on-demand manager's limited
 * search, and maps each response with a CallbackDispatcher2 bound to this source.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.util.StringUtils;

import app.callback.CallbackDispatcher2;
import analytics.AnalyticsTracker;
import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.core.Observable;

public abstract class BaseSearchDataSource extends ContentDataSource<SearchRequest> {
    
    public BaseSearchDataSource(Type type) {
        super(type, SearchRequest.class);
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public Observable<ContentData> fetchPage(SearchRequest requestData) {
        // The request is changed in place, not copied, so the caller's object keeps the paging,
        // regions and genre exclusion added here.
        SearchRequest request = requestData;
        // A page size of -1 leaves the request's paging untouched.
        if(this.pageSize != -1) {
            request.setPaging(this.pageIndex, this.pageSize);
        }

        // Regions already set by the caller win over the EPG DMA manager's regions.
        if(!request.params.containsKey("regions")) {
            request.setRegions(((ConnectComponentImpl)AppManager
                    .appDependencies).getEpgDmaManager().getRegions());
        }

        AnalyticsTracker.applyDefaults(request);
        
        String excludedGenres = AnalyticsTracker.getExcludedGenres();

        // The exclude_genre value is added only when the tracker returns a non-blank string.
        if(StringUtils.isNotBlank(excludedGenres)) {
            request.putValue("exclude_genre", excludedGenres, false);
        }

        return AppManager.mainController.getOnDemandManager().searchDetailsWithLimit(request).flatMap((io.reactivex.rxjava3.functions.Function) new CallbackDispatcher2(this,
                2));
    }
}
