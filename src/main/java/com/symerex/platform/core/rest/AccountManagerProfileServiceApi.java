/*
 * Declares Retrofit calls for the core v5 profile and account endpoints: partner accounts, profile
 * create, read, update and delete, roles, PINs and parental controls. Every call is a pair of
 * overloads sharing one URL, and the second adds an x-app-options header, which is left out when
 * null. Most calls send Authorization and x-symerex-sid headers. Lookup by partner profile id,
 * registration and PIN validation send neither. Several operations share one URL and differ only
 * by HTTP verb, so the verb annotation alone picks the server action. Results are RxJava
 * Observables that send nothing until subscribed.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.AccountPin;
import com.symerex.platform.core.dto.AccountUpdate;
import com.symerex.client.rest.data.ParentalControl;
import com.symerex.platform.core.dto.PartnerAccount;
import com.symerex.client.rest.data.Profile;
import com.symerex.platform.core.dto.ProfilePin;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountManagerProfileServiceApi {
    /**
     * The partner name is a path segment between the profile id and account.json: profile "p1" and
     * partner "acme" give .../p1/acme/account.json. Retrofit URL-encodes path values, so a slash
     * inside partnerName becomes %2F instead of adding a segment.
     */
    @PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
    @Headers("Content-Type:application/json")
    Observable<PartnerAccount> addUpdatePartnerAccount(@Path("profile_id") String profileId, @Path("partnerName") String partnerName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body PartnerAccount partnerAccount);

    /**
     * Same PUT with an x-app-options header added ahead of the other arguments.
     */
    @PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
    @Headers("Content-Type:application/json")
    Observable<PartnerAccount> addUpdatePartnerAccount(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Path("partnerName") String partnerName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body PartnerAccount partnerAccount);

    /**
     * The logged-in profile goes in the path and the profile to delete goes in the profile_id
     * query. This URL is shared with getProfiles (GET) and updateProfile (POST), so only DELETE
     * makes this a removal.
     */
    @DELETE("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Void> deleteProfile(@Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Path("loggedInProfileId") String loggedInProfileId, @Query("profile_id") String profileId);

    @DELETE("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Void> deleteProfile(@Header("x-app-options") String appOptions, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Path("loggedInProfileId") String loggedInProfileId, @Query("profile_id") String profileId);

    /**
     * Removes the named role from profileIdToUpdate and returns the updated Profile. It shares its
     * URL with updateRole and differs only by DELETE, and the admin flag goes as a query
     * parameter.
     */
    @DELETE("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> deleteRole(@Path("loggedInProfileId") String loggedInProfileId, @Path("profileIdToUpdate") String profileIdToUpdate, @Path("roleName") String roleName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("admin") Boolean admin);

    @DELETE("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> deleteRole(@Header("x-app-options") String appOptions, @Path("loggedInProfileId") String loggedInProfileId, @Path("profileIdToUpdate") String profileIdToUpdate, @Path("roleName") String roleName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("admin") Boolean admin);

    /**
     * Reads the partner account at the same URL that addUpdatePartnerAccount writes with PUT and
     * removePartnerAccount clears with DELETE.
     */
    @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
    @Headers("Content-Type:application/json")
    Observable<PartnerAccount> getPartnerAccount(@Path("profile_id") String profileId, @Path("partnerName") String partnerName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId);

    @GET("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
    @Headers("Content-Type:application/json")
    Observable<PartnerAccount> getPartnerAccount(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Path("partnerName") String partnerName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId);

    /**
     * Sends no Authorization or session header. The single-segment path profiles/{id}.json differs
     * from registerProfile's profiles.json only by the id.
     */
    @GET("core/v5/accounts/{carrierproductversion}/profiles/{partner_profile_id}.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> getProfileByPartnerProfileId(@Path("partner_profile_id") String partnerProfileId);

    @GET("core/v5/accounts/{carrierproductversion}/profiles/{partner_profile_id}.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> getProfileByPartnerProfileId(@Header("x-app-options") String appOptions, @Path("partner_profile_id") String partnerProfileId);

    /**
     * The Object result has no typed model. A null profile_id drops the query parameter and leaves
     * only the logged-in profile in the request.
     */
    @GET("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Object> getProfiles(@Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Path("loggedInProfileId") String loggedInProfileId, @Query("profile_id") String profileId);

    @GET("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Object> getProfiles(@Header("x-app-options") String appOptions, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Path("loggedInProfileId") String loggedInProfileId, @Query("profile_id") String profileId);

    /**
     * Creates a profile from the JSON body with no Authorization or session header, since a new
     * profile has no session yet; the server's stored Profile is returned.
     */
    @POST("core/v5/accounts/{carrierproductversion}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> registerProfile(@Body Profile profile);

    @POST("core/v5/accounts/{carrierproductversion}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> registerProfile(@Header("x-app-options") String appOptions, @Body Profile profile);

    /**
     * DELETE on the partner account URL; the Void result reports only completion or error.
     */
    @DELETE("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
    @Headers("Content-Type:application/json")
    Observable<Void> removePartnerAccount(@Path("profile_id") String profileId, @Path("partnerName") String partnerName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId);

    @DELETE("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
    @Headers("Content-Type:application/json")
    Observable<Void> removePartnerAccount(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Path("partnerName") String partnerName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId);

    /**
     * POSTs parental controls for one target profile, addressed by logged-in and target ids, and
     * returns that Profile. updateParentalControls instead PUTs account-level controls and returns
     * nothing.
     */
    @POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/parental_controls.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> setParentalControls(@Path("loggedInProfileId") String loggedInProfileId, @Path("profileIdToUpdate") String profileIdToUpdate, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body ParentalControl parentalControl);

    /**
     * Same POST with an x-app-options header added as the first argument.
     */
    @POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/parental_controls.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> setParentalControls(@Header("x-app-options") String appOptions, @Path("loggedInProfileId") String loggedInProfileId, @Path("profileIdToUpdate") String profileIdToUpdate, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body ParentalControl parentalControl);

    /**
     * PUT of a partial AccountUpdate body to account.json under the profile; the Void result
     * carries no updated state back.
     */
    @PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account.json")
    @Headers("Content-Type:application/json")
    Observable<Void> updateAccount(@Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body AccountUpdate accountUpdate);

    @PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account.json")
    @Headers("Content-Type:application/json")
    Observable<Void> updateAccount(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body AccountUpdate accountUpdate);

    /**
     * Replaces the account-level PIN under account/pin.json. updateProfilePin handles a single
     * profile's PIN and returns that Profile.
     */
    @PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account/pin.json")
    @Headers("Content-Type:application/json")
    Observable<Void> updateAccountPin(@Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body AccountPin accountPin);

    @PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account/pin.json")
    @Headers("Content-Type:application/json")
    Observable<Void> updateAccountPin(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body AccountPin accountPin);

    /**
     * Account-wide parental controls via PUT, distinct from the per-profile setParentalControls
     * POST.
     */
    @PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account/parental_control.json")
    @Headers("Content-Type:application/json")
    Observable<Void> updateParentalControls(@Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body ParentalControl parentalControl);

    @PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account/parental_control.json")
    @Headers("Content-Type:application/json")
    Observable<Void> updateParentalControls(@Header("x-app-options") String appOptions, @Path("profile_id") String profileId, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body ParentalControl parentalControl);

    /**
     * POST to the shared profiles.json URL, also used by getProfiles and deleteProfile. The target
     * is chosen by the profile_id query and the new state comes from the body.
     */
    @POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> updateProfile(@Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Path("loggedInProfileId") String loggedInProfileId, @Query("profile_id") String profileId, @Body Profile profile);

    @POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> updateProfile(@Header("x-app-options") String appOptions,@Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Path("loggedInProfileId") String loggedInProfileId, @Query("profile_id") String profileId, @Body Profile profile);

    /**
     * Sets the PIN of profileIdToUpdate on behalf of the logged-in profile and returns the updated
     * Profile.
     */
    @POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/pin.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> updateProfilePin(@Path("loggedInProfileId") String loggedInProfileId, @Path("profileIdToUpdate") String profileIdToUpdate, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body ProfilePin profilePin);

    @POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/pin.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> updateProfilePin(@Header("x-app-options") String appOptions,@Path("loggedInProfileId") String loggedInProfileId, @Path("profileIdToUpdate") String profileIdToUpdate, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Body ProfilePin profilePin);

    /**
     * Grants the named role to profileIdToUpdate. The admin query flag travels with it, and the
     * same URL with DELETE revokes the role.
     */
    @POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> updateRole(@Path("loggedInProfileId") String loggedInProfileId, @Path("profileIdToUpdate") String profileIdToUpdate, @Path("roleName") String roleName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("admin") Boolean admin);

    @POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> updateRole(@Header("x-app-options") String appOptions, @Path("loggedInProfileId") String loggedInProfileId, @Path("profileIdToUpdate") String profileIdToUpdate, @Path("roleName") String roleName, @Header("Authorization") String authorization, @Header("x-symerex-sid") String sessionId, @Query("admin") Boolean admin);

    /**
     * Checks a PIN for one profile without Authorization or session headers, sending the PIN in
     * the body; a mismatch reaches the subscriber as an error or as the server's response.
     */
    @POST("core/v5/accounts/{carrierproductversion}/{profileIdToValidate}/pin/validate.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> validateProfilePin(@Path("profileIdToValidate") String profileIdToValidate, @Body ProfilePin profilePin);

    @POST("core/v5/accounts/{carrierproductversion}/{profileIdToValidate}/pin/validate.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> validateProfilePin(@Header("x-app-options") String appOptions,@Path("profileIdToValidate") String profileIdToValidate, @Body ProfilePin profilePin);
}
