/*
 * Declares the backend's REST calls as a Retrofit interface. Each method's annotation picks the
 * HTTP verb and a path built from the constants, and its parameters fill path placeholders, query
 * strings, headers or a JSON body. Most methods return an RxJava 1 Single, Observable or
 * Completable, which sends the request only once subscribed and needs an RxJava call adapter on
 * the Retrofit instance. getOfferIds alone returns a Retrofit Call instead. In every method a null
 * @Query or @Header value is left off the request, while a null @Path or @Body makes Retrofit
 * throw when the request is built.
 */
package com.symerex.client.rest;

import com.google.gson.JsonObject;
import com.symerex.client.rest.data.AddProfilePostData;
import com.symerex.client.rest.data.AppCheck;
import com.symerex.client.rest.data.IpVerificationResponse;
import com.symerex.client.rest.data.OTTPlaybackInstructions;
import com.symerex.client.rest.data.OfferDetailsResponse;
import com.symerex.client.rest.data.OfferIdsResponse;
import com.symerex.client.rest.data.OperatorExtConfig;
import com.symerex.client.rest.data.OttProviderResponse;
import com.symerex.client.rest.data.ParentalControl;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.ProfileListResponse;
import com.symerex.client.rest.data.PurchasedResponse;
import com.symerex.client.rest.data.TemplateResponse;
import com.symerex.client.rest.data.UpdatePinPostData;
import com.symerex.client.rest.data.VersionCheck;
import com.symerex.client.rest.data.Vids;
import com.symerex.client.rest.data.cacheburst.CacheBusterWrapper;
import com.symerex.client.rest.data.device.Device;
import com.symerex.client.rest.data.device.DeviceRegisterResponse;
import com.symerex.client.rest.data.device.DeviceStatus;
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData;
import com.symerex.client.rest.settings.ProfileSettings;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Completable;
import rx.Observable;
import rx.Single;

public interface CoreAPI {
    /**
     * The leading slash makes Retrofit resolve these paths from the host root, dropping any path
     * segments of the base URL.
     */
    String CORE_HOST = "/core/v5";
    String CARRIER_PROD_VER = "/{carrierproductversion}";
    String DRM_RMSERVER_URL = "/services/roap/";
    String ADD_UPDATE_ACCOUNT_PIN_URL = CORE_HOST + "/accounts/{carrierproductversion}/{profile_id}/account/pin.json";
    String GET_RELATED_OFFERS_URL = CORE_HOST + "/offer/{carrierproductversion}/related_offers.json";
    String GET_TEMPLATE_URL =
            CORE_HOST + "/config/{carrierproductversion}/{media_class}/{transport}/url_template_v2.json";
    /**
     * These two hold key names rather than paths and are not joined to CORE_HOST.
     */
    String NETWORK_LOGO_FILENAME = "logo_filename";
    String NETWORK_LOGO_NETWORK_CODE = "network_code";
    String CURRENT_PROFILE_URL = CORE_HOST + "/session/{carrierproductversion}/current/profile.json";
    String PROFILES_URL = CORE_HOST + "/accounts/{carrierproductversion}/{profile_id}/profiles.json";
    /**
     * Sits under /guide rather than CORE_HOST, so it resolves to a different root on the same
     * host.
     */
    String OTT_PROVIDER = "/guide/v5/lineup/providers.json";
    String GET_VERSION_CHECK_URL = CORE_HOST + "/apps/{product_group}/version_check.json";
    String GET_OPERATOR_EXTENDED_CONFIG = CORE_HOST
            + "/config/{carrierproductversion}/vid_soe_client_config.json";
    String GET_VID_LIST_URL = CORE_HOST + "/vids/{product_group}/vid_list.json";
    String NETWORK_LOGO = CORE_HOST + "/resource/client_config/{carrierproductversion}";
    String GET_OFFER_IDS_URL = CORE_HOST + "/offer/{carrierproductversion}/offers/{offer_type}.json";
    String GET_OFFER_DETAILS_URL = CORE_HOST + "/offer/{carrierproductversion}/offers.json";
    String GET_PURCHASED_URL = CORE_HOST + "/purchase/{carrierproductversion}/{profile_id}/purchases.json";
    String DRM_DEFAULTLM_URL_3_1 = CORE_HOST + "/drm2";
    String DEVICE_REGISTRATION = CORE_HOST + "/accounts/{carrierproductversion}/{profile_id}/devices.json";
    String DEVICE_STATUS_CHECK =
            CORE_HOST + "/accounts/{carrierproductversion}/{profile_id}/devices/{native_device_id}/status.json";
    String GET_STATIC_DICTIONARY_URL = CORE_HOST + "/resource/{carrierproductversion}/android/{dictionary_name}";
    String GET_CLIENT_CONFIG_URL = CORE_HOST + "/config/{carrierproductversion}/client_config.json";
    /**
     * Without a leading slash, these two resolve relative to the base URL's path instead of the
     * host root. The GET and POST strings are identical and differ only in verb.
     */
    String GET_SETTINGS_API = "core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json";
    String POST_SETTINGS_API = "core/v5.1/prefs/{carrierproductversion}/{profile_id}/settings.json";
    String GET_APP_CHECK_URL = CORE_HOST + "/config/{carrierproductversion}/app_check.json";
    String CACHE_BUSTER_API = CORE_HOST + "/config/{carrierproductversion}/cache_buster.json";
    String VERIFY_CONNECTION_CHANGE = CORE_HOST + "/session/{carrierproductversion}/{profile_id}/{ip_address}/verify.json";
    String GET_PCD_BACKUP_RESPONSE_URL = CORE_HOST + "/config/{carrierproductversion}/pcd_fail_open.json";
    String GET_REMOTE_LOGGING_CONFIG = CORE_HOST + "/config/{carrierproductversion}/remote_log_config.json";
    String UPDATE_ACCOUNT_PARENTAL_CONTROL = CORE_HOST + "/accounts/{carrierproductversion}/{profile_id}/account/parental_control.json";
    String GET_OTT_PLAYBACK_INSTRUCTIONS = CORE_HOST + "/config/{carrierproductversion}/ott_playback_instructions_v2.json";

    @FailOpen
    @GET(GET_TEMPLATE_URL)
    Single<TemplateResponse> getTemplate(
            @Path("media_class") String mediaClass,
            @Path("transport") String transport,
            @Query("device_type") String stype,
            @Query("app_version") String ver,
            @Query("cell_cap") String cCap,
            @Query("locale") String locale,
            @Query("device") String device,
            @Query("firmware") String firmware,
            @Query("platform") String platform,
            @Query("use_drm_template") String useDmUrl,
            @Query("template_version") Integer tempVer,
            @Header("x-app-options") String appOptions);

    /**
     * The body stays a raw Gson JsonObject, left for the caller to pick apart.
     */
    @GET(GET_PCD_BACKUP_RESPONSE_URL)
    Single<JsonObject> getPcdFailOpen(
            @Query("device_type") String stype,
            @Query("app_version") String ver,
            @Query("platform") String platform,
            @Query("firmware") String fw,
            @Query("device") String dev,
            @Query("locale") String loc,
            @Query("lang") String lang);

    /**
     * dictionaryName is URL-encoded as one path segment, so a slash inside it becomes %2F instead
     * of starting a new segment.
     */
    @GET(GET_STATIC_DICTIONARY_URL)
    Observable<JsonObject> getStaticDictionary(
            @Path("dictionary_name") String dictionaryName);

    /**
     * offset and length are primitive ints, so both are always sent, even when 0.
     */
    @FailOpen
    @GET(OTT_PROVIDER)
    Single<OttProviderResponse> getOttProviders(
            @Query("provider_type") String secondaryType,
            @Query("offset") int offset,
            @Query("length") int length);

    /**
     * Returns a plain Call, so the request is made only when the caller runs execute or enqueue,
     * and one Call instance can run only once.
     */
    @FailOpen
    @GET(GET_OFFER_IDS_URL)
    Call<OfferIdsResponse> getOfferIds(
            @Path("offer_type") String offerType,
            @Query("purchase_type") String purchaseType,
            @Query("offset") int offset,
            @Query("length") int length,
            @Header("x-app-options") String appOptions);

    /**
     * All offer ids travel in this one string query value, and this method does no joining of its
     * own.
     */
    @FailOpen
    @GET(GET_OFFER_DETAILS_URL)
    Observable<OfferDetailsResponse> getOfferDetailsObservable(
            @Query("offer_ids") String offerIds,
            @Header("x-app-options") String appOptions);

    /**
     * The Authorization header is passed per call here, so a null value sends the request without
     * it.
     */
    @FailOpen
    @GET(GET_PURCHASED_URL)
    Observable<PurchasedResponse> getPurchased(
            @Header("Authorization") String authorization,
            @Path("profile_id") String profileId,
            @Query("purchase_type") String purchaseType,
            @Query("offer_ids") String offerIds,
            @Query("expired_purchases") String expDate,
            @Query("scheduled_purchases") String schedDate);

    @FailOpen
    @GET(GET_VID_LIST_URL)
    Single<Vids> getVidsForProductGroup(@Path("product_group") String productGroup);

    /**
     * Takes no parameters, so the path constant alone fixes the request line.
     */
    @GET(GET_OPERATOR_EXTENDED_CONFIG)
    Single<OperatorExtConfig> getOperatorExtendedConfig();

    /**
     * Fills the {product_group} placeholder rather than {carrierproductversion}, like
     * getVidsForProductGroup.
     */
    @GET(GET_VERSION_CHECK_URL)
    Single<VersionCheck> checkForAppVersionUpgrade(@Path("product_group") String productGroup,
                                       @Query("app_version") String appVersion,
                                       @Query("locale") String locale,
                                       @Query("device") String device,
                                       @Query("firmware") String firmware,
                                       @Query("platform") String platform,
                                       @Query("device_type") String deviceType,
                                       @Query("manufacturer") String manufacturer,
                                       @Query("brand") String brand,
                                       @Query("lang") String lang);

    /**
     * The token is the only argument and goes out as the Authorization header.
     */
    @GET(CURRENT_PROFILE_URL)
    Single<Profile> getCurrentProfile(@Header("Authorization") String token);

    /**
     * PROFILES_URL serves add, update, delete and list, told apart by verb and arguments. Add and
     * update are both POST, and update also sends profile_id as a query value.
     */
    @POST(PROFILES_URL)
    Single<Profile> addNewProfile(
            @Header("Authorization") String authHeader,
            @Path("profile_id") String profileId,
            @Body AddProfilePostData addProfilePostData);

    /**
     * profile_id fills the path from one argument and the query string from another, so the two
     * can differ, and a null query value is simply dropped.
     */
    @POST(PROFILES_URL)
    Single<Profile> updateProfile(
            @Header("Authorization") String authHeader,
            @Path("profile_id") String profile,
            @Query("profile_id") String profile_id,
            @Body Profile profileData);

    /**
     * A Completable carries no body, so subscribers see only completion or an error.
     */
    @DELETE(PROFILES_URL)
    Completable deleteProfile(
            @Header("Authorization") String authHeader,
            @Path("profile_id") String profile,
            @Query("profile_id") String profile_id);

    @GET(PROFILES_URL)
    Single<ProfileListResponse> getListOfProfiles(@Header("Authorization") String token,
                                                  @Path("profile_id") String profileId);

    /**
     * Sends the same query values as checkForAppVersionUpgrade, but has no product_group path and
     * targets the app_check path.
     */
    @GET(GET_APP_CHECK_URL)
    Single<AppCheck> checkForAppUpgrade(@Query("app_version") String appVersion,
                                       @Query("locale") String locale,
                                       @Query("device") String device,
                                       @Query("firmware") String firmware,
                                       @Query("platform") String platform,
                                       @Query("device_type") String deviceType,
                                       @Query("manufacturer") String manufacturer,
                                       @Query("brand") String brand,
                                       @Query("lang") String lang);

    /**
     * Device is the JSON body and must be non-null, and the x-app-options header is filled from
     * deviceModel.
     */
    @POST(DEVICE_REGISTRATION)
    Single<DeviceRegisterResponse> registerDevice(
            @Header("x-app-options") String deviceModel,
            @Header("Authorization") String token,
            @Body Device device,
            @Path("profile_id") String profileId);

    /**
     * Deregistration sends native_device_id as a query value, whereas checkDeviceStatus passes a
     * native_device_id in the path.
     */
    @DELETE(DEVICE_REGISTRATION)
    Completable deregisterDevice(
            @Header("Authorization") String token,
            @Path("profile_id") String profileId,
            @Query("native_device_id") String deviceId);

    @GET(DEVICE_STATUS_CHECK)
    Single<DeviceStatus> checkDeviceStatus(@Header("Authorization") String authHeader, @Path("profile_id") String profileId, @Path("native_device_id") String nativeId);

    /**
     * The fixed Content-Type header is sent even though a GET has no body, and a null settingsName
     * leaves the name query out.
     */
    @Headers("Content-Type:application/json")
    @GET(GET_SETTINGS_API)
       Observable<ProfileSettings> getProfileSettings(@Path("profile_id") String profileId,
                                                   @Header("Authorization") String authHeader,
                                                   @Query("name") String settingsName);

    /**
     * A PUT with a JSON body, whose reply is read as a single Boolean.
     */
    @PUT(ADD_UPDATE_ACCOUNT_PIN_URL)
    Single<Boolean> updateAccountPin(@Header("Authorization") String token,
                                     @Path("profile_id") String profileId,
                                     @Body UpdatePinPostData updatePinPostData);

    @PUT(UPDATE_ACCOUNT_PARENTAL_CONTROL)
    Completable updateParentalControl(@Header("Authorization") String token,
                                     @Path("profile_id") String profileId,
                                     @Body ParentalControl parentalControl);

    /**
     * Void means the response body is not converted into any type, so only success or failure
     * reaches subscribers.
     */
    @Headers("Content-Type:application/json")
    @POST(POST_SETTINGS_API)
    Observable<Void> updateProfileSettings(@Path("profile_id") String profileId,
                                          @Header("Authorization") String authHeader,
                                          @Body ProfileSettings settingsData);

    /**
     * device_model is filled from the disamb argument, and because all six values are queries, any
     * null ones are dropped.
     */
    @GET(CACHE_BUSTER_API)
    Observable<CacheBusterWrapper> getCacheBusterResponse(@Query("app_version") String appVersion,
                                                          @Query("device") String device,
                                                          @Query("device_type") String deviceType,
                                                          @Query("firmware") String firmware,
                                                          @Query("platform") String platform,
                                                          @Query("device_model") String disamb);

    /**
     * The reply is a JSON object whose keys become the map's String keys, with each value parsed
     * as OTTPlaybackInstructions.
     */
    @GET(GET_OTT_PLAYBACK_INSTRUCTIONS)
    Single<Map<String, OTTPlaybackInstructions>> getPlaybackInstructions(@Query("device_type") String deviceType,
                                                          @Query("app_version") String appVersion,
                                                          @Query("platform") String platform,
                                                          @Query("device") String device,
                                                          @Query("device_model") String deviceModel);

    /**
     * The x-app-options header is filled from partnerId here, and with eleven positional String
     * arguments, callers must pass them in exactly this order.
     */
    @GET(GET_CLIENT_CONFIG_URL)
    Observable<JsonObject> getClientConfig(
            @Query("device_type") String type,
            @Query("cell_cap") String cap,
            @Query("app_version") String ver,
            @Query("platform") String platform,
            @Query("firmware") String fw,
            @Query("device") String device,
            @Query("device_model") String deviceModel,
            @Query("locale") String locale,
            @Query("lang") String lang,
            @Query("support_cmaf") String suppCmaf,
            @Header("x-app-options") String partnerId);

    /**
     * Uses the same URL as the next method, but this one sends device_id where the other sends
     * partner_id, and neither sends both.
     */
    @GET(GET_REMOTE_LOGGING_CONFIG)
    Observable<RemoteLoggingConfigData> getRemoteLoggingConfig(
            @Query("device_type") String type,
            @Query("app_version") String ver,
            @Query("platform") String platform,
            @Query("firmware") String fw,
            @Query("device") String deviceManufacturer,
            @Query("device_id") String deviceId);

    @GET(GET_REMOTE_LOGGING_CONFIG)
    Observable<RemoteLoggingConfigData> getRemoteLoggingConfigWithPartnerId(
            @Query("device_type") String type,
            @Query("app_version") String ver,
            @Query("platform") String platform,
            @Query("firmware") String fw,
            @Query("device") String deviceManufacturer,
            @Query("partner_id") String partnerId);

    /**
     * deviceIp fills a path segment, so it is URL-encoded and must be non-null, while a null
     * partnerId just drops the header.
     */
    @GET(VERIFY_CONNECTION_CHANGE)
    Single<IpVerificationResponse> getIPVerified(
            @Header("x-app-options") String partnerId,
            @Path("profile_id") String profileId,
            @Path("ip_address") String deviceIp);
}
