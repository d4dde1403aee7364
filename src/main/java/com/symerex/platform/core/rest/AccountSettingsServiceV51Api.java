/*
 * Declares Retrofit calls that read, write and delete a profile's account-level settings, all on
 * one account/settings.json path, where the HTTP method picks the action. Each operation has two
 * overloads: one that sends an x-app-options header ahead of the same arguments, and one without
 * it. The profile_id path value and the Authorization header are supplied per call. Every call
 * returns an RxJava Observable that makes the request once subscribed.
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
 * API interface for the Account Settings Service 5.1 URLs
 */
public interface AccountSettingsServiceV51Api {

    /**
     * A null settingName leaves the name query off the URL, because Retrofit skips null query
     * values. A null profileId makes Retrofit throw instead, because path values must not be null.
     */
    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<ProfileSettings> getAccountSettings(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Query(value = "name") String settingName);

    @GET("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<ProfileSettings> getAccountSettings(@Header(value = "x-app-options") String xAppOptions,
            @Path(value = "profile_id") String profileId, @Header(value = "Authorization") String authorization,
            @Query(value = "name") String settingName);

    /**
     * The ProfileSettings body is serialized by the converter the Retrofit instance was built
     * with. The Void result means only completion or an error reaches the caller.
     */
    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> postAccountSettings(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Body ProfileSettings settings);

    @POST("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> postAccountSettings(@Header(value = "x-app-options") String xAppOptions, @Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Body ProfileSettings settings);

    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> deleteAccountSettings(@Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization, @Query(value = "name") String settingName);

    @DELETE("core/v5.1/prefs/{carrierproductversion}/{profile_id}/account/settings.json")
    @Headers({ "Content-Type:application/json" })
    Observable<Void> deleteAccountSettings(@Header(value = "x-app-options") String xAppOptions, @Path(value = "profile_id") String profileId,
            @Header(value = "Authorization") String authorization,
            @Query(value = "name") String settingName);

}
