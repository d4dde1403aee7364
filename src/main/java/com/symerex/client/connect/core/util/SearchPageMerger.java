/*
 * Builds up a search result across pages: each new page gets the previous response's hits inserted
 * at its front, and the merged response is then either emitted as it is or used to request the
 * following page. For that request, the offset is set to the number of hits gathered so far. The
 * params map is shared and updated in place with each new offset.
 */
package com.symerex.client.connect.core.util;

import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.SearchDetailsResponse;

import java.util.Map;

import rx.Observable;
import rx.internal.util.ScalarSynchronousObservable;

import rx.functions.Func1;

/*
 * Prepends the hits loaded so far to the new page; loads the next page from the
 * current offset until all hits have been loaded.
 */
public final class SearchPageMerger implements Func1<SearchDetailsResponse, Observable<SearchDetailsResponse>>
{
    public final SearchDetailsResponse     previousResponse;
    public final Map                       params;
    public final GuideAPI                  guideApi;
    public final rx.Scheduler                    subscriber;
    /**
     * Holds the includeCatalogInfo argument, passed on unchanged to the next page request.
     */
    public final boolean                   flag;
    public final String                    query;

    public SearchPageMerger(final GuideAPI guideApi, final SearchDetailsResponse previousResponse,
        final String query, final Map params, final rx.Scheduler subscriber,
        final boolean includeCatalogInfo)
    {
        this.previousResponse = previousResponse;
        this.params = params;
        this.guideApi = guideApi;
        this.subscriber = subscriber;
        this.flag = includeCatalogInfo;
        this.query = query;
    }

    @Override
    public Observable<SearchDetailsResponse> call(SearchDetailsResponse t)
    {
        SearchDetailsResponse response = (SearchDetailsResponse) t;
        if (previousResponse != null)
        {
            // Mutates the incoming response, so its hit list holds the previous hits, in order,
            // ahead of the new ones.
            response.hits.addAll(0, previousResponse.hits);
        }
        Observable observable;
        // Stops when the collected count reaches total, or when a page adds no new hits.
        if (response.hits.size() >= response.total
            || response.hits.size() == (previousResponse != null ? previousResponse.hits.size() : 0))
        {
            observable = ScalarSynchronousObservable.create(response);
        }
        else
        {
            // Example: a total of 55, with 20 previous hits and a page of 20, gives 40; that is
            // below 55 and differs from 20, so the next request uses offset 40. A following page
            // of 15 brings the count to 55, and that response is emitted.
            String offset = Integer.toString(response.hits.size());
            params.put("offset", offset);
            observable = ClientUtils.searchDetailsObservable(guideApi, response, query, params, subscriber, flag);
        }
        return observable;
    }
}
