/*
 * Describes one guide/v5.1 PUT that retains single recordings for a profile by sending a
 * RetainSingleRecordingRequests body with Authorization, in a plain form and a form led by
 * x-app-options.
 */
package com.symerex.platform.guide.rest;

import com.symerex.platform.guide.dto.RetainSingleRecordingRequests;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

/**
 * API contract for RetainSingleRecordingEndpoint REST service
 */

public interface RetainSingleRecordingApi {
    /**
     * Unlike the other recording calls, this URL has no guide provider segment, and the profile id
     * is the only path argument.
     */
    @Headers("Content-Type:application/json")
    @PUT("guide/v5.1/recording/{carrierproductversion}/{profile_id}/single/retain.json")
    Observable<Object> retainSingleRecordings(@Path("profile_id") String profileId,
                                                       @Header("Authorization") String authorization,
                                                       @Body RetainSingleRecordingRequests retainSingleRecordingRequests);

    /**
     * Same URL and body as above, plus x-app-options. A null retainSingleRecordingRequests fails
     * before any request is made.
     */
    @Headers("Content-Type:application/json")
    @PUT("guide/v5.1/recording/{carrierproductversion}/{profile_id}/single/retain.json")
    Observable<Object> retainSingleRecordings(@Header("x-app-options") String xAppOptions,
                                                       @Path("profile_id") String profileId,
                                                       @Header("Authorization") String authorization,
                                                       @Body RetainSingleRecordingRequests retainSingleRecordingRequests);
}
