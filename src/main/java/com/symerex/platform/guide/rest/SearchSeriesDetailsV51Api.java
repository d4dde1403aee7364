package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit interface for the v5.1 series lookup. Its path, unlike the other interfaces here,
 * carries no {carrierproductversion} segment, and series.json takes only the comma-delimited
 * series ids.
 */
public interface SearchSeriesDetailsV51Api {
  /**
   * 
   * Series Details
   * 
   * @param seriesIds <p>Series Ids delimited by commas</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/lineup/series.json")
  Observable<Object> getSeriesDetails(
    @Query("series_ids") String seriesIds
  );

  /**
   * 
   * Series Details
   * 
   * @param xAppOptions <p>Value of the x-app-options header</p>
   * @param seriesIds <p>Series Ids delimited by commas</p>
   * @return Observable&lt;Object&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guide/v5.1/lineup/series.json")
  Observable<Object> getSeriesDetails(
    @Header("x-app-options") String xAppOptions, @Query("series_ids") String seriesIds
  );
  
}
