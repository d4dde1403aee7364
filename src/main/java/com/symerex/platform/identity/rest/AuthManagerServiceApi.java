/*
 * Declares the auth manager's token calls as Retrofit POST requests, each answered by an RxJava
 * Single that emits one Token or an error. Retrofit builds each request from the annotations: path
 * values fill the braces in the URL, query values are appended to it, headers are added, and the
 * body object is serialized by the converter. Every call sends a JSON Content-Type. The two
 * switchProfile overloads hit the same end point and differ only in the x-app-options header.
 */
package com.symerex.platform.identity.rest;

import com.symerex.platform.identity.dto.SwitchProfileRequest;
import com.symerex.platform.identity.dto.Token;
import com.symerex.platform.identity.dto.TokensRequest;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Single;

/**
 * Token end points of the auth manager on the MOBI host. The x-app-options header carries the
 * realm ("authentication") or a retry option; a null header or query value is left out.
 */
public interface AuthManagerServiceApi {

    /**
     * Client id, secret, device and profile travel in the query string, so they are part of the
     * URL, while the TokensRequest is the JSON body.
     */
    @POST("core/v5/auth/{carrierproductversion}/tokens.json")
    @Headers({ "Content-Type:application/json" })
    Single<Token> getTokens(@Header(value = "x-app-options") String xAppOptions, @Body TokensRequest body,
        @Header(value = "Authorization") String authorization, @Header(value = "X-Forwarded-For") String forwardedFor,
        @Query(value = "client_id") String clientId, @Query(value = "client_secret") String clientSecret,
        @Query(value = "device_id") String deviceId, @Query(value = "profile_id") String profileId);

    /**
     * Has no body parameter; the profile id goes in the path and the caller's Authorization header
     * identifies the session.
     */
    @POST("core/v5/auth/{carrierproductversion}/{profile_id}/network_change.json")
    @Headers({ "Content-Type:application/json" })
    Single<Token> handleNetworkChange(@Path(value = "profile_id") String profileId,
        @Header(value = "Authorization") String authorization, @Header(value = "X-Forwarded-For") String forwardedFor);

    /**
     * Sends no x-app-options header.
     */
    @POST("core/v5/auth/{carrierproductversion}/{from_profile_id}/switch/{to_profile_id}.json")
    @Headers({ "Content-Type:application/json" })
    Single<Token> switchProfile(@Path(value = "from_profile_id") String fromProfileId,
        @Path(value = "to_profile_id") String toProfileId, @Body SwitchProfileRequest body);

    /**
     * Same end point and body as the overload above, with the x-app-options header added.
     */
    @POST("core/v5/auth/{carrierproductversion}/{from_profile_id}/switch/{to_profile_id}.json")
    @Headers({ "Content-Type:application/json" })
    Single<Token> switchProfile(@Header(value = "x-app-options") String xAppOptions,
        @Path(value = "from_profile_id") String fromProfileId, @Path(value = "to_profile_id") String toProfileId,
        @Body SwitchProfileRequest body);

    /**
     * Takes the same TokensRequest body type as getTokens, with the user id in the path.
     */
    @POST("core/v5/auth/{carrierproductversion}/{user_id}/pin/validate.json")
    @Headers({ "Content-Type:application/json" })
    Single<Token> validatePin(@Header(value = "x-app-options") String xAppOptions, @Path(value = "user_id") String userId,
        @Header(value = "Authorization") String authorization, @Body TokensRequest body);
}
