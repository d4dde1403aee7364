/*
 * Signs in through an external OAuth service in three steps. A password or refresh-token grant
 * returns an OAuth Token; a user-info call with that access token returns mobi_id; the secure auth
 * service then trades both for the app Token, wrapped in AuthenticationInfo. The OAuth tokens and
 * mobiId are kept in IdmCredentialInfo so that fetchAuthInfo can refresh later and
 * renewMobiTokensUsingIDAMInfo can skip the OAuth step. Both Retrofit services are cached in the
 * companion object, shared by all instances, created lazily under one lock and cleared by
 * resetAuthAPI. A change in the single-pass setting stops a refresh before any request is sent.
 */
package com.symerex.client.connect.mobile.idmplugins.arvig

import android.util.Base64
import com.google.gson.JsonSyntaxException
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
import app.connect.component.ConnectComponentImpl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.HttpException
import java.io.IOException

/**
 * Arvig IDM plugin implementation
 */
open class ArvigIdmPlugin : MobiAutoLoginIdmPlugin(), IdmAuthPlugin {

  /**
   * Double-checked locking: the volatile field is read without the lock, then read again inside
   * it, so concurrent first calls create only one service. Only the client from the creating call
   * is used; later clients are ignored until resetAuthAPI.
   */
  private fun getArvigSecureAuthService(client: OkHttpClient): com.symerex.client.connect.mobile.idmplugins.arvig.ArvigAuthAPI {
    var instance = ArvigSecureAuthAPIInstance
    if (instance == null) {
      synchronized(singletonAccessLock) {
        instance = ArvigSecureAuthAPIInstance
        if (instance == null) {

          // This service is built from the Retrofit of the plugin that AppManager creates, not
          // from the OAuth host used below.
          instance = AppManager.createIdmPlugin().getRetrofit(
                  client).create(com.symerex.client.connect.mobile.idmplugins.arvig.ArvigAuthAPI::class.java)
          ArvigSecureAuthAPIInstance = instance
        }
      }
    }

    return instance!!
  }

  private fun getArvigOAuthService(client: OkHttpClient): com.symerex.client.connect.mobile.idmplugins.arvig.ArvigAuthAPI {
    var instance = ArvigAuthAPIInstance
    if (instance == null) {
      synchronized(singletonAccessLock) {
        instance = ArvigAuthAPIInstance
        if (instance == null) {
          // The port comes from configuration as text; a non-numeric value makes parseInt throw
          // NumberFormatException.
          val restConnector = MobiRestConnector(
              MobiRestSettings("https",
                  OperatorConfig.getOauthHost(),
                  Integer.parseInt(OperatorConfig.getOauthPort())))
          // newBuilder derives a separate client, so adding the interceptor leaves the caller's
          // client unchanged.
          val builder = client.newBuilder()
          // Forces a JSON content type on every request to the OAuth service
          val arvigInterceptor = ArvigInterceptor()
          builder.interceptors().add(arvigInterceptor)
          val okHttpClient = builder.build()
          instance = restConnector.getRetrofit(okHttpClient).create(
              com.symerex.client.connect.mobile.idmplugins.arvig.ArvigAuthAPI::class.java)
          ArvigAuthAPIInstance = instance
        }
      }
    }

    return instance!!
  }

  override fun isExternalIdm(): Boolean = true

  /**
   * Compares the stored "SinglePass" flag (false if unset) with the current config. login stores
   * false, so if the config later enables single pass, the two differ and a refresh is refused.
   */
  open fun isAuthModeChanged(): Boolean {
    val dependencies = AppManager.appDependencies
    val wasSinglePassEnable = (dependencies as ConnectComponentImpl).userPreferences.prefs.getBoolean(
        "SinglePass", false)
    val isSinglePassEnable = ClientUtils.isSinglePassAuthEnabled(dependencies.clientConfig)
    return wasSinglePassEnable != isSinglePassEnable
  }

    /**
     * Fetches the new access token using refresh token.
     *
     * @param authInfo The authentication information needed for refreshing the access token.
     *
     * @return RefreshResult The result of refresh token given external service.
     */
  override fun fetchAuthInfo(client: OkHttpClient, authInfo: AuthenticationInfo?): RefreshResult {
    // Checked before anything else, so a mode change never reaches the network.
    if (isAuthModeChanged()) {
      EventHub.instance.error(TAG, "Detected Change in Authentication Mode")
      return RefreshResult(AuthModeChangedException(), null, null)
    }
    // With no stored credentials there is no refresh token to send.
    if (authInfo == null || authInfo.idmCredentialInfo == null) {
      EventHub.instance.error(TAG, "could not read Arvig auth token response from shared prefs")
      return RefreshResult.noTokenToRefresh()
    }
    try {
      val result = getArvigAuthTokenByRefreshToken(client, authInfo.idmCredentialInfo)
      // Errors such as RefreshTokensExpiredException or HttpException are passed up unchanged for
      // the caller to handle.
      if (result.error != null){
        return result
      }
      val updatedAuth = result.authInfo
      if (updatedAuth == null || !updatedAuth.isValid) {
        EventHub.instance.error(TAG, "could not refresh arvig token")
        return RefreshResult.noTokenToRefresh()
      }
      val arvigAuthResponse = updatedAuth.authTokenResponse
      if (StringUtils.isEmpty(arvigAuthResponse.accessToken)) {
        EventHub.instance.error(TAG, "could not refresh Arvig token")
        return RefreshResult.noTokenToRefresh()
      }
      EventHub.instance.debug(TAG, "Got Arvig access token")
      // The new access token is used to look up mobi_id, which is then set as the external id
      // before the exchange.
      val userInfo = getUserInfo(client, arvigAuthResponse.accessToken)
      val arvigMobiIdInfo = userInfo.body() as ArvigMobiIdInfo?
      if (arvigMobiIdInfo == null) {
        EventHub.instance.error(TAG, "could fetch Arvig mobiId info")
        return RefreshResult.noTokenToRefresh()
      }
      EventHub.instance.debug(TAG, "Got Arvig mobi_id {}", arvigMobiIdInfo.mobi_id)
      EventHub.setExternalId(arvigMobiIdInfo.mobi_id)
      return fetchMobiToken(client, arvigAuthResponse, arvigMobiIdInfo.mobi_id)
    } catch (e: IOException) {
      EventHub.instance.error(TAG, "Error while getting Mobi token through Arvig refresh token: $e")
    } catch (e: JsonSyntaxException) {
      EventHub.instance.error(TAG, "Error while getting Mobi token through Arvig refresh token: $e")
    }
    catch (e: AuthenticationException) {
      EventHub.instance.error(TAG, "Error while getting Mobi token through Arvig refresh token: $e")
    }
    // I/O, JSON and authentication failures are logged and end here; other exceptions propagate.
    return RefreshResult.noTokenToRefresh()
  }

  @Throws(IOException::class, AuthenticationException::class)
  private fun fetchMobiToken(client: OkHttpClient,
                             arvigAuthResponse: Token, mobiId: String): RefreshResult {
    // The OAuth access token is sent as ext_assertion and mobiId as ext_credential.
    val mobiToken = getAuthTokenFromArvigAuth(client, arvigAuthResponse.accessToken,
        mobiId).body() as Token?
    val now = TimeUtils.now()
    if (mobiToken == null || !StringUtils.isNotEmpty(mobiToken.accessToken)) {
      EventHub.instance.error(TAG, "could not get mobi token")
      return RefreshResult.noTokenToRefresh()
    }

    // The OAuth access token, its expiry, the refresh token and mobiId are saved with the new
    // Token so that later refreshes and renewals can reuse them.
    val authInfo = AuthenticationInfo.from(mobiToken,
        IdmCredentialInfo("arvigauthservice",
            arvigAuthResponse.accessToken, arvigAuthResponse.expiresIn.toInt(),
            TimeUtils.now(), mobiId, arvigAuthResponse.refreshToken))
    return RefreshResult.of(authInfo, now)
  }

  /**
   * Stores SinglePass as false before anything else, which is the baseline isAuthModeChanged
   * compares against. It returns null for an empty username or password, an empty token body or
   * missing user info, while helper exceptions propagate.
   */
  override fun login(client: OkHttpClient, username: String?, password: String?): AuthenticationInfo? {
    EventHub.instance.debug(TAG, "loginWithUsernamePassword called")
    val dependencies = AppManager.appDependencies
    (dependencies as ConnectComponentImpl).userPreferences.setSinglePass(false)
    if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
      val arvigAuthResponse = getArvigAuthToken(client, username, password).body() as Token?
      if (arvigAuthResponse != null) {
        val userInfo = getUserInfo(client, arvigAuthResponse.accessToken)
        val arvigMobiIdInfo = userInfo.body() as ArvigMobiIdInfo? ?: return null
        val result = fetchMobiToken(client, arvigAuthResponse, arvigMobiIdInfo.mobi_id)
        EventHub.setExternalId(arvigMobiIdInfo.mobi_id)
        // Can still be null when the exchange returned no usable token.
        return result.authInfo
      }
    }

    return null
  }

  /**
   * Nothing is sent to any server, and stored credentials are not touched here.
   */
  override fun logout(client: OkHttpClient, authInfo: AuthenticationInfo?) {}

  /**
   * The next getter call rebuilds each service from the client it is then given.
   */
  override fun resetAuthAPI() {
    ArvigSecureAuthAPIInstance = null
    ArvigAuthAPIInstance = null
  }

  @Throws(IOException::class, AuthenticationException::class)
  private fun getArvigAuthTokenByRefreshToken(client: OkHttpClient,
                                              idmCredentialInfo: IdmCredentialInfo): RefreshResult {
    // The client id and secret go both in the form body and in the Basic header.
    val refreshPostData = ArvigIdmRefreshTokenPostData()
    refreshPostData.client_id = OperatorConfig.getOauthClientId()
    refreshPostData.client_secret = OperatorConfig.getOauthClientSecret()
    refreshPostData.refresh_token = idmCredentialInfo.refreshToken

    val response = getArvigOAuthService(client).getOAuthTokenByRefreshToken(getArvigAuthHeader(), "authentication",
        refreshPostData).execute()

    // 401 or 403 map to RefreshTokensExpiredException, and any other failure to an HttpException
    // carrying the response.
    if (!response.isSuccessful){
      //401 or 403 means the refresh token expired.
      if (response.code() == 401 || response.code() == 403) {
        return RefreshResult(RefreshTokensExpiredException(), null, null)
      }
      return RefreshResult(HttpException(response), null, null)
    }

    // A successful response with no body counts as nothing to refresh; otherwise the new token is
    // combined with the existing credential info.
    return if (response.body() != null) {
      RefreshResult.of(AuthenticationInfo.from(response.body(), idmCredentialInfo),
          TimeUtils.now())
    } else {
      RefreshResult.noTokenToRefresh()
    }
  }

  @Throws(IOException::class, AuthenticationException::class)
  private fun getUserInfo(client: OkHttpClient, accessToken: String): retrofit2.Response<*> {
    val response = getArvigOAuthService(client).getUserInfo("Bearer $accessToken",
        "authentication").execute()
    // Failures are raised as AuthenticationException with the response, so callers can see the
    // status.
    if (MobiRestUtility.isErrorResponse(response)) {
      EventHub.instance.debug(TAG, "loginWithUsernamePassword getUserInfo() Reason:" + response.message())
      EventHub.instance.debug(TAG, "loginWithUsernamePassword getUserInfo() Body :" + response.errorBody())
      throw AuthenticationException(response)
    }
    return response
  }

  @Throws(IOException::class, AuthenticationException::class)
  private fun getAuthTokenFromArvigAuth(client: OkHttpClient, extAssertion: String?,
                                        extCredential: String?): retrofit2.Response<Token> {
    // Uses the cached secure service, not the OAuth service used for the grants.
    val arvigSecureAuthService = getArvigSecureAuthService(client)
    val mobiLoginData = ArvigMobiLoginPostData()
    mobiLoginData.ext_assertion = extAssertion
    mobiLoginData.ext_credential = extCredential

    val response = arvigSecureAuthService.getAuthTokenFromArvigAuth("authentication", mobiLoginData).execute()
    // Same error handling as getUserInfo: log the reason and error body, then throw.
    if (MobiRestUtility.isErrorResponse(response)) {
      EventHub.instance.debug(TAG, "loginWithUsernamePassword getUserInfo() " +
              "Reason:" + response.message())
      EventHub.instance.debug(TAG, "loginWithUsernamePassword getUserInfo() " +
              "Body :" + response.errorBody())
      throw AuthenticationException(response)
    }
    return response
  }

  /**
   * Skips the OAuth service entirely: it reuses the stored assertion with the given extCredential.
   * An empty token gives noTokenToRefresh, and exceptions from the exchange propagate.
   */
  override fun renewMobiTokensUsingIDAMInfo(client: OkHttpClient,
                                            idmCredentialInfo: IdmCredentialInfo, extCredential: String?): RefreshResult {
    val mobiToken = getAuthTokenFromArvigAuth(client,
        idmCredentialInfo.assertion, extCredential).body() as Token?
    val now = TimeUtils.now()
    if (mobiToken == null || !StringUtils.isNotEmpty(mobiToken.accessToken)) {
      EventHub.instance.error(TAG, "could not renew mobi token")
      return RefreshResult.noTokenToRefresh()
    }
    EventHub.instance.info(TAG, "Successfully renewed mobi token")
    return RefreshResult.of(AuthenticationInfo.from(mobiToken, idmCredentialInfo), now)
  }

  private fun getArvigAuthHeader() : String {
    // For id "abc" and secret "xyz" the plain text is "abc:xyz", which encodes to "YWJjOnh5eg==".
    // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the header on one line.
    val plainText = OperatorConfig.getOauthClientId() + ":" + OperatorConfig.getOauthClientSecret()
    return "Basic " + Base64.encodeToString(plainText.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
  }

  /**
   * Password grant: the username, password, client id and secret go in the body, and any error
   * response is thrown as AuthenticationException.
   */
  @Throws(AuthenticationException::class)
  private fun getArvigAuthToken(client: OkHttpClient, userName: String?,
                                password: String?): retrofit2.Response<Token> {
    val arvigOAuthService = getArvigOAuthService(client)
    val postData = ArvigIdmLoginPostData()
    postData.username = userName
    postData.password = password
    postData.client_id = OperatorConfig.getOauthClientId()
    postData.client_secret = OperatorConfig.getOauthClientSecret()

    val response = arvigOAuthService.getOAuthToken(getArvigAuthHeader(), postData).execute()
    if (MobiRestUtility.isErrorResponse(response) ){
      EventHub.instance.debug(TAG, "loginWithUsernamePassword getArvigAuthToken() Reason:" + response.message())
      EventHub.instance.debug(TAG, "loginWithUsernamePassword getArvigAuthToken() Body :" + response.errorBody())
      throw AuthenticationException(response)
    }
    return response
  }

  companion object {

    private val TAG = "ArvigIdmPlugin"

    /**
     * Volatile so that the unlocked first read in the getters sees an instance published by
     * another thread.
     */
    @Volatile
    private var ArvigAuthAPIInstance: com.symerex.client.connect.mobile.idmplugins.arvig.ArvigAuthAPI? = null
    @Volatile
    private var ArvigSecureAuthAPIInstance: com.symerex.client.connect.mobile.idmplugins.arvig.ArvigAuthAPI? = null
    /**
     * One lock guards both cached services, so creating either one blocks creation of the other.
     */
    private val singletonAccessLock = Any()
  }
}
