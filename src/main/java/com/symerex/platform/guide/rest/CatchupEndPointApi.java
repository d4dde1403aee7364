/*
 * Declares Retrofit GET calls that fetch catchup recording details for one guide provider,
 * filtered by the program_ids query value. Each returns the parsed body untyped as an Observable
 * of Object. The two overloads differ only in whether the x-app-options header is sent.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Provides APIs to access catchup program info
 */
public interface CatchupEndPointApi {

  /**
   * programIds goes as a single query string, and Retrofit drops the parameter entirely when it is
   * null.
   */
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/catchup/recording_details.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getCatchupDetails(
      @Header("x-app-options") String x_app_options,
      @Path("guide-provider") String provider,
      @Query("program_ids") String programIds);
  
  @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/catchup/recording_details.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getCatchupDetails(
      @Path("guide-provider") String provider,
      @Query("program_ids") String programIds);
}
