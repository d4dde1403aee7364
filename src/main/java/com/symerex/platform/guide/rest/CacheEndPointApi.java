/*
 * Declares Retrofit calls that ask the server to evict cached data. Each returns an RxJava
 * Observable of Void, because only completion or error matters. Each endpoint has two overloads,
 * one with the x-app-options header and one without it.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Provides API for cache invalidation
 */
public interface CacheEndPointApi {

  /**
   * Evicts the config-manager cache with a GET request. Retrofit leaves out the header when
   * app_options is null.
   */
  @GET("admin/cache/evict/configManager.json")
  @Headers("Content-Type:application/json")
  Observable<Void> invalidateConfigManagerCache(
      @Header("x-app-options") String app_options);

  @GET("admin/cache/evict/configManager.json")
  @Headers("Content-Type:application/json")
  Observable<Void> invalidateConfigManagerCache();

  /**
   * cache_name is placed into the URL path, so "x" requests admin/cache/evict/x.json. A null path
   * value is rejected by Retrofit.
   */
  @POST("admin/cache/evict/{cache_name}.json")
  @Headers("Content-Type:application/json")
  Observable<Void> invalidateRecommendationsCache(
      @Path("cache_name") String cache_name);

  @POST("admin/cache/evict/{cache_name}.json")
  @Headers("Content-Type:application/json")
  Observable<Void> invalidateRecommendationsCache(
      @Header("x-app-options") String app_options, @Path("cache_name") String cache_name);
}
