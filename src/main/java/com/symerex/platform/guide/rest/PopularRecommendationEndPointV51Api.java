package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit interface for anonymous popular recommendations under version 5.1. It is not tied to a
 * profile, so no Authorization header is sent.
 */
public interface PopularRecommendationEndPointV51Api {

    /**
     * The {carrierproductversion} placeholder in this prefix is not bound by any method parameter,
     * so it must be resolved before Retrofit builds the request. Any method that uses this prefix
     * inherits that requirement. The numeric values length and start_index are passed as Strings,
     * and a null value leaves the parameter out. For example, length "10" with start_index "20"
     * asks for the items from 20 to 29.
     */
    String VERSION = "guide/v5.1/recommendations/{carrierproductversion}";

    /**
     * Requests popular recommendations. The request is anonymous, not tied to a member profile.
     *
     * @param xSymerexSid             Optional header with a value identifying the user.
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
    @GET(VERSION + "/popular.json")
    Observable<Object> getPopularRecommendation(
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
     * Requests popular recommendations. The request is anonymous, not tied to a member profile.
     *
     * @param xAppOptions            App options header.
     * @param xSymerexSid             Optional header with a value identifying the user.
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
    @GET(VERSION + "/popular.json")
    Observable<Object> getPopularRecommendation(
            @Header("x-app-options") String xAppOptions,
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
