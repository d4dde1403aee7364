/*
 * Declares Retrofit calls that post a device presence event and fetch the devices connected to a
 * profile, each in a plain form and in a form that sends an x-app-options header first. Presence
 * events carry updated_by, ts and signature as query values beside the JSON body. The
 * connected-devices lookup is authorized by an Authorization header instead.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.PresenceEvent;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API interface for the device presence service.
 * This is for the 5.0 versions of the service.
 */
public interface DevicePresenceApi {

    /**
     * Retrofit writes the Long ts as its decimal text in the query. A null ts or signature is left
     * off the URL rather than sent empty.
     */
    @POST("core/v5/presence/{carrierproductversion}/presence-events.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> savePresenceEvent(@Query(value = "updated_by") String updatedBy,
                                       @Body PresenceEvent presenceEvent,
                                       @Query(value = "ts") Long ts, @Query(value = "signature") String signature);

    @POST("core/v5/presence/{carrierproductversion}/presence-events.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> savePresenceEvent(@Header(value = "x-app-options") String xAppOptions,
                                       @Query(value = "updated_by") String updatedBy,
                                       @Body PresenceEvent presenceEvent,
                                       @Query(value = "ts") Long ts, @Query(value = "signature") String signature);

    /**
     * The result is typed as Object, so its shape is whatever the configured converter builds for
     * an untyped value.
     */
    @GET("core/v5/presence/{carrierproductversion}/profile/{profile_id}/connected-devices.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Object> getConnectedDevices(@Path(value = "profile_id") String profileId,
                                           @Header(value = "Authorization") String authorization);

    @GET("core/v5/presence/{carrierproductversion}/profile/{profile_id}/connected-devices.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Object> getConnectedDevices(@Header(value = "x-app-options") String xAppOptions,
        @Path(value = "profile_id") String profileId, @Header(value = "Authorization") String authorization);
}
