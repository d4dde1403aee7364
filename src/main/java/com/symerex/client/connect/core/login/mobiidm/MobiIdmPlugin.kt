/*
 * Signs a user in through a two-step identity flow. Username and password get an IDAM token, the
 * IDAM user-info call gives a billing id, and an ext_assertion grant trades the IDAM token plus
 * billing id for the Mobi token. The IDAM token, its expiry, receive time, billing id and refresh
 * token go into an IdmCredentialInfo carried inside the returned AuthenticationInfo. fetchAuthInfo
 * later reads that credential info back, renews the IDAM token with its refresh token and repeats
 * the user-info and Mobi-token steps, mapping each failure to a RefreshResult error. Login records
 * two-pass mode in preferences, so a later switch to single-pass configuration is caught on
 * refresh.
 */
package com.symerex.client.connect.core.login.mobiidm

import app.connect.component.ConnectComponentImpl
import com.google.gson.JsonSyntaxException
import com.symerex.client.auth.AccountSuspendedException
import com.symerex.client.auth.AuthModeChangedException
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.AuthErrors
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.UserNotFoundException
import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ErrorLogAndJson
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.ErrorWrapper
import com.symerex.platform.identity.dto.Token

import java.io.IOException
import java.util.UUID

import okhttp3.OkHttpClient

import retrofit2.HttpException
import retrofit2.Response

/**
 * The default arguments cast AppManager.appDependencies to ConnectComponentImpl, so building the
 * plugin without explicit preferences and config needs that component in place, or the cast
 * throws.
 */
class MobiIdmPlugin(private val uniqueDeviceId: String,
                    private val sharedPrefsManager: AppPreferences = (AppManager.appDependencies as ConnectComponentImpl).userPreferences,
                    private val clientConfig: ClientConfig = (AppManager.appDependencies as ConnectComponentImpl).clientConfig) : MobiAutoLoginIdmPlugin(), IdmAuthPlugin, MobiAuthPlugin {

    companion object {

        private const val TAG = "MobiIdmPlugin"

        /**
         * Binds the IDAM token, not the Mobi one, to the credential info, with tokenTime marking
         * when it was received. The "idamservice" source matches the ext_assertion_source sent in
         * the Mobi token request.
         */
        private fun createIdmCredentialInfo(token: Token, tokenTime: Long, billingId: String?): IdmCredentialInfo {
            return IdmCredentialInfo("idamservice", token.accessToken, token.expiresIn, tokenTime, billingId, token.refreshToken)
        }
    }

    /**
     * Get Mobi tokens using IDAM token.
     */
    @Throws(AuthenticationException::class)
    private fun fetchMobiTokenUsingIdmAccessToken(httpClient: OkHttpClient, token: Token, accountId: String?): RefreshResult {
        //fetch access token, as we have user token from IDAM
        val authApi = IdmAuthApiFactory.create(this, httpClient)
        val postData = TokenRequestPostData()

        // The ext_assertion grant presents the IDAM access token as the assertion and the billing
        // id as the credential, and the reply body is the Mobi token.
        postData.grant_type = "ext_assertion"
        postData.ext_assertion = token.accessToken//IDAM access token
        postData.ext_assertion_source = "idamservice"
        postData.ext_credential = accountId
        postData.scope = "role_verified_identity"
        val response = authApi.getAuthTokenFromIdmAuth("authentication", postData).execute()

        // Time is taken right after the call returns and before the success check, so it stamps
        // both the Mobi token and the IDAM token recorded with it.
        val tokenTime = TimeUtils.currentTimeSecs()

        // A non-2xx reply throws instead of returning a RefreshResult. getIdmCredentialInfo
        // catches this in its Throwable handler, while login lets it reach its caller.
        if (!response.isSuccessful) {
            throw AuthenticationException(response)
        }

        val receivedToken = response.body()
        if (receivedToken != null) {
            val idmCredInfo = createIdmCredentialInfo(token, tokenTime, accountId)
            val authenticationInfo = AuthenticationInfo.CREATOR.create(
                    receivedToken, idmCredInfo, 0)
            // If the built info fails isValid, the caller gets NoTokenToRefresh rather than a
            // partly filled result.
            return if (authenticationInfo.isValid()) {
                RefreshResult(null, authenticationInfo, tokenTime)
            } else {
                RefreshResult(NoTokenToRefresh(), null, null)
            }
        }
        // Reached only when the call succeeded but carried no body.
        EventHub.getInstance().error(TAG, "fetching mobi token failed for some reason, returning no token")
        return RefreshResult(NoTokenToRefresh(), null, null)
    }

    //regular login with email/password

    /**
     * Get IDAM tokens using username/password.
     */
    private fun getIdamAuthToken(httpClient: OkHttpClient, username: String?, password: String?): Response<Token> {
        val uuid = uniqueDeviceId
        val postData = TokenRequestPostData()
        postData.grant_type = "password"
        postData.oauth_client_id = OperatorConfig.getOauthClientId()
        postData.oauth_client_secret = OperatorConfig.getOauthClientSecret()
        postData.email = username
        postData.password = password
        // Falls back to a fresh random UUID when the stored device id is blank or two characters
        // or shorter. For example, "ab" becomes a new UUID on every call, so such a device sends a
        // different id at each login.
        postData.native_device_id = if (!StringUtils.hasText(uuid) || uuid.length <= 2) {
            UUID.randomUUID().toString()
        } else {
            uuid
        }
        val authApi = IdmAuthApiFactory.create(this, httpClient)
        EventHub.getInstance().info(TAG, "getting auth token for email and password")
        val response = authApi.getOAuthToken(postData).execute()
        // Errors are only logged here. The response is returned either way, and login decides by
        // whether it has a body.
        if (MobiRestUtility.isErrorResponse(response)) {
            EventHub.getInstance().debug(TAG, "loginWithUsernamePassword getAccessToken() Reason: ${response.message()}")
            EventHub.getInstance().debug(TAG, "loginWithUsernamePassword getAccessToken() Body: ${response.errorBody()}")
        }

        return response
    }


    override fun isExternalIdm(): Boolean {
        return true
    }

    /**
     * resetAuthApiInstance and resetAuthAPI both call IdmAuthApiFactory.reset for this plugin.
     */
    final override fun resetAuthApiInstance() {
        IdmAuthApiFactory.reset(this)
    }

    final override fun getIdmAuthService(client: OkHttpClient): IdmAuthAPI {
        return IdmAuthApiFactory.create(this, client)
    }

    /**
     * Return user info from IDAM
     */
    private fun getUserInfo(httpClient: OkHttpClient, token: String): Response<IdmUserData> {
        val authApi = IdmAuthApiFactory.create(this, httpClient)
        val response = authApi.getOAuthUserInfo("authentication", token).execute()
        if (MobiRestUtility.isErrorResponse(response)) {
            EventHub.getInstance().debug(TAG, "getUserInfo() Reason: ${response.message()}")
            EventHub.getInstance().debug(TAG, "getUserInfo() Body: ${response.errorBody()}")
        }
        return response
    }

    private fun isSinglePassAuthMode() = ClientUtils.isSinglePassAuthEnabled(clientConfig)

    override fun isAuthModeChanged(): Boolean {
        // Compares the mode saved at the last login with the current configuration, reading false
        // when nothing was saved. After a two-pass login stored false, a config that now enables
        // single-pass makes this true and fetchAuthInfo stops refreshing.
        return sharedPrefsManager.prefs.getBoolean("SinglePass", false) != isSinglePassAuthMode()
    }

    /**
     * Renews the tokens with the stored IDAM credentials, unless the authentication mode has changed.
     */
    override fun fetchAuthInfo(client: OkHttpClient, currentAuthInfo: AuthenticationInfo?): RefreshResult {
        // Checked before any network call, so a mode switch ends renewal instead of renewing
        // tokens from the other mode.
        if (isAuthModeChanged()) {
            EventHub.getInstance().error(TAG, "Detected Change in Authentication Mode")
            return RefreshResult(AuthModeChangedException(), null, null)
        }
        if (currentAuthInfo != null) {
            val oldIdmCredInfo = currentAuthInfo.idmCredentialInfo
            // Only auth info that carries IDAM credentials can be renewed. A null auth info, or
            // one without credential info, falls through to NoTokenToRefresh.
            if (oldIdmCredInfo != null) return getIdmCredentialInfo(oldIdmCredInfo, client, currentAuthInfo)
        }
        return RefreshResult(NoTokenToRefresh(), null, null)
    }


    /**
     * Performs regular TWO-PASS login: IDAM token from username and password, IDAM user info, then the Mobi token.
     *
     * @param username The user's email
     * @param password The user's password
     * @return The Mobi authentication info, or null if username or password is empty.
     */
    @Throws(AuthenticationException::class)
    override fun login(client: OkHttpClient, username: String, password: String): AuthenticationInfo? {
        // Empty credentials return null without touching the saved mode or the network.
        if (!StringUtils.hasText(username) || !StringUtils.hasText(password)) return null

        // The mode is saved before the network calls, so even a failed two-pass attempt records
        // two-pass mode for isAuthModeChanged.
        sharedPrefsManager.setSinglePass(false)
        EventHub.getInstance().debug(TAG, "two pass login invoked")

        val authTokenResponse = getIdamAuthToken(client, username, password)
        // A missing body, whether from an error reply or an empty success, ends login with
        // AuthenticationException.
        val idmAuthToken = authTokenResponse.body() ?: throw AuthenticationException(authTokenResponse)

        val idmToken = idmAuthToken.accessToken
        val user = getUserInfo(client, idmToken).body() ?: throw AuthenticationException(authTokenResponse)
        // The billing id from user info becomes the ext_credential of the Mobi request and the
        // billing id stored with the IDAM token.
        val result = fetchMobiTokenUsingIdmAccessToken(client, idmAuthToken, user.billing_id)

        // The external id is set whether or not the Mobi token step produced auth info.
        EventHub.setExternalId(user.billing_id)

        val accessToken = result.authInfo?.authTokenResponse?.accessToken
        val refreshToken = result.authInfo?.authTokenResponse?.refreshToken
        EventHub.getInstance().debug(TAG, "loginWithUsernamePassword token.access_token received:${accessToken != null}, token.refresh_token received:${refreshToken != null}")

        // This is null when the Mobi step returned NoTokenToRefresh. A non-2xx Mobi reply has
        // already thrown before this point.
        return result.authInfo
    }

    override fun logout(client: OkHttpClient, authInfo: AuthenticationInfo?) {
        try {
            val idmCredentialInfo: IdmCredentialInfo? = authInfo?.idmCredentialInfo
            if (idmCredentialInfo != null) {
                val authApi = IdmAuthApiFactory.create(this, client)

                // The stored IDAM access token authorises the logout, and the stored credential is
                // sent as the device token.
                val bearerToken = idmCredentialInfo.assertion
                val deviceToken = idmCredentialInfo.credential
                EventHub.getInstance().info(TAG, "logout: calling idam logout api")
                // The API may hand back no call, in which case nothing is executed and response
                // stays null.
                val response: Response<*>? = authApi.logout("Bearer $bearerToken", deviceToken)?.execute()
                if (MobiRestUtility.isErrorResponse(response)) {
                    EventHub.getInstance().error(TAG, "User logout - IDAM Service, Reason: ${response?.message()}")
                    EventHub.getInstance().error(TAG, "User logout - IDAM Service, Body: ${response?.errorBody()}")
                } else {
                    EventHub.getInstance().info(TAG, "idam logout call successful")
                }
            } else {
                EventHub.getInstance().info(TAG, "logout: no idm creds")
            }
        } catch (e: IOException) {
            // Only I/O and JSON parsing failures are swallowed and logged here. Any other
            // exception from the logout call reaches the caller.
            EventHub.getInstance().error(TAG, "Error while logging out: ${e.message}")
        } catch (e: JsonSyntaxException) {
            EventHub.getInstance().error(TAG, "Error while logging out: ${e.message}")
        }
    }

    /**
     * Renews the IDAM token using the refresh token, then fetches the Mobi token
     */
    private fun getIdmCredentialInfo(idmCredentialInfo: IdmCredentialInfo, httpClient: OkHttpClient, currentAuthInfo: AuthenticationInfo): RefreshResult {
        // tokenTime and authenticationInfo are only filled in the catch block. The normal paths
        // return results built inline.
        var tokenTime: Long? = null
        var authenticationInfo: AuthenticationInfo? = null
        //we have the refresh token, using that fetch access token
        var newIdmCredInfo: IdmCredentialInfo? = null
        try {
            val postData = TokenRequestPostData()
            postData.grant_type = "refresh_token"
            postData.oauth_client_id = OperatorConfig.getOauthClientId()
            postData.oauth_client_secret = OperatorConfig.getOauthClientSecret()
            // The saved user id goes into the email field, and an empty string is sent when none
            // is saved.
            postData.email = sharedPrefsManager.prefs.getString("logged_in_usern_id", "")
            postData.refresh_token = idmCredentialInfo.refreshToken
            val idmAPI = IdmAuthApiFactory.create(this, httpClient)
            EventHub.getInstance().info(TAG, "renewing IDAM token with postData $postData")
            val restService = idmAPI.getRenewedOAuthToken("authentication", postData)
            val response = restService.execute()

            if (response.isSuccessful) {
                val refreshedToken = response.body()
                // A success with no body or an empty access token counts as failure and returns a
                // plain Throwable, not one of the typed auth exceptions.
                val validRefreshToken = if (refreshedToken?.accessToken.isNullOrEmpty()) null else refreshedToken
                if (validRefreshToken == null) {
                    val errorBody = response.errorBody()?.string()
                    EventHub.getInstance().error(TAG, "could not refresh idam token : status code ${response.code()} $errorBody")
                    return RefreshResult(Throwable("empty response body"), null, null)
                }

                tokenTime = TimeUtils.currentTimeSecs()
                // The old credential is carried over as the billing id, and the renewal time is
                // taken now, so the new expiry window starts at this call.
                newIdmCredInfo = createIdmCredentialInfo(validRefreshToken, tokenTime, idmCredentialInfo.credential)

                EventHub.getInstance().info(TAG, "got idam token, getting user info")
                EventHub.getInstance().debug(TAG, "new idam token received")

                //get user details from idam, for userinfo.billing_id
                val token = validRefreshToken.accessToken
                val userInfoResponse = getUserInfo(httpClient, token)
                val userInfo = userInfoResponse.body()
                if (userInfoResponse.isSuccessful && userInfo != null) {
                    EventHub.getInstance().info(TAG, "got user info, now getting mobi token")
                    EventHub.setExternalId(userInfo.billing_id)
                    //fetch mobi access token
                    return fetchMobiTokenUsingIdmAccessToken(httpClient, validRefreshToken, userInfo.billing_id)
                } else {
                    // A user-info failure with 400, 401 or 403 reads as an expired refresh. Any
                    // other code, including a 2xx with an empty body, becomes an HttpException.
                    return when (userInfoResponse.code()) {
                        400, 401, 403 -> RefreshResult(RefreshTokensExpiredException(), null, null)
                        else -> RefreshResult(HttpException(userInfoResponse), null, null)
                    }
                }
            } else {
                val errorWrapper: ErrorWrapper = AuthErrors.fromRetrofitResponse(response)
                val code = response.code()
                // Branch order decides the result. IDAM4011 wins on any status, a 5xx while config
                // is single-pass reports a mode change, and 400, 401 or 403 without IDAM4008 or
                // IDAM4009 means expired tokens. A 401 carrying IDAM4008 skips the expiry branch,
                // fails the IDAM4012 test and ends as HttpException, while a 404 carrying IDAM4012
                // yields UserNotFoundException.
                return when {
                    errorWrapper.errorCode.equals("IDAM4011", true) -> RefreshResult(AccountSuspendedException(code, errorWrapper.errorCode), null, null)
                    code >= 500 && isSinglePassAuthMode() -> RefreshResult(AuthModeChangedException(), null, null)
                    !(errorWrapper.errorCode.equals("IDAM4008", true) || errorWrapper.errorCode.equals("IDAM4009", true))
                            && ((code == 400) || (code == 401) || (code == 403)) -> RefreshResult(RefreshTokensExpiredException(), null, null)
                    errorWrapper.errorCode.equals("IDAM4012", true) -> RefreshResult(UserNotFoundException(), null, null)
                    else -> RefreshResult(HttpException(response), null, null)
                }
            }
        } catch (e: Throwable) {
            EventHub.getInstance().error(TAG, "Error while getting Mobi token through IDAM refresh token: ${e.message}")
            ErrorLogAndJson.logError(TAG, "fetchAuthInfo", e)
            tokenTime = TimeUtils.currentTimeSecs()

            // When IDAM renewal had already succeeded, the result pairs the old Mobi token
            // response and login source with the new IDAM credentials, so the renewed refresh
            // token is returned alongside the error. Otherwise auth info stays null.
            newIdmCredInfo?.let {
                authenticationInfo = AuthenticationInfo.CREATOR.create(currentAuthInfo.authTokenResponse, it, currentAuthInfo.loginSource)
            }
            return RefreshResult(e, authenticationInfo, tokenTime)
        }
    }

    /**
     * Renew Mobi token using IDAM pass through API
     */
    @Throws(AuthenticationException::class)
    override fun renewMobiTokensUsingIDAMInfo(client: OkHttpClient,
                                              idmCredentialInfo: IdmCredentialInfo,
                                              billingId: String): RefreshResult {

        //fetch access token, as we have user token from IDAM
        val authApi = IdmAuthApiFactory.create(this, client)
        // Same ext_assertion exchange as fetchMobiTokenUsingIdmAccessToken, but the given
        // credential info is attached unchanged instead of a new one being built, so its stored
        // token time and expiry are kept.
        val postData = TokenRequestPostData()

        postData.grant_type = "ext_assertion"
        postData.ext_assertion = idmCredentialInfo.assertion//IDAM access token
        postData.ext_assertion_source = "idamservice"
        postData.ext_credential = billingId
        postData.scope = "role_verified_identity"
        val response = authApi.getAuthTokenFromIdmAuth("authentication", postData).execute()

        val tokenTime = TimeUtils.currentTimeSecs()

        // A non-2xx reply is thrown to the caller rather than mapped into the RefreshResult.
        if (!response.isSuccessful) {
            throw AuthenticationException(response)
        }

        val receivedToken = response.body()
        if (receivedToken != null) {
            // The login source is fixed at 0 here, as in the login path, instead of being copied
            // from earlier auth info.
            val authInfo = AuthenticationInfo.CREATOR.create(receivedToken, idmCredentialInfo, 0)

            return if (authInfo.isValid()) {
                RefreshResult(null, authInfo, tokenTime)
            } else {
                RefreshResult(NoTokenToRefresh(), null, null)
            }
        }
        EventHub.getInstance().error(TAG, "fetching mobi token failed for some reason, returning no token")
        return RefreshResult(NoTokenToRefresh(), null, null)
    }

    override fun resetAuthAPI() {
        IdmAuthApiFactory.reset(this)
    }

}
