/*
 * Declares a Retrofit call that posts a StreamCounterRequest to a stream-session action and reads
 * back a StreamCounterResponse, plain or with an x-app-options header first.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.StreamCounterRequest;
import com.symerex.platform.core.dto.StreamCounterResponse;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * A Retrofit interface that defines how requests will be made on the Stream Manager Service API
 *
 */
public interface StreamManagerServiceApi {

    /**
     * ref_type and action are both path segments, so profileId "p1", type "t" and action "a"
     * target .../p1/t/a.json, and the action is chosen by the URL rather than the body.
     * current_state and X-Forwarded-For are omitted when null, while a null path value makes
     * Retrofit throw.
     */
    @POST("core/v5/stream_sessions/{carrierproductversion}/{profile_id}/{ref_type}/{action}.json")
    @Headers({ "Content-Type:application/json" })
    Observable<StreamCounterResponse> streamAction(@Path(value = "profile_id") String profileId,
        @Header(value = "Authorization") String authorization, @Header(value = "x-symerex-sid") String sid,
        @Path(value = "ref_type") String type, @Path(value = "action") String action,
        @Query("current_state") String currentState, @Body StreamCounterRequest body,
        @Header(value = "X-Forwarded-For") String forwardedFor);

    @POST("core/v5/stream_sessions/{carrierproductversion}/{profile_id}/{ref_type}/{action}.json")
    @Headers({ "Content-Type:application/json" })
    Observable<StreamCounterResponse> streamAction(
        @Header(value = "x-app-options") String xAppOptions, @Path(value = "profile_id") String profileId,
        @Header(value = "Authorization") String authorization, @Header(value = "x-symerex-sid") String sid,
        @Path(value = "ref_type") String type, @Path(value = "action") String action,
        @Query("current_state") String currentState, @Body StreamCounterRequest body,
        @Header(value = "X-Forwarded-For") String forwardedFor);
}
