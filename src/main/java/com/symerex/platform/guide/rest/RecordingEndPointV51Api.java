/*
 * Describes the guide/v5.1 series recording calls, which share one series.json URL and are told
 * apart only by HTTP method. POST creates a recording from a CreateSeriesRecording body, and PUT
 * updates one from an UpdateSeriesRecording body. DELETE cancels by the series_id and channel_id
 * query values. Each call has a plain form and a form led by x-app-options, and every form sends
 * Authorization for the profile in the path.
 */
package com.symerex.platform.guide.rest;

import com.symerex.client.rest.data.CreateSeriesRecording;
import com.symerex.client.rest.data.UpdateSeriesRecording;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API contract for RecorderEndpoint REST service
 */

public interface RecordingEndPointV51Api {
    //  Recording V5.1: Create Series Recordings
    @Headers("Content-Type:application/json")
    @POST("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> createSeriesRecording(@Path("guide-provider") String guideProvider,
                                                   @Path("profile_id") String profileId,
                                                   @Header("Authorization") String authorization,
                                                   @Body CreateSeriesRecording createSeriesRecording);

    @Headers("Content-Type:application/json")
    @POST("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> createSeriesRecording(@Header("x-app-options") String xAppOptions,
                                                    @Path("guide-provider") String guideProvider,
                                                    @Path("profile_id") String profileId,
                                                    @Header("Authorization") String authorization,
                                                    @Body CreateSeriesRecording createSeriesRecording);

    //  Recording V5.1: Update Series Recordings
    @Headers("Content-Type:application/json")
    @PUT("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> updateSeriesRecording(@Path("guide-provider") String guideProvider,
                                                   @Path("profile_id") String profileId,
                                                   @Header("Authorization") String authorization,
                                                   @Body UpdateSeriesRecording updateSeriesRecording);

    /**
     * Header-carrying variant of the series update. It differs from creation only by using PUT and
     * an UpdateSeriesRecording body, so calling the wrong method sends the other verb to the same
     * URL.
     */
    @Headers("Content-Type:application/json")
    @PUT("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> updateSeriesRecording(@Header("x-app-options") String xAppOptions,
                                                    @Path("guide-provider") String guideProvider,
                                                    @Path("profile_id") String profileId,
                                                    @Header("Authorization") String authorization,
                                                    @Body UpdateSeriesRecording updateSeriesRecording);

    //  Recording V5.1: Cancel Series Recordings
    @Headers("Content-Type:application/json")
    @DELETE("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> cancelSeriesRecording(@Path("guide-provider") String guideProvider,
                                                   @Path("profile_id") String profileId,
                                                   @Header("Authorization") String authorization,
                                                   @Query("series_id") String seriesId,
                                                   @Query("channel_id") String channelId);

    /**
     * Header-carrying variant of cancellation. This DELETE carries no body, so the series is
     * identified only by the series_id and channel_id query values. If either value is null, it is
     * dropped from the URL rather than sent empty.
     */
    @Headers("Content-Type:application/json")
    @DELETE("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> cancelSeriesRecording(@Header("x-app-options") String xAppOptions,
                                                    @Path("guide-provider") String guideProvider,
                                                    @Path("profile_id") String profileId,
                                                    @Header("Authorization") String authorization,
                                                    @Query("series_id") String seriesId,
                                                    @Query("channel_id") String channelId);
}
