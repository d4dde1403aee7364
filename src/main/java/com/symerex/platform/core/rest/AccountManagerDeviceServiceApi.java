/*
 * Declares Retrofit calls for the core v5 device endpoints of one account profile: register or
 * update a device, check its status, deregister it, list devices and read device allowance
 * statistics. Each call comes as a pair of overloads that hit the same URL, and the second adds an
 * x-app-options header. Calls return RxJava Observables, so no request is sent until something
 * subscribes. Most calls also send Authorization and x-symerex-sid headers.
 */
package com.symerex.platform.core.rest;

import com.symerex.client.rest.data.device.Device;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountManagerDeviceServiceApi {
  /**
   * Sends the Device as the JSON body and the native device id as a query parameter, so one POST
   * can either create or update. Retrofit drops a header or query parameter whose value is null
   * instead of sending an empty one.
   */
  @Headers("Content-Type:application/json")
  @POST("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  Observable<Device> addUpdateDevice(@Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("native_device_id") String nativeDeviceId, @Body Device device);

  /**
   * Same request with an extra x-app-options header; passing null for appOptions drops the header
   * and makes this equal to the first overload.
   */
  @Headers("Content-Type:application/json")
  @POST("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  Observable<Device> addUpdateDevice(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("native_device_id") String nativeDeviceId, @Body Device device);

  /**
   * Here the native device id is a path segment, not a query parameter, so Retrofit rejects a null
   * id; no session header is sent. The Object result gives the caller no typed model to read.
   */
  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices/{native_device_id}/status.json")
  @Headers("Content-Type:application/json")
  Observable<Object> checkDeviceStatus(@Path("profile_id") String profileId, @Path("native_device_id") String nativeDeviceId, @Header("Authorization") String authorization);

  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices/{native_device_id}/status.json")
  @Headers("Content-Type:application/json")
  Observable<Object> checkDeviceStatus(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Path("native_device_id") String nativeDeviceId, @Header("Authorization") String authorization);

  /**
   * Uses the same URL as the register and list calls with DELETE; the Void result means only
   * completion or error matters to the subscriber.
   */
  @DELETE("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers("Content-Type:application/json")
  Observable<Void> deregisterDevice(@Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("native_device_id") String nativeDeviceId);

  @DELETE("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers("Content-Type:application/json")
  Observable<Void> deregisterDevice(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("native_device_id") String nativeDeviceId);

  /**
   * The same URL as addUpdateDevice, read with GET; the native device id again goes in the query
   * rather than the path.
   */
  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getAllDevices(@Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("native_device_id") String nativeDeviceId);

  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getAllDevices(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("native_device_id") String nativeDeviceId);

  /**
   * Reads stat.json under the devices path and, unlike the other device calls, takes no device id.
   */
  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices/stat.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getDevicesAllowed(@Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId);

  @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/devices/stat.json")
  @Headers("Content-Type:application/json")
  Observable<Object> getDevicesAllowed(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId);
}
