package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit interface for the v5.2 shared content search. The parameter order differs from
 * SearchEndpointV51Api: ref_types comes first, timezone comes before include_suspended, and
 * include_ovd is added at the end. Since every argument is a String, a call ported from the v5.1
 * interface compiles even when positions are shifted, and values then go to the wrong query keys.
 * The query names on the annotations decide the request, not the parameter order. include_ovd is a
 * String here, while SearchSeriesDetailsApi and SharedRefEndpointApi type it as Boolean.
 */
public interface SearchSharedContentApi {
  /**
   * 
   * Search shared content for the given query
   * 
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param timezone <p>Timezone</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @param includeOvd <p>Include ON DEMAND contents</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.2/search/{carrierproductversion}/search/shared.json")
  Observable<Object> searchSharedContent(
    @Query("ref_types") String refTypes, @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("timezone") String timezone, @Query("include_suspended") String includeSuspended, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection, @Query("include_ovd") String includeOvd
  );

  /**
   * 
   * Search shared content for the given query
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param timezone <p>Timezone</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @param includeOvd <p>Include ON DEMAND contents</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.2/search/{carrierproductversion}/search/shared.json")
  Observable<Object> searchSharedContent(
    @Header("x-app-options") String xAppOptions, @Query("ref_types") String refTypes, @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("timezone") String timezone, @Query("include_suspended") String includeSuspended, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection, @Query("include_ovd") String includeOvd
  );

  /**
   * 
   * Search shared content details for the given query
   * 
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param timezone <p>Timezone</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @param includeOvd <p>Include ON DEMAND contents</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.2/search/{carrierproductversion}/search/shared/details.json")
  Observable<Object> searchSharedContentDetails(
    @Query("ref_types") String refTypes, @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("timezone") String timezone, @Query("include_suspended") String includeSuspended, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection, @Query("include_ovd") String includeOvd
  );

  /**
   * 
   * Search shared content details for the given query
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param timezone <p>Timezone</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @param includeOvd <p>Include ON DEMAND contents</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.2/search/{carrierproductversion}/search/shared/details.json")
  Observable<Object> searchSharedContentDetails(
    @Header("x-app-options") String xAppOptions, @Query("ref_types") String refTypes, @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("timezone") String timezone, @Query("include_suspended") String includeSuspended, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection, @Query("include_ovd") String includeOvd
  );
  
}
