/*
 * Signs a user in against an external OAuth server and trades the result for a mobi token, then
 * renews that token later. login runs a four-step chain: a password grant in getCspireAuthToken,
 * user info from getUserInfo, then fetchMobiToken posts the OAuth access token with the omnia_id
 * to the secure service, and the omnia_id becomes the EventHub external id. fetchAuthInfo repeats
 * the chain from a stored refresh token, while renewMobiTokensUsingIDAMInfo skips the OAuth server
 * and resends the stored assertion. The host from OperatorConfig sets a server level, which picks
 * the CSpireAuthAPI methods and the host for the OAuth calls. Both Retrofit services are cached in
 * companion fields shared by all instances until resetAuthAPI clears them.
 */
package com.symerex.client.connect.mobile.idmplugins.cspire

import android.util.Base64
import androidx.annotation.IntDef
import app.connect.component.ConnectComponentImpl
import com.symerex.client.auth.AuthModeChangedException
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.mobiidm.MobiAutoLoginIdmPlugin
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

class CSpireIdmPlugin : MobiAutoLoginIdmPlugin(), IdmAuthPlugin {

    /**
     * Source-only marker that limits an Int to the three server-level constants in the companion;
     * it is applied to the cspireAuthServerLevel getter and to the parameter of
     * isCspireOAuthServiceRequired.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(CSPIRE_PROD, CSPIRE_INT, CSPIRE_STAGING)
    annotation class CSpireServerLevel

    /**
     * Returns null for blank credentials or when either OAuth body is null; error responses are
     * not caught here, so the AuthenticationException thrown by the helpers reaches the caller.
     */
    override fun login(
        client: OkHttpClient,
        username: String,
        password: String
    ): AuthenticationInfo? {
        EventHub.getInstance().debug(TAG, "loginWithUsernamePassword called")

        val userPreferences = (AppManager.appDependencies as ConnectComponentImpl).userPreferences
        // isAuthModeChanged later compares this stored false with the client config, so a refresh
        // reports an auth mode change once single-pass auth is enabled in config.
        userPreferences.setSinglePass(false)

        if (!StringUtils.hasText(username) || !StringUtils.hasText(password)) {
            return null
        }

        //Step:1 to get oauth token from cspire auth server
        val tokenResponse = getCspireAuthToken(client, username, password)
        // getCspireAuthToken already throws on error responses, so a null body here means a
        // successful reply with no token, and the method falls through to return null.
        val token = tokenResponse.body()
        if (token != null) {
            //Step:2 to get user info from cspire auth server
            val cSpireUserInfoResponse = getUserInfo(client, token.accessToken)
            val cSpireUserInfo = cSpireUserInfoResponse.body()

            if (cSpireUserInfo != null) {
                //Step:3 to get mobi token from mobi server 
                val authTokenResponse: RefreshResult =
                    fetchMobiToken(client, token, cSpireUserInfo.principal.attributes.omnia_id)

                //Step:4 to set the omnia_id as external id
                val id = cSpireUserInfo.principal.attributes.omnia_id
                EventHub.getInstance()
                // Runs only after fetchMobiToken has returned, so if that step throws, no external
                // id is set.
                EventHub.setExternalId(id)

                return authTokenResponse.authInfo
            }
        }

        return null
    }

    /**
     * Checks run in this order: auth mode change, missing auth info, missing credential info, then
     * the refresh chain. Every Throwable from the chain is logged and ends as noTokenToRefresh,
     * except RefreshTokensExpiredException, which is handed back inside the RefreshResult.
     */
    override fun fetchAuthInfo(
        client: OkHttpClient,
        authenticationInfo: AuthenticationInfo?
    ): RefreshResult {

        //check for auth mode change
        if (isAuthModeChanged()) {
            EventHub.getInstance().error(TAG, "Detected Change in Authentication Mode")
            return RefreshResult(AuthModeChangedException(), null, null)
        }

        if (authenticationInfo == null) {
            EventHub.getInstance().error(TAG, "could not read cspire auth token response from shared prefs")
            return RefreshResult.noTokenToRefresh()
        }

        //check for idm credentials
        val idmCredentialInfo = authenticationInfo.idmCredentialInfo
        if (idmCredentialInfo == null) {
            EventHub.getInstance().error(TAG, "IDM token not found")
            return RefreshResult.noTokenToRefresh()
        }

        try {
            //Step:1 to refresh oauth token from cspire auth server
            val refreshedCspireAuthToken = getCspireAuthTokenByRefreshToken(
                client, idmCredentialInfo
            )

            if (refreshedCspireAuthToken == null) {
                val errorMsg = "could not refresh cspire token"
                EventHub.getInstance().error(TAG, errorMsg)
                // A plain Throwable carries the message as the result's error.
                return RefreshResult(Throwable(errorMsg), null, null)
            }

            //Step:2 create creds with new access token; the result is not used
            createIdmCredentialInfo(
                refreshedCspireAuthToken,
                TimeUtils.nowSecs(),
                idmCredentialInfo.credential
            )
            EventHub.getInstance().info(TAG, "Got Cspire access token successfully")

            //Step:3 to get user info from cspire auth server
            val cSpireUserInfo = getUserInfo(client, refreshedCspireAuthToken.accessToken)

            val userInfo = cSpireUserInfo.body()

            if (userInfo != null) {
                EventHub.getInstance()
                    .info(TAG, "Got Cspire omnia_id {}", userInfo.principal.attributes.omnia_id)
                val id = userInfo.principal.attributes.omnia_id
                EventHub.getInstance()
                EventHub.setExternalId(id)

                //Step:4 to get mobi token from mobi server
                return fetchMobiToken(
                    client, refreshedCspireAuthToken, userInfo.principal.attributes.omnia_id
                )

            } else {
                EventHub.getInstance().error(TAG, "could fetch cspire user info")

            }
        } catch (e: Throwable) {
            EventHub.getInstance().error(
                TAG, "Error while getting Mobi token through CSpire refresh token: $e"
            )
            // Only this exception type is returned as the error; AuthenticationException or
            // HttpException from the helpers falls through to noTokenToRefresh below.
            if (e is RefreshTokensExpiredException) {
                return RefreshResult(e, null, null)
            }
        }

        // Reached when the user-info body is null or when a caught exception was not
        // RefreshTokensExpiredException.
        return RefreshResult.noTokenToRefresh()
    }

    override fun logout(client: OkHttpClient, data: AuthenticationInfo) {
    }

    override fun isExternalIdm(): Boolean {
        return true
    }

    /**
     * Clearing both cached services makes the next getCSpireOAuthService or
     * getCSpireSecureAuthService call rebuild them, reading the host, server level and client
     * again. The fields live in the companion, so this affects every instance.
     */
    override fun resetAuthAPI() {
        cSpireAuthAPIInstance = null
        cSpireSecureAuthAPIInstance = null
    }

    /**
     * Sends idmCredentialInfo.assertion and externalId straight to the secure service without
     * contacting the OAuth server. The same idmCredentialInfo goes unchanged into the new
     * AuthenticationInfo. An error response throws AuthenticationException out of
     * getAuthTokenFromCSpireAuth, and it is not caught here.
     */
    override fun renewMobiTokensUsingIDAMInfo(
        client: OkHttpClient, idmCredentialInfo: IdmCredentialInfo, externalId: String?
    ): RefreshResult {
        val authenticationInfo: Response<Token> = getAuthTokenFromCSpireAuth(
            client, idmCredentialInfo.assertion, externalId
        )
        // Taken after the response arrives and passed to RefreshResult.of as the capture time.
        val capturedTime = TimeUtils.nowSecs()
        val tokenResult: Token? = authenticationInfo.body()
        if (tokenResult != null && StringUtils.hasText(tokenResult.accessToken)) {
            EventHub.getInstance().info(TAG, "Successfully renewed mobi token")
            return RefreshResult.of(
                com.symerex.client.auth.data.AuthenticationInfo.from(tokenResult, idmCredentialInfo),
                capturedTime
            )
        } else {
            EventHub.getInstance().error(TAG, "could not renew mobi token")
            return RefreshResult.noTokenToRefresh()
        }
    }

    /**
     * Password grant against the OAuth server. Prod and staging call getOAuthToken on the OAuth
     * host; integration calls getOAuthTokenINT through the secure host with the form content-type
     * interceptor. execute() is synchronous, so on Android this cannot run on the main thread.
     */
    private fun getCspireAuthToken(
        client: OkHttpClient, user_name: String, password: String
    ): Response<Token> {
        val cSpireAuthAPI = getCSpireOAuthService(client)

        val response =
            if (isCspireOAuthServiceRequired(cspireAuthServerLevel)) cSpireAuthAPI.getOAuthToken(
                cspireAuthHeader, user_name, password, "password"
            )
                .execute() else cSpireAuthAPI.getOAuthTokenINT(
                cspireAuthHeader, user_name, password, "password"
            ).execute()

        // Error responses are logged and rethrown as AuthenticationException holding the response,
        // and login lets it propagate.
        if (MobiRestUtility.isErrorResponse(response)) {
            EventHub.getInstance()
                .debug(TAG, "loginWithUsernamePassword getCspireAuthToken() Reason:${response.message()}")
            EventHub.getInstance().debug(
                TAG, "loginWithUsernamePassword getCspireAuthToken() Body :${response.errorBody()}"
            )
            val error = AuthenticationException(response)

            throw error
        } else {

            return response

        }
    }

    /**
     * Same level split as getCspireAuthToken: getOAuthUserInfo for prod and staging, getUserInfo
     * for integration, each with the Basic header and the bearer access token.
     */
    private fun getUserInfo(
        client: OkHttpClient, access_token: String
    ): Response<CSpireUserInfo> {
        val cSpireAuthAPI = getCSpireOAuthService(client)
        val response = if (isCspireOAuthServiceRequired(cspireAuthServerLevel)) cSpireAuthAPI.getOAuthUserInfo(
            cspireAuthHeader, "authentication", access_token
        )
            .execute() else cSpireAuthAPI.getUserInfo(
            cspireAuthHeader, "authentication", access_token
        ).execute()

        if (MobiRestUtility.isErrorResponse(response)) {
            EventHub.getInstance()
                .error(TAG, "loginWithUsernamePassword getUserInfo() Reason:${response.message()}")
            EventHub.getInstance().error(
                TAG, "loginWithUsernamePassword getUserInfo() Body :${response.errorBody()}"
            )

            throw AuthenticationException(response)
        }

        return response

    }

    /**
     * Rebuilt on every access as HTTP Basic credentials from the client id and secret joined by a
     * colon. Example: id "abc", secret "xyz" gives "abc:xyz", encoded as "YWJjOnh5eg==", so the
     * header is "Basic YWJjOnh5eg==". NO_WRAP keeps the value on one line.
     */
    private val cspireAuthHeader: String
        private get() {
            val mobitTokenAuthString =
                OperatorConfig.getOauthClientId() + ":" + OperatorConfig.getOauthClientSecret()
            val authHeader =
                "Basic " + Base64.encodeToString(
                    mobitTokenAuthString.toByteArray(),
                    Base64.NO_WRAP or Base64.URL_SAFE
                )
            return authHeader
        }
    /**
     * Plain substring checks on the host, with "integration" tested first, so a host containing
     * both words resolves to CSPIRE_INT; any other host counts as CSPIRE_PROD.
     */
    private val cspireAuthServerLevel: Int
        @CSpireServerLevel get() {
            val host = OperatorConfig.getHost()
            return if (host.contains("integration")) {
                CSPIRE_INT
            } else if (host.contains("staging")) {
                CSPIRE_STAGING
            } else {
                CSPIRE_PROD
            }
        }

    /**
     * True for prod and staging, false only for integration; this choice selects both the API
     * methods and the host the OAuth service is built for.
     */
    private fun isCspireOAuthServiceRequired(@CSpireServerLevel cspireServerLevel: Int): Boolean {
        return cspireServerLevel == CSPIRE_PROD || cspireServerLevel == CSPIRE_STAGING
    }

    /**
     * On success, wraps the mobi token in AuthenticationInfo together with a new IdmCredentialInfo
     * that keeps the OAuth access and refresh tokens and externalId, which fetchAuthInfo later
     * uses to refresh. The credential and the result share one capturedTime.
     */
    private fun fetchMobiToken(
        client: OkHttpClient, oauthTokens: Token, externalId: String
    ): RefreshResult {

        getAuthTokenFromCSpireAuth(client, oauthTokens.accessToken, externalId).let {
            val capturedTime = TimeUtils.nowSecs()
            val tokenResult: Token? = it.body()
            if (tokenResult != null && StringUtils.hasText(tokenResult.accessToken)) {
                EventHub.getInstance().info(TAG, "Successfully got mobi token")
                return RefreshResult.of(
                    AuthenticationInfo.from(
                        tokenResult, createIdmCredentialInfo(
                            oauthTokens, capturedTime, externalId
                        )
                    ), capturedTime
                )
            } else {
                EventHub.getInstance().error(TAG, "could not get mobi token")
            }
        }
        return RefreshResult.noTokenToRefresh()
    }

    /**
     * The grant type string is fixed; externalId goes into the credential slot that fetchAuthInfo
     * passes on when it rebuilds credentials.
     */
    private fun createIdmCredentialInfo(
        token: Token, capturedTime: Long, externalId: String?
    ): IdmCredentialInfo {
        return IdmCredentialInfo(
            "cspire_username_ip", //app specific idm grant type like "cspire_username_pwd".
            token.accessToken, //access token
            token.expiresIn.toInt(),//expires in
            capturedTime,//captured time
            externalId,//credential
            token.refreshToken//refresh token
        )
    }

    /**
     * Posts ext_assertion and ext_credential as form data through the secure service, whose
     * Retrofit comes from AppManager.createIdmPlugin(), not from the OAuth host.
     */
    private fun getAuthTokenFromCSpireAuth(
        client: OkHttpClient, cSpireOauthToken: String?, externalId: String?
    ): Response<Token> {
        val cSpireAuthAPI = getCSpireSecureAuthService(client)
        val cSpireLoginPostData = CSpireLoginPostData()
        cSpireLoginPostData.ext_assertion = cSpireOauthToken
        cSpireLoginPostData.ext_credential = externalId

        val response = cSpireAuthAPI.getAuthTokenFromCSpireAuth(
            "authentication", cSpireLoginPostData
        ).execute()

        if (MobiRestUtility.isErrorResponse(response)) {
            EventHub.getInstance()
                .debug(TAG, "loginWithUsernamePassword getUserInfo() Reason:${response.message()}")
            EventHub.getInstance()
                .debug(TAG, "loginWithUsernamePassword getUserInfo() Body :${response.errorBody()}")

            throw AuthenticationException(response)
        }

        return response
    }

    /**
     * Built lazily and cached; once set, the client passed on later calls is ignored until
     * resetAuthAPI clears the cache.
     */
    @Synchronized
    private fun getCSpireSecureAuthService(client: OkHttpClient): CSpireAuthAPI {
        if (cSpireSecureAuthAPIInstance == null) {
            val retrofit = AppManager.createIdmPlugin().getRetrofit(client)
            cSpireSecureAuthAPIInstance = retrofit.create(CSpireAuthAPI::class.java)
        }

        return cSpireSecureAuthAPIInstance!!
    }

    /**
     * Level is read only when the service is first built. Prod and staging use the OAuth host and
     * port with the client unchanged. Integration wraps a copy of the client with
     * formContentInterceptor and targets the secure host on port 443.
     */
    @Synchronized
    private fun getCSpireOAuthService(client: OkHttpClient): CSpireAuthAPI {
        if (cSpireAuthAPIInstance == null) {
            var clientTmp = client
            val connector =
                if (isCspireOAuthServiceRequired(cspireAuthServerLevel)) MobiRestConnector(
                    MobiRestSettings(
                        "https",
                        OperatorConfig.getOauthHost(),
                        OperatorConfig.getOauthPort().toInt()
                    )
                ) else {
                    val newClient = client.newBuilder()
                    newClient.addInterceptor { chain: Interceptor.Chain ->
                        formContentInterceptor(chain)
                    }
                    clientTmp = newClient.build()
                    MobiRestConnector(
                        MobiRestSettings(
                            "https", OperatorConfig.getSecureHost(), 443
                        )
                    )
                }
            cSpireAuthAPIInstance = connector.getRetrofit(clientTmp).create(
                CSpireAuthAPI::class.java
            )

        }

        return cSpireAuthAPIInstance!!
    }

    /**
     * Refresh-token grant with the same level split. On failure: an error JSON whose "error" is
     * "invalid_grant" throws RefreshTokensExpiredException, an unparseable body is only logged,
     * then 401 or 403 also counts as expired and any other code throws HttpException. Example: 400
     * with {"error":"invalid_request"} becomes HttpException; 403 with an HTML body fails parsing
     * and is then reported as expired.
     */
    private fun getCspireAuthTokenByRefreshToken(
        client: OkHttpClient, idmCredentialInfo: IdmCredentialInfo
    ): Token? {
        val cSpireAuthAPI = getCSpireOAuthService(client)
        val refreshToken = idmCredentialInfo.refreshToken
        val response =
            if (isCspireOAuthServiceRequired(cspireAuthServerLevel)) cSpireAuthAPI.getOAuthTokenByRefreshToken(
                cspireAuthHeader, "authentication", "refresh_token", refreshToken
            )
                .execute() else cSpireAuthAPI.getAuthTokenByRefreshToken(
                cspireAuthHeader, "authentication", "refresh_token", refreshToken
            ).execute()

        if (!response.isSuccessful) {
            if (response.errorBody() != null) {
                //an expired refresh token is reported as "invalid_grant" in the error json
                val errorResponseStr = response.errorBody()!!.string()
                try {
                    val error = JSONObject(errorResponseStr).getString("error")

                    if ("invalid_grant" == error) {
                        throw RefreshTokensExpiredException()
                    }

                } catch (e: JSONException) {
                    EventHub.getInstance().error(TAG, "could not parse error response from cspire idm")

                }
            }

            if (response.code() == 401 || response.code() == 403) {
                throw RefreshTokensExpiredException()
            }

            throw HttpException(response)
        }

        // A successful response with no body throws a plain Throwable, which fetchAuthInfo turns
        // into noTokenToRefresh.
        return if (response.body() != null) {
            response.body()!!
        } else {
            throw Throwable("No token response values")
        }
    }

    /**
     * Stored SinglePass defaults to false when absent; any difference from
     * ClientUtils.isSinglePassAuthEnabled(config) counts as a change.
     */
    fun isAuthModeChanged(): Boolean {
        val config = (AppManager.appDependencies as ConnectComponentImpl).clientConfig
        val userPreferences = (AppManager.appDependencies as ConnectComponentImpl).userPreferences

        return userPreferences.preferences.getBoolean("SinglePass", false) != ClientUtils.isSinglePassAuthEnabled(
            config
        )
    }

    companion object {
        private const val TAG = "CSpireIdmPlugin"
        /**
         * Nullable caches shared across instances, filled by the getters below and cleared by
         * resetAuthAPI.
         */
        private var cSpireAuthAPIInstance: CSpireAuthAPI? = null
        private var cSpireSecureAuthAPIInstance: CSpireAuthAPI? = null

        /**
         * Values exist only for the IntDef check and the comparisons in cspireAuthServerLevel and
         * isCspireOAuthServiceRequired.
         */
        private const val CSPIRE_PROD = 0
        private const val CSPIRE_INT = 1
        private const val CSPIRE_STAGING = 2

        /**
         * Applied to every request on the integration OAuth client. addHeader appends, so the old
         * Content-Type is removed first to leave a single header with the form-encoded type.
         */
        @JvmStatic
        fun formContentInterceptor(chain: Interceptor.Chain): okhttp3.Response {
            val original = chain.request()

            // Customize the request
            val requestBuilder = original.newBuilder()
            requestBuilder.removeHeader("Content-Type")
            requestBuilder.addHeader(
                "Content-Type", "application/x-www-form-urlencoded"
            )
            val request = requestBuilder.build()
            return chain.proceed(request)
        }
    }
}
