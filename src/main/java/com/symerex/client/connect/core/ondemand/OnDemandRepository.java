/*
 * Builds RxJava 3 streams over GuideAPI requests for search, suggestions, series details and
 * on-demand inventory. Each GuideAPI call returns a stream that RxJavaInterop.toV3Observable
 * converts before any mapping. handleSearchResponse splits search hits by type and calls
 * fetchSeriesDetails once per group. Series ids go through toObservable, and other ids go through
 * fetchOnDemand. The two detail streams are then merged into one result. The request-based methods
 * check getValidParameters first and return an error stream instead of calling the API when it is
 * empty.
 */
package com.symerex.client.connect.core.ondemand;

import androidx.appcompat.widget.j_2;

import app.callback.SearchCallbacks;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.datasources.ActionHandler;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.datasources.DataSourceDispatcher;
import com.symerex.client.connect.core.datasources.MappingFunction;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHit;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.util.StringUtils;

import app.search2.SearchHistoryRepository;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableOnErrorReturn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import app.connect.search.SearchResultMapper;
import app.connect.search.SearchResults;
import query.QueryOperation;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Repository to support fetching of on-demand content inventory.
 */
public final class OnDemandRepository {
    /**
     * Every request made in this class goes through this API.
     */
    public final GuideAPI guideApi;
    public final GuideAPI secondaryGuideApi;
    public final AuthController authController;

    public OnDemandRepository(GuideAPI guideApi, GuideAPI secondaryGuideApi, AuthController authController) {
        this.guideApi = guideApi;
        this.secondaryGuideApi = secondaryGuideApi;
        this.authController = authController;
    }

    /**
     * Flat-maps each item of an already converted stream with ContentMapper(12); both
     * getSeriesDetails paths route their response through here.
     */
    public static Observable toObservable(Observable interopSource) {
        return interopSource.flatMap(new ContentMapper(12));
    }

    /**
     * An empty id list returns ObservableEmpty, which completes at once without items, so merging
     * it in handleSearchResponse adds nothing. Otherwise areSeriesIds picks getSeriesDetails with
     * the default cache time and the joined ids, while other ids go to fetchOnDemand through a
     * SearchHistoryRepository built from them.
     */
    public Observable fetchSeriesDetails(ArrayList ids, boolean areSeriesIds) {
        if (ids.isEmpty()) {
            return io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE;
        }
        Observable stream;
        if (areSeriesIds) {
            String cache = MobiRestConnector.CACHE_TIME_DEFAULT;
            List<String> inputList = ids;
            if (StringUtils.isEmptyList(inputList)) {
                stream = Observable.error(new Throwable("Series ids list is empty!"));
            } else {
                String strList = StringUtils.join(inputList);
                stream = toObservable(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.getSeriesDetails(cache, strList, (Boolean) null)));
            }
        } else {
            SearchHistoryRepository historyRepository = new SearchHistoryRepository(ids);
            stream = fetchOnDemand(historyRepository);
        }
        // The chosen stream subscribes on the io scheduler. Any error is replaced by the item
        // MappingFunction(9) returns, and the stream then completes, so one failing group does not
        // fail the merge in handleSearchResponse.
        ObservableSubscribeOn subscribed = new ObservableSubscribeOn<>(stream, Schedulers.io());
        return new ObservableOnErrorReturn<>(subscribed, new MappingFunction(9));
    }

    public Observable<SearchResults> handleSearchResponse(SearchRequest request, SearchResponse response) {

        Observable<SearchResults> results;
        // Every hit id goes into searchIds in response order, but only "series" and "vod" hits are
        // fetched; e.g. hits series A, vod B, other C give searchIds [A, B, C], seriesIds [A] and
        // vodIds [B].
        if (response != null && !StringUtils.isEmptyList(response.hits)) {
            ArrayList searchIds = new ArrayList();
            ArrayList vodIds = new ArrayList();
            ArrayList seriesIds = new ArrayList();

            for (SearchHit result : response.hits) {
                searchIds.add(result.ref_id);
                if ("series".equals(result.ref_type)) {
                    seriesIds.add(result.ref_id);
                } else if ("vod".equals(result.ref_type)) {
                    vodIds.add(result.ref_id);
                }
            }

            Observable seriesResult = fetchSeriesDetails(seriesIds, true);
            Observable vodResult = fetchSeriesDetails(vodIds, false);

            // merge emits items as each source delivers them, so vod and series details may
            // interleave. toList waits for both sources to complete and emits one list, which
            // DataSourceDispatcher maps together with all hit ids, the response and the request.
            Observable details = Observable.merge(vodResult, seriesResult).flatMap(new ActionHandler(5)).toList().toObservable();
            results = new ObservableMap<>(details, new DataSourceDispatcher(2, searchIds, response, request));
        } else {
            // A null response, or one without hits, yields a single empty SearchResults rather
            // than an error.
            results = Observable.just(new SearchResults());
        }
        return results;
    }

    /** Fetches the on-demand items of the query's inventory ids as one SearchResults, as fetchOnDemand does for its ids. */
    public Observable<SearchResults> fetchInventory(QueryOperation query) {
        // An empty id list fails the stream instead of issuing a request.
        if (StringUtils.isEmptyList(query.ids)) {
            return Observable.error(new Throwable("Inventory ids list is empty!"));
        }
        Observable onDemand = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.getOnDemand(StringUtils.join(query.ids))).flatMap((io.reactivex.rxjava3.functions.Function) new androidx.media3.exoplayer.c0_2(13));
        Observable<List> mapped = new ObservableMap<>(onDemand, new MappingFunction(8)).toList().toObservable();
        // Example: three mapped items give SearchResults(3, items, false).
        return mapped.map(contents -> new SearchResults(contents.size(), contents, false));
    }

    public Observable<SearchResults> fetchOnDemand(SearchHistoryRepository repository) {
        Observable stream;
        // The repository's first dependency holds the inventory ids; fetchSeriesDetails builds it
        // from the non-series hit ids.
        if (StringUtils.isEmptyList((List) repository.getFirstDependency())) {
            stream = Observable.error(new Throwable("Inventory ids list is empty!"));
        } else {
            Observable onDemand = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.getOnDemand(StringUtils.join((List) repository.getFirstDependency()))).flatMap((io.reactivex.rxjava3.functions.Function) new androidx.media3.exoplayer.c0_2(13));
            MappingFunction mapper = new MappingFunction(8);
            Observable mapped = new ObservableMap<>(
                    onDemand,
                    mapper).toList().toObservable();
            // Uses the same request and per-item mapping as fetchInventory, but the collected list
            // is mapped with ActionHandler(4) instead of being wrapped here.
            stream = new ObservableMap<>(mapped, new ActionHandler(4));
        }
        return stream;
    }

    public ObservableMap searchSuggestions(SearchRequest request) {
        // params must hold the query under "q" as a String, or the cast throws ClassCastException
        // before any request is made.
        return new ObservableMap<>(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.searchSuggestions(
                        (String) request.params.get("q"),
                        request.getSuggestionLimit(),
                        request.getSuggestionFilter())),
                new ContentMapper(11));
    }

    public Observable<SearchResults> fetchSeriesById(String seriesId) {
        if (StringUtils.isEmpty(seriesId)) {
            return Observable.error(new Throwable("Series ID is empty!"));
        }

        List<String> ids = Arrays.asList(new String[]{seriesId});
        String cache = MobiRestConnector.CACHE_TIME_DEFAULT;
        if (StringUtils.isEmptyList(ids)) {
            return Observable.error(new Throwable("Series ids list is empty!"));
        }
        return toObservable(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.getSeriesDetails(cache, StringUtils.join(ids), (Boolean) null)));
    }

    public Observable<SearchDetailsResponse> searchDetails(SearchRequest request) {
        Observable<SearchDetailsResponse> details;
        if (request.getValidParameters().isEmpty()) {
            details = Observable.error(new Exception("Request parameters are invalid"));
        } else {
            // prepare() runs before cacheTime and params are read, so the request is sent as
            // prepare() leaves it.
            request.prepare();
            // With shared grouping, the ClientUtils flag picks the V2 or the original
            // shared-grouping endpoint; without it, the plain details endpoint is used.
            if (request.sharedGrouping) {
                if (ClientUtils.useSharedGroupingV2()) {
                    details = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.searchDetailsWithSharedGroupingV2(request.cacheTime, request.params));
                } else {
                    details = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.searchDetailsWithSharedGrouping(request.cacheTime, request.params));
                }
            } else {
                details = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.searchDetails(request.cacheTime, request.params));
            }
        }
        return details;
    }

    public Observable<SearchResults> searchDetailsWithLimit(SearchRequest request) {
        Observable<SearchResults> results;
        if (request.getValidParameters().size() == 0) {
            results = Observable.error(new Exception("Request parameters are invalid"));
        } else {
            Observable<SearchDetailsResponse> searchDetails = searchDetails(request);
            Integer limit = request.getLimit();
            // A null limit skips both mappers and returns n_2.b instead of the details. Otherwise
            // resolveContent picks SearchResultMapper, which also gets this repository, or
            // SearchCallbacks. Both receive the page's offset (0 when the request sets none).
            if (limit != null) {
                int intValue = limit.intValue();
                int offset = request.getOffset() == null ? 0 : request.getOffset();
                if (request.resolveContent) {
                    results = searchDetails.flatMap(new SearchResultMapper(this, offset));
                } else {
                    results = new ObservableMap(
                            searchDetails,
                            new SearchCallbacks(offset));
                }
            } else {
                // ObservableEmpty completes without emitting, so the details stream built above is
                // never subscribed through this result.
                results = (Observable<SearchResults>) (Observable) io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE;
            }
        }
        return results;
    }

    public Observable<List<Navigator>> search(SearchRequest request) {
        Observable<List<Navigator>> navigators;
        if (request.getValidParameters().isEmpty()) {
            navigators = Observable.error(new Exception("Request parameters are invalid"));
        } else {
            // Each search response is mapped by CallbackHandler(7) into the navigator list.
            navigators = new ObservableMap<>(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.search(request.cacheTime, request.params)), new CallbackHandler(7));
        }
        return navigators;
    }

    public ObservableMap searchDetailsShared(HashMap map, int limit) {
        Observable details;
        // Sends the given map as query params with the default cache time. The shared-grouping
        // endpoint version is chosen by the same ClientUtils flag as in searchDetails, and no
        // parameter check is made here.
        String cache = MobiRestConnector.CACHE_TIME_DEFAULT;
        if (ClientUtils.useSharedGroupingV2()) {
            details = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.searchDetailsWithSharedGroupingV2(cache, map));
        } else {
            details = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.searchDetailsWithSharedGrouping(cache, map));
        }
        return new ObservableMap(
                details,
                new SearchCallbacks(limit));
    }
}
