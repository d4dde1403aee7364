package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;

import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.core.Observable;

/**
 * Search source for episodes of VOD and program content.
 */
public final class EpisodeDataSource extends BaseSearchDataSource {
    
    public EpisodeDataSource() {
        super(Type.EPISODE);
    }

    @Override
    public final SearchRequest getDefaultRequest() {
        SearchRequest v0 = new SearchRequest();
        
        v0.addRefType(SearchRequest.RefType.VOD);
        v0.addRefType(SearchRequest.RefType.PROGRAM);
    
        // Sort fields and directions are matched by position: episode number, air date and
        // availability start descending, then name ascending.
        v0.setSort("episode_number,original_air_date,start_of_availability,name", "desc,desc,desc,asc");

        String v1 = MobiRestConnector.CACHE_TIME_DEFAULT;

        // The cache time is set only when a default exists, so an existing value is not
        // overwritten with null.
        if(v1 != null) {
            v0.cacheTime = v1;
        }

        // The regions are taken when the request is built; the base fetch adds regions only if the
        // key is missing.
        v0.setRegions(((ConnectComponentImpl)AppManager.appDependencies)
                .getEpgDmaManager().getRegions());
        return v0;
    }

    @Override
    public final Observable<ContentData> fetchPage(SearchRequest arg4) {
        Observable<ContentData> v0 = super.fetchPage(arg4);
        app.callback.SearchCallbacks v1 = new app.callback.SearchCallbacks(0);
        return 
                new io.reactivex.rxjava3.internal.operators.observable.ObservableFilter<>(v0, v1);
    }
}
