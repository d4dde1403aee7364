package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit interface for profile-based recommendations under version 5.1. Unlike the popular
 * endpoint, these requests send an Authorization header along with the profile id in the path.
 */
public interface ProfileRecommendationEndPointV51Api {

    /**
     * This is the same prefix as in PopularRecommendationEndPointV51Api, with the same unbound
     * {carrierproductversion} placeholder. The two interfaces each keep their own copy, so
     * changing one will not change the other. Here the profile_id placeholder is the only path
     * value bound by a parameter. Retrofit URL-encodes the profile id, and a null profile id makes
     * the call fail instead of being left out. The authorization and x-symerex-sid values are sent
     * as given. When either one is null, Retrofit leaves that header off the request.
     */
    String VERSION = "guide/v5.1/recommendations/{carrierproductversion}";

    /**
     * Requesting recommendations based on member viewing profile.
     *
     * @param profileId              ID of the profile to fetch recommendations for.
     * @param authorization          Authorization header value.
     * @param xSymerexSid             SID associated with the authorization / profile.
     * @param recommendationType     The recommendation model to use.
     * @param length                 Optional number of items to put into the recommendation.
     * @param startIndex             Optional offset into the recommended list of items.
     * @param genre                  Optional comma separated list of genres to favor, e.g. sports,news,drama,action .
     * @param excludeGenre           Optional comma separated list of genres to exclude, e.g. sports,news,drama,action .
     * @param offerId                Optional offer id used to bias the selection.
     * @param region                 Optional region used to bias the selection.
     * @param parentalRating         Optional parental ratings to favor.
     * @param excludeParentalRating  Optional parental ratings to exclude.
     * @param device                 Optional filter on device compatibility.
     * @param network                Optional filter on network compatibility.
     * @param availability           Optional filter on the state of the ondemand content, e.g. available, notyetavailable, expired.
     * @param isOutOfHomeEnabled     Optional flag telling whether "Out of Home" mode is enabled.
     * @param providerCategories     Comma separated list of provider ids whose adapters should be used.
     * @return the recommendation response
     */
    @Headers("Content-Type:application/json")
    @GET(VERSION + "/profile/{profile_id}/recommendation.json")
    Observable<Object> getProfileRecommendation(
            @Path("profile_id") String profileId,
            @Header("Authorization") String authorization,
            @Header("x-symerex-sid") String xSymerexSid,
            @Query("recommendation_type") String recommendationType,
            @Query("length") String length,
            @Query("start_index") String startIndex,
            @Query("genre") String genre,
            @Query("exclude_genre") String excludeGenre,
            @Query("offer_id") String offerId,
            @Query("region") String region,
            @Query("parental_rating") String parentalRating,
            @Query("exclude_parental_rating") String excludeParentalRating,
            @Query("device") String device,
            @Query("network") String network,
            @Query("availability") String availability,
            @Query("is_out_of_home_enabled") Boolean isOutOfHomeEnabled,
            @Query("provider_categories") String providerCategories);

    /**
     * Requesting recommendations based on member viewing profile.
     *
     * @param xAppOptions            App options parameter.
     * @param profileId              ID of the profile to fetch recommendations for.
     * @param authorization          Authorization header value.
     * @param xSymerexSid             SID associated with the authorization / profile.
     * @param recommendationType     The recommendation model to use.
     * @param length                 Optional number of items to put into the recommendation.
     * @param startIndex             Optional offset into the recommended list of items.
     * @param genre                  Optional comma separated list of genres to favor, e.g. sports,news,drama,action .
     * @param excludeGenre           Optional comma separated list of genres to exclude, e.g. sports,news,drama,action .
     * @param offerId                Optional offer id used to bias the selection.
     * @param region                 Optional region used to bias the selection.
     * @param parentalRating         Optional parental ratings to favor.
     * @param excludeParentalRating  Optional parental ratings to exclude.
     * @param device                 Optional filter on device compatibility.
     * @param network                Optional filter on network compatibility.
     * @param availability           Optional filter on the state of the ondemand content, e.g. available, notyetavailable, expired.
     * @param isOutOfHomeEnabled     Optional flag telling whether "Out of Home" mode is enabled.
     * @param providerCategories     Comma separated list of provider ids whose adapters should be used.
     * @return the recommendation response
     */
    @Headers("Content-Type:application/json")
    @GET(VERSION + "/profile/{profile_id}/recommendation.json")
    Observable<Object> getProfileRecommendation(
            @Header("x-app-options") String xAppOptions,
            @Path("profile_id") String profileId,
            @Header("Authorization") String authorization,
            @Header("x-symerex-sid") String xSymerexSid,
            @Query("recommendation_type") String recommendationType,
            @Query("length") String length,
            @Query("start_index") String startIndex,
            @Query("genre") String genre,
            @Query("exclude_genre") String excludeGenre,
            @Query("offer_id") String offerId,
            @Query("region") String region,
            @Query("parental_rating") String parentalRating,
            @Query("exclude_parental_rating") String excludeParentalRating,
            @Query("device") String device,
            @Query("network") String network,
            @Query("availability") String availability,
            @Query("is_out_of_home_enabled") Boolean isOutOfHomeEnabled,
            @Query("provider_categories") String providerCategories);
}
