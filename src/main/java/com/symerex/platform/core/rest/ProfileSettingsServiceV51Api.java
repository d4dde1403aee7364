/*
 * Declares Retrofit calls that get, post and delete a profile's own settings on
 * {profile_id}/settings.json, the same shape as the account settings calls but without the account
 * segment. Each action has a plain overload and one whose first argument is sent as the
 * x-app-options header. All calls take the profile ID as a path value and the Authorization header
 * per request, and return RxJava Observables.
 */
package com.symerex.platform.core.rest;

import com.symerex.client.rest.settings.ProfileSettings;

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
 * API interface for the Profile Settings Service 5.1 URLs
 */
public interface ProfileSettingsServiceV51Api {

    /**
     * settingName narrows the read through the name query; when it is null, Retrofit omits the
     * query and the request carries no name filter.
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<ProfileSettings> getProfileSettings(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Query(value = "name") String settingName);

    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<ProfileSettings> getProfileSettings(@Header(value = "x-app-options") String xAppOptions,
            @Path(value = "profile_id") String profileId, @Header(value = "Authorization") String authorization,
            @Query(value = "name") String settingName);

    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> postProfileSettings(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Body ProfileSettings settings);

    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> postProfileSettings(@Header(value = "x-app-options") String xAppOptions, @Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Body ProfileSettings settings);

    /**
     * Delete sends no body, so the setting to remove is named only through the name query, which
     * Retrofit omits when settingName is null.
     */
    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> deleteProfileSettings(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Query(value = "name") String settingName);

    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> deleteProfileSettings(@Header(value = "x-app-options") String xAppOptions, @Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Query(value = "name") String settingName);

}
