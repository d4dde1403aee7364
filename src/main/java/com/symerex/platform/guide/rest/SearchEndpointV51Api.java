package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface SearchEndpointV51Api {
  /**
   * 
   * Search suggestions for the given query
   * 
   * @param q <p>Query String</p>
   * @param length <p>Number of elements</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search/suggest.json")
  Observable<Object> getSearchSuggestion(
    @Query("q") String q, @Query("length") String length, @Query("ref_types") String refTypes
  );

  /**
   * 
   * Search suggestions for the given query
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param q <p>Query String</p>
   * @param length <p>Number of elements</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search/suggest.json")
  Observable<Object> getSearchSuggestion(
    @Header("x-app-options") String xAppOptions, @Query("q") String q, @Query("length") String length, @Query("ref_types") String refTypes
  );

  /**
   * 
   * Search content for the given query
   * 
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param timezone <p>Timezone</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search.json")
  Observable<Object> searchContent(
    @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("ref_types") String refTypes, @Query("include_suspended") String includeSuspended, @Query("timezone") String timezone, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection
  );

  /**
   * 
   * Search content for the given query
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param timezone <p>Timezone</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search.json")
  Observable<Object> searchContent(
    @Header("x-app-options") String xAppOptions, @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("ref_types") String refTypes, @Query("include_suspended") String includeSuspended, @Query("timezone") String timezone, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection
  );

  /**
   * 
   * Search content details for the given query
   * 
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param timezone <p>Timezone</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search/details.json")
  Observable<Object> searchContentDetails(
    @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("ref_types") String refTypes, @Query("include_suspended") String includeSuspended, @Query("timezone") String timezone, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection
  );

  /**
   * 
   * Search content details for the given query
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param timezone <p>Timezone</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search/details.json")
  Observable<Object> searchContentDetails(
    @Header("x-app-options") String xAppOptions, @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("ref_types") String refTypes, @Query("include_suspended") String includeSuspended, @Query("timezone") String timezone, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection
  );

  /**
   * 
   * Search shared content for the given query
   * 
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param timezone <p>Timezone</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search/shared.json")
  Observable<Object> searchContentShared(
    @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("ref_types") String refTypes, @Query("include_suspended") String includeSuspended, @Query("timezone") String timezone, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection
  );

  /**
   * 
   * Search shared content for the given query
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param timezone <p>Timezone</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search/shared.json")
  Observable<Object> searchContentShared(
    @Header("x-app-options") String xAppOptions, @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("ref_types") String refTypes, @Query("include_suspended") String includeSuspended, @Query("timezone") String timezone, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection
  );

  /**
   * 
   * Search shared content details for the given query
   * 
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param timezone <p>Timezone</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search/shared/details.json")
  Observable<Object> searchContentSharedDetails(
    @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("ref_types") String refTypes, @Query("include_suspended") String includeSuspended, @Query("timezone") String timezone, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection
  );

  /**
   * 
   * Search shared content details for the given query
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param q <p>Query String</p>
   * @param offset <p>Starting element offset</p>
   * @param length <p>Number of elements</p>
   * @param timeslice <p>Duration of time slice</p>
   * @param startTime <p>Start time</p>
   * @param refTypes <p>Reference types delimited by commas</p>
   * @param includeSuspended <p>Whether suspended content is included</p>
   * @param timezone <p>Timezone</p>
   * @param facets <p>Facets delimited by commas</p>
   * @param sortBy <p>Field to sort by</p>
   * @param sortDirection <p>Sort direction</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/search/{carrierproductversion}/search/shared/details.json")
  Observable<Object> searchContentSharedDetails(
    @Header("x-app-options") String xAppOptions, @Query("q") String q, @Query("offset") String offset, @Query("length") String length, @Query("timeslice") String timeslice, @Query("start_time") String startTime, @Query("ref_types") String refTypes, @Query("include_suspended") String includeSuspended, @Query("timezone") String timezone, @Query("facets") String facets, @Query("sort_by") String sortBy, @Query("sort_direction") String sortDirection
  );
  
}
