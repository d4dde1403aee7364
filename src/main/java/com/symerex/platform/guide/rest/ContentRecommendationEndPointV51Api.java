/*
 * Declares Retrofit GET calls for recommendations related to one content item for one profile. The
 * profile and content ids go into the path, and authorization and session values go as headers.
 * Optional filters go as query parameters, and the body comes back untyped as an Observable of
 * Object. The two overloads differ only in the x-app-options header.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Provides API to access v5.1 of the content recommendations
 */
public interface ContentRecommendationEndPointV51Api {

  /**
   * Arguments bind by position. Many adjacent parameters are Strings, such as genre and
   * exclude_genre, so swapping them still compiles but sends the wrong filter. Retrofit omits any
   * null query value, so callers pass null for filters they do not use.
   */
  @GET("guide/v5.1/recommendations/{carrierproductversion}/profile/{profile_id}/content/{content_id}/recommendation.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getContentRecommendation(
      @Header("x-app-options") String x_app_options,
      @Path("profile_id") String profile_id,
      @Header("Authorization") String authorization,
      @Header("x-symerex-sid") String symerex_sid,
      @Path("content_id") String content_id,
      @Query("recommendation_type") String recommendation_type,
      @Query("length") String length,
      @Query("genre") String genre,
      @Query("exclude_genre") String exclude_genre,
      @Query("offer_id") String offer_id,
      @Query("region") String region,
      @Query("parental_rating") String parental_rating,
      @Query("exclude_parental_rating") String exclude_parental_rating,
      @Query("device") String device,
      @Query("network") String network,
      @Query("availability") String availability,
      @Query("is_out_of_home_enabled") Boolean is_out_of_home_enabled,
      @Query("provider_categories") String provider_categories);
  
  /**
   * is_out_of_home_enabled is sent through its toString, as "true" or "false", and is left out
   * when it is null.
   */
  @GET("guide/v5.1/recommendations/{carrierproductversion}/profile/{profile_id}/content/{content_id}/recommendation.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getContentRecommendation(
      @Path("profile_id") String profile_id,
      @Header("Authorization") String authorization,
      @Header("x-symerex-sid") String symerex_sid,
      @Path("content_id") String content_id,
      @Query("recommendation_type") String recommendation_type,
      @Query("length") String length,
      @Query("genre") String genre,
      @Query("exclude_genre") String exclude_genre,
      @Query("offer_id") String offer_id,
      @Query("region") String region,
      @Query("parental_rating") String parental_rating,
      @Query("exclude_parental_rating") String exclude_parental_rating,
      @Query("device") String device,
      @Query("network") String network,
      @Query("availability") String availability,
      @Query("is_out_of_home_enabled") Boolean is_out_of_home_enabled,
      @Query("provider_categories") String provider_categories);
}
