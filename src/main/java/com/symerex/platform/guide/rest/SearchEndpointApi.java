/*
 * Describes three guide/v5 search GET calls keyed by a q query value: a content search, a
 * suggestion lookup and a detailed content search. The two content searches take the same ten
 * parameters and differ only by URL, search.json versus search/details.json. Suggestions take just
 * q, length and content_types. Each call has a plain form and a form led by an x-app-options
 * header, and none of them sends Authorization.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API contract for SearchEndpoint REST service
 */

public interface SearchEndpointApi {
    //  Search:  Search Content
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search.json")
    Observable<Object> searchContent(@Path("guide_provider") String guideProvider,
                                              @Query("q") String query,
                                              @Query("offset") String offset,
                                              @Query("length") String length,
                                              @Query("timeslice") String timeslice,
                                              @Query("start_time") String startTime,
                                              @Query("ref_types") String refTypes,
                                              @Query("facets") String facets,
                                              @Query("sort_by") String sortBy,
                                              @Query("sort_direction") String sortDirection);
    /**
     * Header-carrying variant of the content search. Retrofit percent-encodes q, so a search for
     * rock & roll reaches the server as one q value instead of splitting at the ampersand. Paging
     * uses offset and length as Strings, for example offset "20" with length "10" for the third
     * block of ten results.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search.json")
    Observable<Object> searchContent(@Header("x-app-options") String xAppOptions,
                                                @Path("guide_provider") String guideProvider,
                                                @Query("q") String query,
                                                @Query("offset") String offset,
                                                @Query("length") String length,
                                                @Query("timeslice") String timeslice,
                                                @Query("start_time") String startTime,
                                                @Query("ref_types") String refTypes,
                                                @Query("facets") String facets,
                                                @Query("sort_by") String sortBy,
                                                @Query("sort_direction") String sortDirection);

    //  Search: getSearchSuggestion
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/suggest.json")
    Observable<Object> getSearchSuggestion(@Path("guide_provider") String guideProvider,
                                                    @Query("q") String query,
                                                    @Query("length") String length,
                                                    @Query("content_types") String contentTypes);

    /**
     * Header-carrying variant of suggestions. It takes only q, length and content_types, with no
     * offset, timeslice or sort values, so it has no paging parameter the way the two content
     * searches do.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/suggest.json")
    Observable<Object> getSearchSuggestion(@Header("x-app-options") String xAppOptions,
                                                      @Path("guide_provider") String guideProvider,
                                                      @Query("q") String query,
                                                      @Query("length") String length,
                                                      @Query("content_types") String contentTypes);

    //  Search: searchContentDetails
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/details.json")
    Observable<Object> searchContentDetails(@Path("guide_provider") String guideProvider,
                                                     @Query("q") String query,
                                                     @Query("offset") String offset,
                                                     @Query("length") String length,
                                                     @Query("timeslice") String timeslice,
                                                     @Query("start_time") String startTime,
                                                     @Query("ref_types") String refTypes,
                                                     @Query("facets") String facets,
                                                     @Query("sort_by") String sortBy,
                                                     @Query("sort_direction") String sortDirection);

    /**
     * Header-carrying variant of the details search, identical parameter for parameter to
     * searchContent, so the two can be swapped by changing the method name alone. start_time is
     * spelled with an underscore here, while the program listing uses start-time.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/details.json")
    Observable<Object> searchContentDetails(@Header("x-app-options") String xAppOptions,
                                                       @Path("guide_provider") String guideProvider,
                                                       @Query("q") String query,
                                                       @Query("offset") String offset,
                                                       @Query("length") String length,
                                                       @Query("timeslice") String timeslice,
                                                       @Query("start_time") String startTime,
                                                       @Query("ref_types") String refTypes,
                                                       @Query("facets") String facets,
                                                       @Query("sort_by") String sortBy,
                                                       @Query("sort_direction") String sortDirection);
}
