/*
 * Describes the guide/v5 recording calls. GET lookups cover one program, several programs by id, a
 * per-profile usage summary, and all, series or single recordings. POST calls manage series or
 * single recordings by sending a RecordingInput body together with an action query value. Each
 * call comes in a plain form and a form led by an x-app-options header. Every profile-scoped call
 * puts profile_id in the path and sends an Authorization header, and only the programs.json lookup
 * takes neither. The provider path segment here is spelled guide-provider with a hyphen, so each
 * @Path name must match that spelling exactly.
 */
package com.symerex.platform.guide.rest;

import com.symerex.client.rest.data.RecordingInput;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API contract for RecorderEndpoint REST service
 */

public interface RecordingEndPointApi {
    //  Recording: Fetch Program Details
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/program/{program_id}.json")
    Observable<Object> getProgramDetails(@Path("guide-provider") String guideProvider,
                                                  @Path("profile_id") String profileId,
                                                  @Header("Authorization") String authorization,
                                                  @Path("program_id") String programId);

    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/program/{program_id}.json")
    Observable<Object> getProgramDetails(@Header("x-app-options") String xAppOptions,
                                                    @Path("guide-provider") String guideProvider,
                                                    @Path("profile_id") String profileId,
                                                    @Header("Authorization") String authorization,
                                                    @Path("program_id") String programId);

    //  Recording: Lookup Program Details
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/programs.json")
    Observable<Object> getProgramsDetails(@Path("guide-provider") String guideProvider,
                                                   @Query("programIds") String programIds);

    /**
     * Header-carrying variant of the batch program lookup. programIds is a single String query
     * value, so any list of ids reaches the server in whatever form the caller joins it into, and
     * a null value drops the parameter entirely. Unlike the single-program lookup, this call
     * carries no profile path value and no Authorization header.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/programs.json")
    Observable<Object> getProgramsDetails(@Header("x-app-options") String xAppOptions,
                                                     @Path("guide-provider") String guideProvider,
                                                     @Query("programIds") String programIds);

    //  Recording: Usage Summary
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/usage_summary.json")
    Observable<Object> getRecordingUsageSummary(@Path("guide-provider") String guideProvider,
                                                     @Path("profile_id") String profileId,
                                                     @Header("Authorization") String authorization);

    /**
     * Header-carrying variant of the usage summary call, which takes no query values at all. The
     * request is fully determined by provider, profile and the two headers. A null authorization
     * leaves the Authorization header off instead of failing locally, so a missing token is not
     * rejected before the request is sent.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/usage_summary.json")
    Observable<Object> getRecordingUsageSummary( @Header("x-app-options") String xAppOptions,
                                                        @Path("guide-provider") String guideProvider,
                                                        @Path("profile_id") String profileId,
                                                        @Header("Authorization") String authorization);

    //  Recording: List All Recordings
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/all.json")
    Observable<Object> listAllRecordings(@Path("guide-provider") String guideProvider,
                                              @Path("profile_id") String profileId,
                                              @Header("Authorization") String authorization,
                                              @Query("status") String status,
                                              @Query("orderOn") String orderOn,
                                              @Query("orderBy") String orderBy,
                                              @Query("programIds") String programIds,
                                              @Query("category")String category,
                                              @Query("seriesIds") String seriesIds,
                                              @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                              @Query("sharedRefIds") String sharedRefIds,
                                              @Query("excludeEpisodeRecordings") Boolean excludeEpisodeRecordings,
                                              @Query("singleSelect") String singleSelect,
                                              @Query("seriesSelect") String seriesSelect,
                                              @Query("clientDeviceIds") String clientDeviceIds);

    /**
     * Header-carrying variant of the all-recordings listing, which has the most parameters here at
     * sixteen. excludeEpisodeRecordings is the only Boolean, and Retrofit writes it with toString,
     * giving true or false. Because it is a boxed Boolean, null omits the parameter, which a
     * primitive would not allow. singleSelect and seriesSelect appear only on this listing and not
     * on the series or single listings.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/all.json")
    Observable<Object> listAllRecordings(@Header("x-app-options") String xAppOptions,
                                                @Path("guide-provider") String guideProvider,
                                                @Path("profile_id") String profileId,
                                                @Header("Authorization") String authorization,
                                                @Query("status") String status,
                                                @Query("orderOn") String orderOn,
                                                @Query("orderBy") String orderBy,
                                                @Query("programIds") String programIds,
                                                @Query("category") String category,
                                                @Query("seriesIds") String seriesIds,
                                                @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                                @Query("sharedRefIds") String sharedRefIds,
                                                @Query("excludeEpisodeRecordings") Boolean excludeEpisodeRecordings,
                                                @Query("singleSelect") String singleSelect,
                                                @Query("seriesSelect") String seriesSelect,
                                                @Query("clientDeviceIds") String clientDeviceIds);

    //  Recording: List Series Recordings
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> listSeriesRecordings(@Path("guide-provider") String guideProvider,
                                                 @Path("profile_id") String profileId,
                                                 @Header("Authorization") String authorization,
                                                 @Query("status") String status,
                                                 @Query("orderOn") String orderOn,
                                                 @Query("orderBy") String orderBy,
                                                 @Query("programIds") String programIds,
                                                 @Query("category") String category,
                                                 @Query("seriesIds") String seriesIds,
                                                 @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                                 @Query("sharedRefIds") String sharedRefIds,
                                                 @Query("excludeEpisodeRecordings") Boolean excludeEpisodeRecordings,
                                                 @Query("clientDeviceIds") String clientDeviceIds);

    /**
     * Header-carrying variant of the series listing. Its query set is the all-recordings set minus
     * singleSelect and seriesSelect, so clientDeviceIds directly follows excludeEpisodeRecordings.
     * When moving a call between listings, the arguments after that point shift position. Any
     * query value may be null on the client side, since Retrofit leaves nulls out of the URL.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> listSeriesRecordings(@Header("x-app-options") String xAppOptions,
                                                   @Path("guide-provider") String guideProvider,
                                                   @Path("profile_id") String profileId,
                                                   @Header("Authorization") String authorization,
                                                   @Query("status") String status,
                                                   @Query("orderOn") String orderOn,
                                                   @Query("orderBy") String orderBy,
                                                   @Query("programIds") String programIds,
                                                   @Query("category") String category,
                                                   @Query("seriesIds") String seriesIds,
                                                   @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                                   @Query("sharedRefIds") String sharedRefIds,
                                                   @Query("excludeEpisodeRecordings") Boolean excludeEpisodeRecordings,
                                                   @Query("clientDeviceIds") String clientDeviceIds);

    //  Recording: List Single Recordings
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/single.json")
    Observable<Object> listSingleRecordings(@Path("guide-provider") String guideProvider,
                                                 @Path("profile_id") String profileId,
                                                 @Header("Authorization") String authorization,
                                                 @Query("status") String status,
                                                 @Query("orderOn") String orderOn,
                                                 @Query("orderBy") String orderBy,
                                                 @Query("programIds") String programIds,
                                                 @Query("category") String category,
                                                 @Query("seriesIds") String seriesIds,
                                                 @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                                 @Query("sharedRefIds") String sharedRefIds,
                                                 @Query("clientDeviceIds") String clientDeviceIds);

    /**
     * Header-carrying variant of the single listing, which also drops excludeEpisodeRecordings, so
     * every parameter here is a String. With thirteen positional Strings, a misplaced argument
     * still compiles. The query order status, orderOn, orderBy, programIds, category, seriesIds,
     * shallowEntitiesOnly, sharedRefIds, clientDeviceIds must therefore be kept by hand.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/single.json")
    Observable<Object> listSingleRecordings(@Header("x-app-options") String xAppOptions,
                                                   @Path("guide-provider") String guideProvider,
                                                   @Path("profile_id") String profileId,
                                                   @Header("Authorization") String authorization,
                                                   @Query("status") String status,
                                                   @Query("orderOn") String orderOn,
                                                   @Query("orderBy") String orderBy,
                                                   @Query("programIds") String programIds,
                                                   @Query("category") String category,
                                                   @Query("seriesIds") String seriesIds,
                                                   @Query("shallowEntitiesOnly") String shallowEntitiesOnly,
                                                   @Query("sharedRefIds") String sharedRefIds,
                                                   @Query("clientDeviceIds") String clientDeviceIds);
    //  Recording: Manage Series Recordings
    @Headers("Content-Type:application/json")
    @POST("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> manageSeriesRecordings(@Path("guide-provider") String guideProvider,
                                                   @Path("profile_id") String profileId,
                                                   @Header("Authorization") String authorization,
                                                   @Query("action")  String action,
                                                   @Body RecordingInput recordingInput);

    @Headers("Content-Type:application/json")
    @POST("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<Object> manageSeriesRecordings(@Header("x-app-options") String xAppOptions,
                                                     @Path("guide-provider") String guideProvider,
                                                     @Path("profile_id") String profileId,
                                                     @Header("Authorization") String authorization,
                                                     @Query("action") String action,
                                                     @Body RecordingInput recordingInput);

    //  Recording: Manage Single Recordings
    @Headers("Content-Type:application/json")
    @POST("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/single.json")
    Observable<Object> manageSingleRecordings(@Path("guide-provider") String guideProvider,
                                                   @Path("profile_id") String profileId,
                                                   @Header("Authorization") String authorization,
                                                   @Query("action") String action,
                                                   @Body RecordingInput recordingInput);

    /**
     * Header-carrying variant of single management, mirroring the series form against single.json.
     * Retrofit takes the fixed Content-Type header as the body's media type, overriding the one
     * the converter reports, so the RecordingInput body should be JSON for the two to agree.
     */
    @Headers("Content-Type:application/json")
    @POST("guide/v5/recording/{carrierproductversion}/{guide-provider}/{profile_id}/single.json")
    Observable<Object> manageSingleRecordings(@Header("x-app-options") String xAppOptions,
                                                     @Path("guide-provider") String guideProvider,
                                                     @Path("profile_id") String profileId,
                                                     @Header("Authorization") String authorization,
                                                     @Query("action") String action,
                                                     @Body RecordingInput recordingInput);
}
