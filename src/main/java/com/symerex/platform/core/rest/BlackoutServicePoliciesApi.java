package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.RangeBlackoutPolicy;
import com.symerex.platform.core.dto.TsBlackoutPolicy;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API interface for the policy endpoints of blackout service.
 */
public interface BlackoutServicePoliciesApi {

    /**
     * GET call to interact with a blackout service policy endpoint
     */
    @GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}.json")
    @Headers ({ "Content-Type:application/json" })
    Observable<List<TsBlackoutPolicy>> getBlackoutPolicies(@Path(value = "call_sign") String callSign,
        @Query(value = "timestamp") String timestamp, @Query(value = "zip") String zipCode,
        @Query(value = "device_type") String deviceType);

    /**
     * GET call to interact with a blackout service policy endpoint. Includes app options
     */
    @GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}.json")
    @Headers ({ "Content-Type:application/json" })
    Observable<List<TsBlackoutPolicy>> getBlackoutPolicies(@Header(value = "x-app-options") String appOptions,
        @Path(value = "call_sign") String callSign, @Query(value = "timestamp") String timestamp,
        @Query(value = "zip") String zipCode, @Query(value = "device_type") String deviceType);

    /**
     * GET call to interact with a blackout service policy endpoint.
     * The path variable is accepting the provider name.
     *
     * @param providerName  content provider
     * @param label         network
     * @param callSign      distributor area call sign
     * @param startTime     range start
     * @param endTime       range end
     * @param zipCode       zip code
     *
     * @return rx.Observable<List<Object>>
     */
    @GET("core/v5.2/blackout/policies/{contentProvider}/range.json")
    @Headers ({ "Content-Type:application/json" })
    Observable<List<Object>> getBlackoutPoliciesForContentProvider(
        @Path(value = "contentProvider") String providerName,
        @Query(value = "network") String label, @Query(value = "distAreaCallSign") String callSign,
        @Query(value = "start") String startTime, @Query(value = "end") String endTime,
        @Query(value = "zip") String zipCode);

    /**
     * GET call to interact with a blackout service policy endpoint.
     * The path variable is accepting the provider name.
     *
     * @param appOptions    request specific header attribute
     * @param providerName  content provider
     * @param label         network
     * @param callSign      distributor area call sign
     * @param startTime     range start
     * @param endTime       range end
     * @param zipCode       zip code
     *
     * @return rx.Observable<List<Object>>
     */
    @GET("core/v5.2/blackout/policies/{contentProvider}/range.json")
    @Headers ({ "Content-Type:application/json" })
    Observable<List<Object>> getBlackoutPoliciesForContentProvider(
        @Header(value = "x-app-options") String appOptions,
        @Path(value = "contentProvider") String providerName,
        @Query(value = "network") String label, @Query(value = "distAreaCallSign") String callSign,
        @Query(value = "start") String startTime, @Query(value = "end") String endTime,
        @Query(value = "zip") String zipCode);

    /**
     * GET call to interact with a blackout service policy endpoint
     */
    @GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}/range.json")
    @Headers ({ "Content-Type:application/json" })
    Observable<List<RangeBlackoutPolicy>> getBlackoutPoliciesForRange(
        @Path(value = "call_sign") String callSign, @Query(value = "start") String startTime,
        @Query(value = "end") String endTime, @Query(value = "zip") String zipCode,
        @Query(value = "device_type") String deviceType);

    /**
     * GET call to interact with a blackout service policy endpoint. Includes app options
     */
    @GET("core/v5.2/blackout/policies/{carrierproductversion}/{call_sign}/range.json")
    @Headers ({ "Content-Type:application/json" })
    Observable<List<RangeBlackoutPolicy>> getBlackoutPoliciesForRange(
        @Header(value = "x-app-options") String appOptions,
        @Path(value = "call_sign") String callSign, @Query(value = "start") String startTime,
        @Query(value = "end") String endTime, @Query(value = "zip") String zipCode,
        @Query(value = "device_type") String deviceType);

    /**
     * PUT call to interact with a blackout service policy endpoint
     */
    @PUT("core/v5.2/blackout/policies/{channel}/remove.json")
    @Headers ({ "Content-Type:application/json" })
    Observable<Void> removeBlackoutPolicy(
        @Path(value = "channel") String channel, @Query(value = "_id") Object id);

    /**
     * PUT call to interact with a blackout service policy endpoint. Includes app options.
     */
    @PUT("core/v5.2/blackout/policies/{channel}/remove.json")
    @Headers ({ "Content-Type:application/json" })
    Observable<Void> removeBlackoutPolicy(
        @Header(value = "x-app-options") String appOptions,
        @Path(value = "channel") String channel, @Query(value = "_id") Object id);
}
