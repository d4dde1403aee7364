/*
 * Declares Retrofit calls for the platform v5 account endpoints: deregister a device, list a
 * profile's devices, find profiles by email and search accounts by test and allow-list flags. None
 * of them sends Authorization or session headers. Each call has a twin overload that adds an
 * x-app-options header and targets the same URL.
 */
package com.symerex.platform.core.rest;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountManagerPlatformServiceApi {
  /**
   * Records the caller in the updated_by query parameter; Retrofit omits both query parameters
   * when they are null.
   */
  @DELETE("platform/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers("Content-Type:application/json")
  Observable<Void> deregisterDevice(@Path("profile_id") String profileId, @Query("native_device_id") String nativeDeviceId, @Query("updated_by") String updatedBy);

  @DELETE("platform/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers("Content-Type:application/json")
  Observable<Void> deregisterDevice(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Query("native_device_id") String nativeDeviceId, @Query("updated_by") String updatedBy);

  @GET("platform/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getAllDevices(@Path("profile_id") String profileId);

  @GET("platform/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getAllDevices(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId);

  /**
   * The Boolean is written with toString, so it is sent as "true" or "false", and a null value
   * leaves include_shared out of the request.
   */
  @GET("platform/v5/accounts/{carrierproductversion}/profiles.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getProfilesByEmail(@Query("email") String email, @Query("include_shared") Boolean includeShared);

  @GET("platform/v5/accounts/{carrierproductversion}/profiles.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getProfilesByEmail(@Header("x-app-options") String appOptions, @Query("email") String email, @Query("include_shared") Boolean includeShared);

  /**
   * testAccountType is typed Object, so Retrofit's string conversion, toString by default, decides
   * the text sent. The two allow-list flags go as plain strings.
   */
  @GET("platform/v5/accounts/{carrierproductversion}/search.json")
  @Headers("Content-Type:application/json")
  Observable<Object> lookupAccounts(@Query("test_account_type") Object testAccountType, @Query("is_loggly_whitelisted") String isLogglyWhitelisted, @Query("is_in_home_whitelisted") String isInHomeWhitelisted);

  @GET("platform/v5/accounts/{carrierproductversion}/search.json")
  @Headers("Content-Type:application/json")
  Observable<Object> lookupAccounts(@Header("x-app-options") String appOptions, @Query("test_account_type") Object testAccountType, @Query("is_loggly_whitelisted") String isLogglyWhitelisted, @Query("is_in_home_whitelisted") String isInHomeWhitelisted);
}
