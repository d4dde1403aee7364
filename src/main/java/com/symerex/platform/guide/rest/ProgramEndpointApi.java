/*
 * Declares Retrofit request descriptions for two program-guide GET calls under guide/v5/program.
 * The first fetches details for one program, and the second lists programs filtered by channels,
 * start time and timeslice, with offset and length for paging. Each call appears twice, and the
 * second overload adds an x-app-options header ahead of the same path and query parameters against
 * the same URL template. Results come back as rx Observables of untyped Object, so the Retrofit
 * instance that builds this interface needs an RxJava call adapter.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API contract for ProgramEndpoint REST service
 */

public interface ProgramEndpointApi {
    //  Program: Fetch Program Details
    @Headers("Content-Type:application/json")
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/program/{program_id}.json")
    Observable<Object> fetchProgramDetails(@Path("guide_provider") String guideProvider,
                                                    @Path("program_id") String programId,
                                                    @Query("regions") String regions);

    /**
     * Same request as the overload above, with the x-app-options header added. Callers pick
     * between the two by arity: four strings select this one and three select the other. Passing
     * null for xAppOptions yields the same request as the three-argument form.
     */
    @Headers("Content-Type:application/json")    
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/program/{program_id}.json")
    Observable<Object> fetchProgramDetails(@Header("x-app-options") String xAppOptions,
                                                      @Path("guide_provider") String guideProvider,
                                                      @Path("program_id") String programId,
                                                      @Query("regions") String regions);

    //  Program: Fetch Programs Given Channels
    @Headers("Content-Type:application/json")
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/programs.json")
    Observable<Object> fetchProgramsGivenChannels(@Path("guide_provider") String guideProvider,
                                                           @Query("channels") String channels,
                                                           @Query("start-time") String startTime,
                                                           @Query("timeslice") String timeslice,
                                                           @Query("attribute-list") String attributeList,
                                                           @Query("programs") String programs,
                                                           @Query("offset") String offset,
                                                           @Query("length") String length,
                                                           @Query("regions") String regions);

    /**
     * Overload of the channel-based listing with x-app-options first, and the nine remaining
     * parameters keep the same order as above. Every query value is a String, including offset and
     * length, so callers format numbers themselves, for example offset "0" and length "20". Any
     * null query value is dropped from the URL rather than sent empty.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/programs.json")
    Observable<Object> fetchProgramsGivenChannels(@Header("x-app-options") String xAppOptions,
                                                             @Path("guide_provider") String guideProvider,
                                                             @Query("channels") String channels,
                                                             @Query("start-time") String startTime,
                                                             @Query("timeslice") String timeslice,
                                                             @Query("attribute-list") String attributeList,
                                                             @Query("programs") String programs,
                                                             @Query("offset") String offset,
                                                             @Query("length") String length,
                                                             @Query("regions") String regions);

}
