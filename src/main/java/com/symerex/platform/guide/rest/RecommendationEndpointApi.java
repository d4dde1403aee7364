/*
 * Describes four recommendation GET calls under guide/v5/recommendations, each in a plain form and
 * a form that first takes an x-app-options header. Two calls are keyed by a content reference
 * through the ref_type and ref_id query values and need only the guide provider in the path. The
 * two profile-based calls also put profile_id in the path and send Authorization and x-symerex-sid
 * headers. The content pair differs by URL and by recommendation_type, and the profile pair
 * differs by URL shape and by query set. All responses are untyped Object inside rx Observables.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API contract for RecommendationEndpoint REST service
 */

public interface RecommendationEndpointApi {
    //  Recommendations: Retrieve ContentLike Recommendations
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/content.json")
    Observable<Object> getContentRecommendations(@Path("guide_provider") String guideProvider,
                                                          @Query("ref_type") String refType,
                                                          @Query("ref_id") String refId,
                                                          @Query("genre") String genre,
                                                          @Query("length") String length);

    /**
     * Header-carrying variant of the content.json lookup, with the same URL and the same four
     * query values as the overload above. Query values are appended in declaration order. With
     * ref_type "r", ref_id "42", genre null and length "10", the query string is
     * ref_type=r&ref_id=42&length=10, because the null genre is skipped.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/content.json")
    Observable<Object> getContentRecommendations(@Header("x-app-options") String xAppOptions,
                                                            @Path("guide_provider") String guideProvider,
                                                            @Query("ref_type") String refType,
                                                            @Query("ref_id") String refId,
                                                            @Query("genre") String genre,
                                                            @Query("length") String length);
    //  Recommendations: Retrieve Profile Recommendations
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/{profile_id}/profile.json")
    Observable<Object> getProfileRecommendations(@Path("guide_provider") String guideProvider,
                                                          @Path("profile_id") String profileId,
                                                          @Header("Authorization") String authorization,
                                                          @Header("x-symerex-sid") String xmobitvSid,
                                                          @Query("ref_type") String refType,
                                                          @Query("category") String category,
                                                          @Query("em_format") String emFormat,
                                                          @Query("genre") String genre,
                                                          @Query("length") String length);

    /**
     * Overload that adds x-app-options ahead of the Authorization and x-symerex-sid headers. All
     * three are plain request headers, so their order in the parameter list does not affect the
     * request. Retrofit omits any of them whose value is null.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/{profile_id}/profile.json")
    Observable<Object> getProfileRecommendations(@Header("x-app-options") String xAppOptions,
                                                            @Path("guide_provider") String guideProvider,
                                                            @Path("profile_id") String profileId,
                                                            @Header("Authorization") String authorization,
                                                            @Header("x-symerex-sid") String xmobitvSid,
                                                            @Query("ref_type") String refType,
                                                            @Query("category") String category,
                                                            @Query("em_format") String emFormat,
                                                            @Query("genre") String genre,
                                                            @Query("length") String length);

    //  Recommendations: Retrieve Recommendations for content
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/content/recommendation.json")
    Observable<Object> getRecommendationsForContent(@Path("guide_provider") String guideProvider,
                                                    @Query("ref_type") String refType,
                                                    @Query("ref_id") String refId,
                                                    @Query("recommendation_type") String recommendationType,
                                                    @Query("genre") String genre,
                                                    @Query("length") String length);

    /**
     * Header-carrying variant of the content recommendation.json lookup. It shares ref_type,
     * ref_id, genre and length with getContentRecommendations and adds recommendation_type. It
     * hits content/recommendation.json rather than content.json, so swapping one method for the
     * other changes the endpoint and not just the parameters. Arity again selects the overload:
     * seven strings select this form and six select the plain one.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/content/recommendation.json")
    Observable<Object> getRecommendationsForContent(@Header("x-app-options") String xAppOptions,
                                                            @Path("guide_provider") String guideProvider,
                                                            @Query("ref_type") String refType,
                                                            @Query("ref_id") String refId,
                                                            @Query("recommendation_type") String recommendationType,
                                                            @Query("genre") String genre,
                                                            @Query("length") String length);
    //  Recommendations: Retrieve Recommendations for Profile
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/profile/{profile_id}/recommendation.json")
    Observable<Object> getRecommendationsForProfile(@Path("guide_provider") String guideProvider,
                                                    @Path("profile_id") String profileId,
                                                    @Header("Authorization") String authorization,
                                                    @Header("x-symerex-sid") String xmobitvSid,
                                                    @Query("recommendation_type") String recommendationType,
                                                    @Query("genre") String genre,
                                                    @Query("length") String length);

    /**
     * Header-carrying variant of the profile recommendation.json lookup. Unlike
     * getProfileRecommendations, profile_id follows a literal profile segment in the URL, and the
     * only query values are recommendation_type, genre and length. Every parameter is a String, so
     * the compiler cannot catch an argument passed in the wrong slot. Callers must keep the
     * declared order: app options, provider, profile, authorization, sid, and then the three
     * queries.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/profile/{profile_id}/recommendation.json")
    Observable<Object> getRecommendationsForProfile(@Header("x-app-options") String xAppOptions,
                                                            @Path("guide_provider") String guideProvider,
                                                            @Path("profile_id") String profileId,
                                                            @Header("Authorization") String authorization,
                                                            @Header("x-symerex-sid") String xmobitvSid,
                                                            @Query("recommendation_type") String recommendationType,
                                                            @Query("genre") String genre,
                                                            @Query("length") String length);

}
