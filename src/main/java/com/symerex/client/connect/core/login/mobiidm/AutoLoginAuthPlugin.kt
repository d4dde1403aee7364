/*
 * Obtains and refreshes auto-login tokens from the identity service without user credentials,
 * using either a device-id (HSN) flow or an IP-address flow. autoLogin picks the source from
 * ClientUtils, and getAuthTokenForAutoLogin sends the matching request and rejects error
 * responses. The resulting token is wrapped in an AuthenticationInfo tagged with the source's
 * ordinal. refreshAutoLoginToken later reads that stored number back to choose which refresh body
 * to post, so the two must stay in step. Every request uses Retrofit's blocking execute, so each
 * method holds the calling thread until the server replies.
 */
package com.symerex.client.connect.core.login.mobiidm

import android.os.Build
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import java.util.Locale

/**
 * Implements auto login and its token refresh inside MobiAuthPlugin for the HSN (device id)
 * and IP address login sources.
 */
class AutoLoginAuthPlugin : MobiAuthPlugin {

    @Throws(AuthenticationException::class)
    fun autoLogin(
        httpClient: OkHttpClient
    ): AuthenticationInfo {
        EventHub.getInstance().debug(TAG, "Auto login invoked")
        // The HSN flag decides the source: DeviceId when it is enabled, IPAddress in every other
        // case.
        val loginSource = if (ClientUtils.isHsnAutologinEnabled()) AuthController.LoginSource.DeviceId else AuthController.LoginSource.IPAddress
        val authTokenForAutologinResponse = getAuthTokenForAutoLogin(loginSource, httpClient)
        // A successful status with an empty body is still treated as a failure, and the response
        // is passed into the exception.
        val token = authTokenForAutologinResponse.body()
            ?: throw AuthenticationException(authTokenForAutologinResponse)

        // Only the ordinal of LoginSource is stored, so the numeric cases in refreshAutoLoginToken
        // depend on the declaration order of that enum.
        return AuthenticationInfo.create(token, null, loginSource.ordinal)
    }

    @Throws(AuthenticationException::class)
    fun refreshAutoLoginToken(
        httpClient: OkHttpClient,
        previousAuthenticationInfo: AuthenticationInfo,
        extCredential: String?
    ): RefreshResult {
        EventHub.getInstance().debug(TAG, "Auto Login Refresh flow invoked")
        val api = getIdmAuthService(httpClient)
        // 1: IP address login, 2: HSN device id login
        val postData = when (previousAuthenticationInfo.loginSource) {
            1 -> createIpTokenRefreshPostData(
                previousAuthenticationInfo.authTokenResponse.refreshToken, extCredential
            )
            2 -> createHsnTokenRefreshPostData(
                previousAuthenticationInfo.authTokenResponse.refreshToken
            )
            else -> {
                // Any other stored source posts an empty TokenRequestPostData instead of failing
                // here, leaving the outcome to the server's reply.
                TokenRequestPostData()
            }
        }
        val tokenResponse =
            api.getAutoLoginRefreshToken("authentication", postData).execute()
        // The timestamp is taken after the call returns and is recorded in the RefreshResult only
        // when a valid token is produced.
        val timestampMillis = TimeUtils.getCurrentTimeMillis()
        if (!tokenResponse.isSuccessful) {
            throw AuthenticationException(tokenResponse)
        }
        val token = tokenResponse.body() ?: run {
            EventHub.getInstance().error(TAG, "fetching autoLogin refresh token failed, returning no token")
            throw AuthenticationException(tokenResponse)
        }
        // The original loginSource is carried forward. If the new info fails isValid, the method
        // returns a NoTokenToRefresh result with no info and no timestamp instead of throwing.
        return AuthenticationInfo.create(
            token, null, previousAuthenticationInfo.loginSource
        ).takeIf(AuthenticationInfo::isValid)?.let { RefreshResult(null, it, timestampMillis) }
            ?: RefreshResult(NoTokenToRefresh(), null, null)
    }

    @Throws(AuthenticationException::class)
    private fun getAuthTokenForAutoLogin(
        loginSource: AuthController.LoginSource, httpClient: OkHttpClient
    ): Response<Token> {
        val api: IdmAuthAPI = getIdmAuthService(httpClient)
        val authTokenForAutologinResponse: Response<Token>
        EventHub.getInstance().info(TAG, "getting mobi access token for Auto Login")
        authTokenForAutologinResponse = if (loginSource == AuthController.LoginSource.DeviceId) {
            getAuthTokenForHSNAutoLogin(api)
        } else {
            getAuthTokenForIPAutoLogin(api)
        }
        // Error responses are logged with both their message and error body before the exception
        // is thrown, so failures are reported at this level.
        if (MobiRestUtility.isErrorResponse(authTokenForAutologinResponse)) {
            EventHub.getInstance()
                .error(TAG, "Failed to get access token for Auto Login Reason:" + authTokenForAutologinResponse.message())
            EventHub.getInstance()
                .error(TAG, "Failed to get access token for Auto Login Body :" + authTokenForAutologinResponse.errorBody())
            throw AuthenticationException(authTokenForAutologinResponse)
        }
        return authTokenForAutologinResponse
    }

    private fun getAuthTokenForIPAutoLogin(api: IdmAuthAPI): Response<Token> {
        val accessToken: Call<Token> = api.getIPAutoLoginToken("authentication")
        return accessToken.execute()
    }

    private fun getAuthTokenForHSNAutoLogin(api: IdmAuthAPI): Response<Token> {
        val postData = TokenRequestPostData()
        // The device id joins the managed model and the device's unique id with a colon. For
        // example, a Build.MODEL of "MOBI-SECTV" yields "FRC1-MOBI:" followed by the id.
        postData.device_id = createHsnAuthDeviceId()
        postData.device_signature = ""
        postData.grant_type = "device_auth"
        postData.scope = "role_verified_identity"

        val accessToken: Call<Token> = api.getHSNAutoLoginToken("authentication", postData)
        return accessToken.execute()
    }

    private fun createIpTokenRefreshPostData(
        refreshToken: String, extCredential: String?
    ): TokenRequestPostData {
        val postData = TokenRequestPostData()
        postData.refresh_token = refreshToken
        postData.grant_type = "refresh_token"
        // The IP refresh body differs from the HSN one only by this ext_credential field, which
        // may be null.
        postData.ext_credential = extCredential
        postData.scope = "role_verified_identity"
        return postData
    }

    /**
     * Create the HSN Auth device ID.
     *
     * @return The deviceId in the format STB_MODEL:STB_UNIQUE_ID
     */
    private fun createHsnAuthDeviceId(): String {
        return getManagedStbModel() + ":" + DeviceUtils.getDeviceId(AppManager.appContext)
    }

    private fun getManagedStbModel(): String {
        val strAndroidModel = Build.MODEL
        // Both sides are lowercased with Locale.ROOT, so the match ignores case the same way in
        // any device locale, and "mobi-buckeye" matches as well.
        val mobiBuckeyeModel = true == strAndroidModel.lowercase(Locale.ROOT)
            .equals("MOBI-Buckeye".lowercase(Locale.ROOT))
        val mobiSectvModel = true == strAndroidModel.lowercase(Locale.ROOT)
            .equals("MOBI-SECTV".lowercase(Locale.ROOT))
        val frcIShentelModel = true == strAndroidModel.lowercase(Locale.ROOT)
            .equals("FRC1-SHENTEL".lowercase(Locale.ROOT))

        // The three listed models all map to one shared name, and any other model string is
        // returned unchanged.
        return if (mobiSectvModel || mobiBuckeyeModel || frcIShentelModel) "FRC1-MOBI" else strAndroidModel
    }

    /**
     * The HSN refresh body has the same refresh_token, grant_type and scope fields as the IP one,
     * without ext_credential.
     */
    private fun createHsnTokenRefreshPostData(refreshToken: String): TokenRequestPostData {
        val postData = TokenRequestPostData()
        postData.refresh_token = refreshToken
        postData.grant_type = "refresh_token"
        postData.scope = "role_verified_identity"
        return postData
    }

    companion object {
        /**
         * This tag labels every EventHub log entry written by this class.
         */
        private const val TAG = "AutoLoginAuthPlugin"
    }
}
