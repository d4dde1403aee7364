/*
 * Declares Retrofit session calls that fetch the current Profile and verify an IP address for a
 * profile, each also offered with an x-app-options header in front.
 */
package com.symerex.platform.core.rest;

import com.symerex.client.rest.data.Profile;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface SessionServiceApi {

    /**
     * The token may travel as the Authorization header, the access_token query, or both; Retrofit
     * leaves out whichever is null.
     */
    @GET("core/v5/session/{carrierproductversion}/current/profile.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Profile> getCurrentProfile(@Header(value = "Authorization") String authHeader, @Query(value = "access_token") String accessToken);

    @GET("core/v5/session/{carrierproductversion}/current/profile.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Profile> getCurrentProfile(@Header(value = "x-app-options") String xAppOptions, @Header(value = "Authorization") String authHeader,
        @Query(value = "access_token") String accessToken);


    /**
     * The IP address is a path segment, so Retrofit URL-encodes it, while X-Forwarded-For is sent
     * separately as a header and omitted when null.
     */
    @GET("core/v5/session/{carrierproductversion}/{profile_id}/{ip_address}/verify.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Object> verifyIPAddress(
        @Path(value = "profile_id") String profileId, @Path(value = "ip_address") String ipAddress,
        @Header(value = "X-Forwarded-For") String forwardedFor);

    @GET("core/v5/session/{carrierproductversion}/{profile_id}/{ip_address}/verify.json")
    @Headers({"Content-Type:application/json"})
    Observable<Object> verifyIPAddress(@Header(value = "x-app-options") String xAppOptions,
        @Path(value = "profile_id") String profileId, @Path(value = "ip_address") String ipAddress,
        @Header(value = "X-Forwarded-For") String forwardedFor);
}
