/*
 * Declares Retrofit GET methods for part of the v5 guide lineup: network details, a resource's
 * lineup, on-demand inventories and series. The paths and parameters match the same-named
 * FrontendApi methods, so a change to one interface is not reflected in the other. Each endpoint
 * has two overloads with one URL, the longer one sending its first argument as the x-app-options
 * header. Each returns an RxJava 1 Observable that sends the request when subscribed.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Holds no state. An instance comes from Retrofit's create, using a base URL ending in a slash and
 * an Rx 1 call adapter.
 */
public interface LineupEndpointApi {

    public static final String GUIDE_V5 = "guide/v5";

    /**
     * guide_provider is URL-encoded and required, so a null fails the request. A null networks
     * drops that query key.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/network.json")
    Observable<Object> getNetworkDetails(
            @Path("guide_provider") String guide_provider,
            @Query("networks") String networks);

    /**
     * A null xAppOptions omits the header, giving the same request as the overload above.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/network.json")
    Observable<Object> getNetworkDetails(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Query("networks") String networks);

    /** + API to fetch lineup from {guide_provider} given {guideSource} and {resourceId} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/{guideSource}/{resourceId}.json")
    Observable<Object> fetchLineupForResource(
            @Path("guide_provider") String guide_provider,
            @Path("guideSource") String guide_source,
            @Path("resourceId") String resourceId,
            @Query("inventory_ids") String inventoryIds,
            @Query("offset") String offset,
            @Query("length") String length,
            @Query("regions") String regions);

    /** + API to fetch lineup from {guide_provider} given {guideSource} and {resourceId} */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/{guideSource}/{resourceId}.json")
    Observable<Object> fetchLineupForResource(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Path("guideSource") String guide_source,
            @Path("resourceId") String resourceId,
            @Query("inventory_ids") String inventoryIds,
            @Query("offset") String offset,
            @Query("length") String length,
            @Query("regions") String regions);


    /** API to fetch the on-demand lineup from {guide_provider} for the given inventory ids */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/ondemand/inventories.json")
    Observable<Object> getOnDemandLineup(
            @Path("guide_provider") String guide_provider,
            @Query("inventory_ids") String inventoryIds,
            @Query("offset") String offset,
            @Query("length") String length);

    /**
     * Five Strings against four, so an extra or missing argument silently switches overloads and
     * shifts each value one slot.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/ondemand/inventories.json")
    Observable<Object> getOnDemandLineup(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Query("inventory_ids") String inventoryIds,
            @Query("offset") String offset,
            @Query("length") String length);

    /**
     * A null includeChildren omits the key. Otherwise it is sent as true or false.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/ondemand/series.json")
    Observable<Object> getSeriesDetails(
            @Path("guide_provider") String guide_provider,
            @Query("series_ids") String seriesIds,
            @Query("include_children") Boolean includeChildren);

    /**
     * This interface has no v5.1 getSeriesDetails, so a call with only two Strings does not
     * compile here.
     */
    @Headers("Content-Type:application/json")
    @GET(GUIDE_V5 + "/lineup/{carrierproductversion}/{guide_provider}/ondemand/series.json")
    Observable<Object> getSeriesDetails(
            @Header("x-app-options") String xAppOptions,
            @Path("guide_provider") String guide_provider,
            @Query("series_ids") String seriesIds,
            @Query("include_children") Boolean includeChildren);
}
