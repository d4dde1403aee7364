package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

/**
 * This API is used to fetch the productIds for the assets of type = channel.
 */
public interface OfferGuideServiceApi {

    /**
     * The path is written out in full here instead of using a shared prefix, and it holds no
     * {carrierproductversion} segment. The media id alone selects the channel asset.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/asset/channel/{media_id}.json")
    Observable<Object> getSkusForChannel(
            @Path("media_id") String mediaId);

    /**
     * The x-app-options overload of getSkusForChannel. It uses the same path as the overload
     * above.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/asset/channel/{media_id}.json")
    Observable<Object> getSkusForChannel(
            @Header("x-app-options") String xAppOptions,
            @Path("media_id") String mediaId);
}
