/*
 * Logs a user in through an external OAuth service and turns the result into a Mobi token. Login
 * posts username and password for an OAuth token, then reads the user info to get a billing_id,
 * then exchanges the OAuth access token and billing_id for a Mobi token through a second service.
 * fetchAuthInfo repeats the last two steps after using a stored refresh token, and reports
 * failures as RefreshResult values rather than throwing. Both Retrofit services are cached in
 * static volatile fields behind one lock, shared by every plugin instance and cleared by
 * resetAuthAPI. All network calls run synchronously through Call.execute, so callers must stay off
 * the main thread.
 */
package com.symerex.client.connect.mobile.idmplugins.epb;

import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.symerex.client.auth.AuthModeChangedException;
import com.symerex.client.auth.AuthenticationException;
import com.symerex.client.auth.IdmAuthPlugin;
import com.symerex.client.auth.RefreshResult;
import com.symerex.client.auth.RefreshTokensExpiredException;
import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.auth.data.IdmCredentialInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.mobiidm.MobiAutoLoginIdmPlugin;
import com.symerex.client.connect.core.util.OperatorConfig;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.rest.MobiRestUtility;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import com.symerex.platform.identity.dto.Token;

import java.io.IOException;

import app.connect.component.ConnectComponentImpl;

import okhttp3.internal.http.RealInterceptorChain;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class EpbStreamIdmPlugin extends MobiAutoLoginIdmPlugin implements IdmAuthPlugin {

    private static final String TAG = EpbStreamIdmPlugin.class.getSimpleName();
    /**
     * OAuth service bound to the operator's OAuth host and port, with the JSON-header interceptor
     * added.
     */
    private static volatile EpbStreamAuthAPI epbStreamAuthAPIInstance = null;
    /**
     * Service built from the Retrofit of a freshly created IDM plugin; used only for the Mobi
     * token exchange.
     */
    private static volatile EpbStreamAuthAPI epbStreamSecureAuthAPIInstance = null;
    // Initialize a singleton access lock object
    private static final Object singletonAccessLock = new Object();

    /**
     * Posts user_name and password with the Basic client header. An error response is logged and
     * thrown as AuthenticationException, so callers only ever get a successful response, whose
     * body may still be null.
     */
    private Response getEpbStreamAuthToken(OkHttpClient httpClient, String username, String password)
            throws AuthenticationException, IOException {
        EpbStreamAuthAPI service = getEpbStreamOAuthService(httpClient);
        Call<Token> tokenCall;
        EpbStreamIdmLoginPostData epbStreamIdmLoginPostData = new EpbStreamIdmLoginPostData();
        epbStreamIdmLoginPostData.user_name = username;
        epbStreamIdmLoginPostData.password = password;

        tokenCall = service.getOAuthToken(getEpbStreamAuthHeader(), epbStreamIdmLoginPostData);

        Response<Token> response = tokenCall.execute();
        if (MobiRestUtility.isErrorResponse(response)) {
            EventHub.getInstance().debug(TAG,"loginWithUsernamePassword getEpbStreamAuthToken() Reason:" + response.message());
            EventHub.getInstance().debug(TAG,"loginWithUsernamePassword getEpbStreamAuthToken() Body :" + response.errorBody());
            throw new AuthenticationException(response);
        }

        return response;
    }

    /**
     * extAssertion and extCredential go into ext_assertion and ext_credential; in fetchMobiToken
     * these are the OAuth access token and the billing_id. The same error rule as the other
     * requests applies.
     */
    private Response<Token> getAuthTokenFromEpbStreamAuth(OkHttpClient httpClient,
                                                          String extAssertion,
                                                          String extCredential) throws AuthenticationException, IOException {
        EpbStreamAuthAPI service = getEpbStreamSecureAuthService(httpClient);
        Call<Token>
                tokenCall;
        EpbStreamMobiLoginPostData epbStreamMobiLoginPostData = new EpbStreamMobiLoginPostData();
        epbStreamMobiLoginPostData.ext_assertion = extAssertion;
        epbStreamMobiLoginPostData.ext_credential = extCredential;
        tokenCall = service.getAuthTokenFromEpbStreamAuth("authentication", epbStreamMobiLoginPostData);

        Response<Token> response = tokenCall.execute();
        if (MobiRestUtility.isErrorResponse(response)) {
            EventHub.getInstance().debug(TAG,"loginWithUsernamePassword getUserInfo() Reason:" + response.message());
            EventHub.getInstance().debug(TAG,"loginWithUsernamePassword getUserInfo() Body :" + response.errorBody());
            throw new AuthenticationException(response);
        }

        return response;
    }

    /**
     * The body is an EpbStreamBillingIdInfo, which callers cast from the raw Response.
     */
    private Response getUserInfo(OkHttpClient httpClient, String accessToken) throws AuthenticationException, IOException {
        EpbStreamAuthAPI service = getEpbStreamOAuthService(httpClient);

        Call<EpbStreamBillingIdInfo> epbStreamBillingIdInfoCall = service.getUserInfo(getEpbStreamAuthHeader(),
                "authentication", accessToken);
        Response<EpbStreamBillingIdInfo> response = epbStreamBillingIdInfoCall.execute();
        if (MobiRestUtility.isErrorResponse(response)) {
            EventHub.getInstance().debug(TAG,"loginWithUsernamePassword getUserInfo() Reason:" + response.message());
            EventHub.getInstance().debug(TAG,"loginWithUsernamePassword getUserInfo() Body :" + response.errorBody());
            throw new AuthenticationException(response);
        }
        return response;
    }

    @Override
    public RefreshResult fetchAuthInfo(OkHttpClient httpClient, AuthenticationInfo authInfo) {
        // Always fail if the authentication mode has changed
        if (isAuthModeChanged()) {
            EventHub.getInstance().error(TAG, "Detected Change in Authentication Mode");
            return new RefreshResult(new AuthModeChangedException(), null, null);
        }

        // Without stored credential info there is no refresh token to send.
        if (authInfo == null || null == authInfo.getIdmCredentialInfo()) {
            EventHub.getInstance().error(TAG, "could not read EpbStream auth token response from shared prefs");
            return RefreshResult.noTokenToRefresh();
        }
        try {
            // renew existing token
            RefreshResult refreshResult = getEpbStreamAuthTokenByRefreshToken(httpClient, authInfo.getIdmCredentialInfo());
            // Errors from the refresh step are passed on unchanged, for example
            // RefreshTokensExpiredException after a 401 or 403.
            if (refreshResult.getError() != null) {
                return refreshResult;
            }

            AuthenticationInfo authTokenInfo = refreshResult.getAuthInfo();
            if (authTokenInfo != null && authTokenInfo.isValid()) {
                Token authTokenData = authTokenInfo.getAuthTokenResponse();

                // check for empty token
                if (StringUtils.isEmpty(authTokenData.getAccessToken())) {
                    EventHub.getInstance().error(TAG, "could not refresh EpbStream token");
                    return RefreshResult.noTokenToRefresh();
                }

                // got the access token, now call userinfo with it to get billing_id
                EventHub.getInstance().debug(TAG, "Got EpbStream access token");
                // A failed user-info request throws AuthenticationException, which the catch below
                // turns into noTokenToRefresh.
                EpbStreamBillingIdInfo billingIdInfo = (EpbStreamBillingIdInfo) getUserInfo(httpClient, authTokenData.getAccessToken()).body();
                // check response
                if (billingIdInfo == null) {
                    EventHub.getInstance().error(TAG, "could fetch EpbStream mobiId info");
                    return RefreshResult.noTokenToRefresh();
                }
                // get billing_id
                EventHub.getInstance().debug(TAG, "Got EpbStream billing_id {}", billingIdInfo.billing_id);
                // The billing_id is set as EventHub's external id before the Mobi exchange, so it
                // stays set even if that exchange fails.
                EventHub.getInstance().setExternalId(billingIdInfo.billing_id);

                // call mobi to convert to mobi token
                refreshResult = fetchMobiToken(httpClient, authTokenData, billingIdInfo.billing_id);
            } else {
                EventHub.getInstance().error(TAG, "could not refresh arvig token");
                return RefreshResult.noTokenToRefresh();
            }
            return refreshResult;
        } catch (IOException | JsonSyntaxException | AuthenticationException e) {
            EventHub.getInstance().error(TAG, "Error while getting Mobi token through EpbStream refresh token: " + e);
            return RefreshResult.noTokenToRefresh();
        }
    }

    private RefreshResult getEpbStreamAuthTokenByRefreshToken(OkHttpClient httpClient, IdmCredentialInfo info)
            throws IOException {
        Call<Token> tokenCall;
        EpbStreamIdmRefreshTokenPostData epbStreamIdmRefreshTokenPostData = new EpbStreamIdmRefreshTokenPostData();
        epbStreamIdmRefreshTokenPostData.refresh_token = info.getRefreshToken();
        tokenCall = getEpbStreamOAuthService(httpClient).getOAuthTokenByRefreshToken(getEpbStreamAuthHeader(), "authentication", epbStreamIdmRefreshTokenPostData);
        Response<Token> response = tokenCall.execute();
        if (!response.isSuccessful()) {
            // 401 and 403 mean the refresh token is no longer accepted. Any other failure, such as
            // 500, is wrapped in an HttpException, and fetchAuthInfo returns that as is.
            if (response.code() == 401 || response.code() == 403) {
                return new RefreshResult(new RefreshTokensExpiredException(), null, null);
            }
            HttpException exception = new HttpException(response);
            return new RefreshResult(exception, null, null);
        }

        if (response.body() != null) {
            // The new OAuth token keeps the existing credential info and is stamped with the
            // server time.
            return RefreshResult.of(AuthenticationInfo.from(response.body(), info), TimeUtils.getServerTime());
        } else {
            return RefreshResult.noTokenToRefresh();
        }
    }

    private String getEpbStreamAuthHeader() {
        // Builds "Basic " plus the Base64 of clientId:clientSecret, using the URL-safe alphabet
        // without line breaks.
        return "Basic " + Base64.encodeToString((OperatorConfig.getOauthClientId() +
                ":" + OperatorConfig.getOauthClientSecret()).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    public boolean isExternalIdm() {
        return true;
    }

    @Override
    public void logout(OkHttpClient httpClient, AuthenticationInfo authtoken) {
    }

    @Override
    public void resetAuthAPI() {
        // The next request rebuilds both services, picking up the current OperatorConfig host and
        // port and the client passed at that time.
        epbStreamAuthAPIInstance = null;
        epbStreamSecureAuthAPIInstance = null;
    }

    private EpbStreamAuthAPI getEpbStreamOAuthService(OkHttpClient httpClient) {
        // Use the Singleton pattern (double-checked locking) when creating the API object
        EpbStreamAuthAPI instance = epbStreamAuthAPIInstance;
        if (null == instance) {
            synchronized (singletonAccessLock) {
                instance = epbStreamAuthAPIInstance;
                if (null == instance) {
                    // Integer.parseInt throws NumberFormatException if the configured port is not
                    // numeric.
                    MobiRestSettings arvigRestSettings = new MobiRestSettings("https", OperatorConfig.getOauthHost(), Integer.parseInt(OperatorConfig.getOauthPort()));
                    MobiRestConnector restConnector = new MobiRestConnector(arvigRestSettings);
                    OkHttpClient.Builder builder = httpClient.newBuilder();
                    EpbStreamInterceptor epbStreamInterceptor = new EpbStreamInterceptor();
                    builder.addInterceptor(epbStreamInterceptor);
                    OkHttpClient okClient = builder.build();
                    instance = epbStreamAuthAPIInstance = restConnector.getRetrofit(okClient).create(EpbStreamAuthAPI.class);
                }
            }
        }
        return instance;
    }

    private EpbStreamAuthAPI getEpbStreamSecureAuthService(OkHttpClient httpClient) {
        // Use the Singleton pattern (double-checked locking) when creating the API object
        EpbStreamAuthAPI instance = epbStreamSecureAuthAPIInstance;
        if (null == instance) {
            synchronized (singletonAccessLock) {
                instance = epbStreamSecureAuthAPIInstance;
                if (null == instance) {
                    instance = epbStreamSecureAuthAPIInstance = AppManager.Companion.createIdmPlugin().getRetrofit(httpClient).create(EpbStreamAuthAPI.class);
                }
            }
        }
        return instance;
    }

    private RefreshResult fetchMobiToken (OkHttpClient httpClient, Token authTokenData,
                                          String billingId) throws AuthenticationException, IOException {

        //call getAuthTokenFromEpbStreamAuth to invoke mobi oauth and get mobi token in response
        Response<Token> response = getAuthTokenFromEpbStreamAuth(httpClient, authTokenData.getAccessToken(), billingId);
        Token mobiTokenData = response.body();

        long serverTime = TimeUtils.getServerTime();

        // The Mobi response must carry a non-empty access token; otherwise the result is
        // noTokenToRefresh.
        if (mobiTokenData == null || !StringUtils.isNotEmpty(mobiTokenData.getAccessToken())) {
            EventHub.getInstance().error(TAG, "could not get mobi token");
            return RefreshResult.noTokenToRefresh();
        } else {
            // create a CredentialInfo to set on AuthenticationInfo.
            IdmCredentialInfo creds = new IdmCredentialInfo("epbstreamauthservice",
                    authTokenData.getAccessToken(), authTokenData.getExpiresIn().intValue(), TimeUtils.getServerTime(), billingId, authTokenData.getRefreshToken());
            return RefreshResult.of(AuthenticationInfo.from(mobiTokenData, creds), serverTime);
        }
    }

    @Override
    public RefreshResult renewMobiTokensUsingIDAMInfo(OkHttpClient httpClient, IdmCredentialInfo idmCredentialInfo,
                            String billingId) throws AuthenticationException, IOException {
        // call getAuthTokenFromEpbStreamAuth to invoke mobi oauth and get mobi token in response
        Response<Token> response = getAuthTokenFromEpbStreamAuth(httpClient, idmCredentialInfo.getAssertion(), billingId);
        Token mobiTokenData = response.body();

        long serverTime = TimeUtils.getServerTime();

        if (mobiTokenData == null || !StringUtils.isNotEmpty(mobiTokenData.getAccessToken())) {
            EventHub.getInstance().error(TAG, "could not renew mobi token");
            return RefreshResult.noTokenToRefresh();
        } else {
            EventHub.getInstance().info(TAG, "Successfully renewed mobi token");
            // The caller's credential info is kept unchanged and paired with the new Mobi token.
            return RefreshResult.of(AuthenticationInfo.from(mobiTokenData, idmCredentialInfo), serverTime);
        }
    }

    @Override
    public AuthenticationInfo login(OkHttpClient httpClient, String username, String password) throws AuthenticationException, IOException {
        AuthenticationInfo authInfo = null;
        EventHub.getInstance().debug(TAG,"loginWithUsernamePassword called");

        // Save single pass state in the user preferences
        ((ConnectComponentImpl) AppManager.appDependencies).getUserPreferences().setSinglePass(false);

        // Returns null when either credential is empty or the token or user-info body is missing.
        // Error responses throw AuthenticationException instead.
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            Response<Token> response = getEpbStreamAuthToken(httpClient, username, password);
            Token authTokenData = response.body();
            if (authTokenData != null) {
                // got the access token, now call userinfo with it to get billing_id
                Response userInfoResponse = getUserInfo(httpClient, authTokenData.getAccessToken());
                EpbStreamBillingIdInfo billingIdInfo = (EpbStreamBillingIdInfo) userInfoResponse.body();
                if (billingIdInfo != null) {
                    EventHub.getInstance().setExternalId(billingIdInfo.billing_id);

                    // call mobi to convert to mobi token
                    RefreshResult refreshResult = fetchMobiToken(httpClient, authTokenData, billingIdInfo.billing_id);
                    authInfo = refreshResult.getAuthInfo();
                }
            }
        }
        return authInfo;
    }

    public boolean isAuthModeChanged() {
        // get the value of singlepass from preference
        boolean singlePass = ((ConnectComponentImpl) AppManager.appDependencies).getUserPreferences().prefs.getBoolean("SinglePass", false);
        // check if single pass is enabled from client config
        boolean isSinglePassEnabled = ClientUtils.isSinglePassAuthEnabled(((ConnectComponentImpl) AppManager.appDependencies).getClientConfig());

        // Stored false with config enabled gives true, so fetchAuthInfo fails until the user logs
        // in again.
        return singlePass != isSinglePassEnabled;
    }

    /**
     * Entry point used by EpbStreamInterceptor to apply the JSON headers.
     */
    public static okhttp3.Response addJsonHeaders(RealInterceptorChain chain) throws IOException {
        return applyJsonHeaders(chain);
    }

    // Replaces the Content-Type header and asks for JSON responses
    private static okhttp3.Response applyJsonHeaders(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // addHeader appends, so the old Content-Type is removed first to leave only the JSON
        // value.
        builder.removeHeader("Content-Type");
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("Accept", "application/json");
        return chain.proceed(builder.build());
    }
}
