/*
 * Signs a user in with a single password-grant request to the authentication endpoint and keeps
 * the returned token as the whole AuthenticationInfo, with no IDAM credential info. Because
 * nothing is kept to renew with, fetchAuthInfo and renewMobiTokensUsingIDAMInfo both return
 * NoTokenToRefresh, and logout makes no call. Login first records single-pass mode through
 * setSinglePass(true), the counterpart of the two-pass plugin's setSinglePass(false).
 */
package com.symerex.client.connect.core.login.mobiidm

import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.MobiRestUtility
import com.symerex.platform.identity.dto.Token

import app.connect.component.ConnectComponentImpl

import okhttp3.OkHttpClient

import retrofit2.Response

class SinglePassIdmPlugin : MobiAutoLoginIdmPlugin(), IdmAuthPlugin, MobiAuthPlugin {

    companion object {

        private const val TAG = "SinglePassIdmPlugin"

        private const val ROLE_VERIFIED_IDENTIFY = "role_verified_identity"
        private const val GRANT_TYPE_PASSWORD = "password"
        private const val OPERATOR_IDAM = "operator_idam"
    }

    /**
     * Get auth token using username/password.
     */
    @Throws(AuthenticationException::class)
    private fun getAuthToken(httpClient: OkHttpClient, username: String, password: String): Response<Token> {
        val postData = TokenRequestPostData()
        postData.grant_type = GRANT_TYPE_PASSWORD
        postData.username = username
        postData.password = password
        postData.scope = ROLE_VERIFIED_IDENTIFY
        // Unlike the two-pass IDAM password request, this one sends no OAuth client id, secret or
        // device id.
        postData.ext_credential_source = OPERATOR_IDAM

        val authApi = IdmAuthApiFactory.create(this, httpClient)
        EventHub.getInstance().info(TAG, "getting auth token for userid and password")
        val response = authApi.getAuthTokenFromIdmAuth("authentication", postData).execute()
        // An error reply throws here, so login's null-body check only catches a success with an
        // empty body.
        if (MobiRestUtility.isErrorResponse(response)) {
            EventHub.getInstance().error(TAG, "loginWithUsernamePassword getAccessToken() Reason:${response.message()}")
            EventHub.getInstance().error(TAG, "loginWithUsernamePassword getAccessToken() Body :${response.errorBody()}")
            throw AuthenticationException(response)
        }
        return response
    }

    override fun isExternalIdm(): Boolean {
        return false
    }

    final override fun resetAuthApiInstance() {
        IdmAuthApiFactory.reset(this)
    }

    final override fun getIdmAuthService(client: OkHttpClient): IdmAuthAPI {
        return IdmAuthApiFactory.create(this, client)
    }

    override fun isAuthModeChanged(): Boolean {
        // Always false, so fetchAuthInfo never reports a mode change for this plugin.
        return false
    }

    /**
     * Single-pass mode has no token refresh.
     */
    override fun fetchAuthInfo(httpClient: OkHttpClient, currentAuthInfo: AuthenticationInfo?): RefreshResult {
        return RefreshResult(NoTokenToRefresh(), null, null)
    }

    /**
     * Performs SINGLE-PASS login using username and password.
     *
     * @param username The username
     * @param password The user's password
     * @return The authentication info built from the received token.
     */
    @Throws(AuthenticationException::class)
    override fun login(httpClient: OkHttpClient, username: String, password: String): AuthenticationInfo? {
        EventHub.getInstance().debug(TAG, "Single pass login invoked")
        // Preferences are read from the app-wide component at each login, so
        // AppManager.appDependencies must be a ConnectComponentImpl by then, or the cast throws.
        val userPrefs = (AppManager.appDependencies as ConnectComponentImpl).userPreferences
        // The mode is saved before the request, so a failed attempt still leaves single-pass
        // recorded.
        userPrefs.setSinglePass(true)

        //Make Auth call with username and password
        val authTokenResponse = getAuthToken(httpClient, username, password)
        val mobiAuthToken = authTokenResponse.body() ?: throw AuthenticationException(authTokenResponse)

        // The credential info is null and the login source is 0, so nothing in the result can
        // drive an IDAM refresh.
        return AuthenticationInfo.CREATOR.create(mobiAuthToken, null, 0)
    }

    override fun logout(httpClient: OkHttpClient, authInfo: AuthenticationInfo?) {
        //intentional
    }

    override fun renewMobiTokensUsingIDAMInfo(client: OkHttpClient, idmCredentialInfo: IdmCredentialInfo, billingId: String): RefreshResult {
        return RefreshResult(NoTokenToRefresh(), null, null)
    }

    override fun resetAuthAPI() {
        IdmAuthApiFactory.reset(this)
    }

}
