/*
 * Episode search source built on the base search pipeline. Its default request covers VOD and
 * program references and is sorted by episode number, original air date and start of availability,
 * all descending, then by name ascending. The request also carries the default cache time and the
 * EPG DMA regions. fetchPage keeps only the items a SearchCallbacks filter accepts.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;

import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.core.Observable;

public final class EpisodeDataSource extends BaseSearchDataSource {
    
    public EpisodeDataSource() {
        super(Type.EPISODE);
    }

    @Override
    public final SearchRequest getDefaultRequest() {
        SearchRequest defaultRequest = new SearchRequest();
        
        defaultRequest.addRefType(SearchRequest.RefType.VOD);
        defaultRequest.addRefType(SearchRequest.RefType.PROGRAM);
    
        // The field and direction strings pair up by position: of the four fields, only the
        // fourth, name, is ascending.
        defaultRequest.setSort("episode_number,original_air_date,start_of_availability,name", "desc,desc,desc,asc");

        String defaultCacheTime = MobiRestConnector.CACHE_TIME_DEFAULT;

        // A null default cache time leaves the request's cacheTime as the SearchRequest
        // constructor set it.
        if(defaultCacheTime != null) {
            defaultRequest.cacheTime = defaultCacheTime;
        }

        defaultRequest.setRegions(((ConnectComponentImpl)AppManager.appDependencies)
                .getEpgDmaManager().getRegions());
        return defaultRequest;
    }

    @Override
    public final Observable<ContentData> fetchPage(SearchRequest requestData) {
        Observable<ContentData> stream = super.fetchPage(requestData);
        // The filter is applied after the base class's response mapping, so it sees mapped
        // ContentData, not raw search results.
        app.callback.SearchCallbacks filter = new app.callback.SearchCallbacks(0);
        return 
                new io.reactivex.rxjava3.internal.operators.observable.ObservableFilter<>(stream, filter);
    }
}
