package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.util.StringUtils;

import app.callback.CallbackDispatcher2;
import analytics.AnalyticsTracker;
import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.core.Observable;

/**
 * Shared fetch for search based sources; it fills in paging, regions, defaults and any excluded
 * genre before running the search.
 */
public abstract class BaseSearchDataSource extends ContentDataSource<SearchRequest> {
    
    public BaseSearchDataSource(Type arg1) {
        super(arg1, SearchRequest.class);
    }

    @Override
    public final boolean isPageable() {
        return false;
    }

    @Override
    public Observable<ContentData> fetchPage(SearchRequest arg4) {
        SearchRequest v4 = arg4;
        // A page size of -1 means no paging, so the request keeps its own offset and limit.
        if(this.pageSize != -1) {
            v4.setPaging(this.pageIndex, this.pageSize);
        }

        // Regions are added only when the caller has not set them.
        if(!v4.params.containsKey("regions")) {
            v4.setRegions(((ConnectComponentImpl)AppManager
                    .appDependencies).getEpgDmaManager().getRegions());
        }

        AnalyticsTracker.applyDefaults(v4);
        
        String v0 = AnalyticsTracker.getExcludedGenres();

        // A blank excluded genre leaves the exclude_genre parameter out of the request.
        if(StringUtils.isNotBlank(v0)) {
            v4.putValue("exclude_genre", v0, false);
        }

        return AppManager.mainController.getOnDemandManager().searchDetailsWithLimit(v4).flatMap((io.reactivex.rxjava3.functions.Function) new CallbackDispatcher2(this,
                2));
    }
}
