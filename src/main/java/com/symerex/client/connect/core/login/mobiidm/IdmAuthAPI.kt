package com.symerex.client.connect.core.login.mobiidm

import com.symerex.platform.identity.dto.Token
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * OAuth end points of the IDM host. Every token grant (password, refresh_token, ext_assertion,
 * device_auth, IP address) goes to the one token end point; the x-app-options header carries the
 * realm ("authentication").
 */
interface IdmAuthAPI {
    @POST("oauth/token")
    fun getOAuthToken(@Body body: TokenRequestPostData): Call<Token>

    @POST("oauth/token")
    fun getRenewedOAuthToken(@Header("x-app-options") appOptions: String, @Body body: TokenRequestPostData): Call<Token>

    /** MOBI tokens for an IDAM access token (ext_assertion) or for a user name and password. */
    @POST("oauth/token")
    fun getAuthTokenFromIdmAuth(@Header("x-app-options") appOptions: String, @Body body: TokenRequestPostData): Call<Token>

    @POST("oauth/token")
    fun getIPAutoLoginToken(@Header("x-app-options") appOptions: String): Call<Token>

    @POST("oauth/token")
    fun getHSNAutoLoginToken(@Header("x-app-options") appOptions: String, @Body body: TokenRequestPostData): Call<Token>

    @POST("oauth/token")
    fun getAutoLoginRefreshToken(@Header("x-app-options") appOptions: String, @Body body: TokenRequestPostData): Call<Token>

    @GET("oauth/userinfo")
    fun getOAuthUserInfo(@Header("x-app-options") appOptions: String, @Query("access_token") accessToken: String): Call<IdmUserData>

    @POST("oauth/logout")
    fun logout(@Header("Authorization") authorization: String, @Query("device_token") deviceToken: String?): Call<Void>
}
