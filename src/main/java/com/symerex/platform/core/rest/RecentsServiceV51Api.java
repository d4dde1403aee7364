/*
 * Declares Retrofit calls for a profile's recents: reading history for chosen IDs, listing recents
 * with filters, posting a RecentList and deleting entries by ID. Every call carries the profile ID
 * in the path plus the Authorization and session headers. Each has an overload that adds an
 * x-app-options header as its first argument. The GET, POST and DELETE calls on recents.json share
 * one path, so the HTTP method alone picks the action. Reads return RecentList and writes return
 * Void, both as RxJava Observables.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.RecentList;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API interface for the Recents Service 5.1 URLs
 */
public interface RecentsServiceV51Api {

    /**
     * The recent_id_list query is one string, so the caller must join multiple IDs before passing
     * them in. The x-symerex-sid header carries the session ID next to Authorization.
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents/history.json")
    @Headers({ "Content-Type:application/json" })
    Observable<RecentList> getRecentsHistory(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization,
            @Header(value = "x-symerex-sid") String sessionId,
            @Query(value = "recent_id_list") String recentIdList);

    /**
     * Builds the same request as the overload above, with xAppOptions as an extra header; a null
     * value leaves that header off, which makes the request match the plain overload.
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents/history.json")
    @Headers({ "Content-Type:application/json" })
    Observable<RecentList> getRecentsHistory(@Header(value = "x-app-options") String xAppOptions,
            @Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization,
            @Header(value = "x-symerex-sid") String sessionId,
            @Query(value = "recent_id_list") String recentIdList);

    /**
     * Each filter is optional because Retrofit drops null query values; for example, category
     * "movies" with completed true and the rest null produces ?category=movies&completed=true. The
     * Boolean is sent as its text form, and length is a String, so the caller formats any number
     * itself.
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({ "Content-Type:application/json" })
    Observable<RecentList> getRecents(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization,
            @Header(value = "x-symerex-sid") String sessionId,
            @Query(value = "category") String category,
            @Query(value = "completed") Boolean completed,
            @Query(value = "ref_type") String refType,
            @Query(value = "length") String length,
            @Query(value = "start_id") String startId);

    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({ "Content-Type:application/json" })
    Observable<RecentList> getRecents(@Header(value = "x-app-options") String xAppOptions,
            @Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization,
            @Header(value = "x-symerex-sid") String sessionId,
            @Query(value = "category") String category,
            @Query(value = "completed") Boolean completed,
            @Query(value = "ref_type") String refType,
            @Query(value = "length") String length,
            @Query(value = "start_id") String startId);

    /**
     * The body comes before the sessionId header in this argument list, unlike the reads, so
     * callers must keep this order; the RecentList is serialized by the configured converter.
     */
    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> postRecents(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Body RecentList recentsList,
            @Header(value = "x-symerex-sid") String sessionId);

    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> postRecents(@Header(value = "x-app-options") String xAppOptions, @Path(value = "profile_id") String profileId, @Header(value = "Authorization") String authorization, @Body RecentList recentsList, @Header(value = "x-symerex-sid") String sessionId);

    /**
     * Entries to delete are named through recent_id_list, joined into one string the same way as
     * for the history read.
     */
    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> deleteRecentsView(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Header(value = "x-symerex-sid") String sessionId,
            @Query(value = "recent_id_list") String recentIdList);

    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/recents.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> deleteRecentsView(@Header(value = "x-app-options") String xAppOptions,
                                   @Path(value = "profile_id") String profileId,
                                   @Header(value = "Authorization") String authorization, @Header(value = "x-symerex-sid") String sessionId,
                                   @Query(value = "recent_id_list") String recentIdList);

}
