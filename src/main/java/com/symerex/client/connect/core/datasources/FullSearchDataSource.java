/*
 * Builds the search stream for one full-search query. fetchPage first writes the current page
 * index into the query and, when the query asks for filters, adds timezone, excluded-genre and
 * region parameters. It then fetches results in one of two ways: the on-demand manager's shared
 * search, or a direct guide API call mapped with SearchCallbacks. Both results pass through the
 * same flatMap with CallbackDispatcher2. The source reports itself as not pageable.
 */
package com.symerex.client.connect.core.datasources;

import app.callback.CallbackDispatcher2;
import app.callback.SearchCallbacks;
import app.connect.component.ConnectComponentImpl;
import analytics.AnalyticsTracker;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.recording.QueryParamStore;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

public final class FullSearchDataSource extends ContentDataSource {
    public FullSearchDataSource() {
        super(ContentDataSource.Type.FULL_SEARCH_QUERY, FullSearchQuery.class);
    }

    @Override // com.symerex.client.connect.core.datasources.ContentDataSource
    public io.reactivex.rxjava3.core.Observable fetchPage(Object o) {
        FullSearchQuery param = (FullSearchQuery) o;
        // The offset is written from pageIndex before either fetch path runs, so the request
        // parameters always carry the current page.
        QueryParamStore.putIntParam(param, "offset", this.pageIndex);
        if (param.applyFilters) {
            if (ClientUtils.supportsTimezoneFilter()) {
                param.putValue("timezone", TimeUtils.getTimeZoneId(), false);
            }
            String ratingTexts = AnalyticsTracker.getExcludedGenres();
            // Regions are added only together with a non-empty excluded-genre list. With
            // applyFilters on but no excluded genres, neither key is set.
            if (StringUtils.isNotEmpty(ratingTexts)) {
                param.putValue("exclude_genre", ratingTexts, false);
                param.putValue("regions", ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().getDynamicSortedUserRegion(), false);
            }
        }
        io.reactivex.rxjava3.core.Observable stream;
        if (param.useCache) {
            stream = AppManager.mainController.getOnDemandManager().searchDetailsShared(param.params, this.pageIndex);
        } else {
            OnDemandRepository repository = AppManager.mainController.getOnDemandManager();
            // The guide API's result is converted to an RxJava 3 Observable, and SearchCallbacks
            // then maps each emission with the page index.
            io.reactivex.rxjava3.core.Observable source = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(repository.guideApi.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, param.params));
            stream = new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(source, new SearchCallbacks(this.pageIndex));
        }
        return stream.flatMap(new CallbackDispatcher2(this, 0));
    }

    @Override
    public boolean isPageable() {
        return false;
    }
}
