package com.symerex.client.connect.mobile.idmplugins.epb

import com.symerex.platform.identity.dto.Token
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The EPB Stream OAuth service (token, refresh and user info) and, on the IDM host, the MOBI token
 * for an EPB Stream access token. The x-app-options header carries the realm ("authentication").
 */
interface EpbStreamAuthAPI {
    @POST("oauth/token")
    fun getOAuthToken(@Header("Authorization") authorization: String, @Body body: EpbStreamIdmLoginPostData): Call<Token>

    @POST("oauth/token")
    fun getOAuthTokenByRefreshToken(
        @Header("Authorization") authorization: String,
        @Header("x-app-options") appOptions: String,
        @Body body: EpbStreamIdmRefreshTokenPostData
    ): Call<Token>

    @GET("oauth/userinfo")
    fun getUserInfo(
        @Header("Authorization") authorization: String,
        @Header("x-app-options") appOptions: String,
        @Query("access_token") accessToken: String
    ): Call<EpbStreamBillingIdInfo>

    @POST("oauth/token")
    fun getAuthTokenFromEpbStreamAuth(@Header("x-app-options") appOptions: String, @Body body: EpbStreamMobiLoginPostData): Call<Token>
}

class EpbStreamIdmLoginPostData {
    @JvmField var user_name: String? = null
    @JvmField var password: String? = null
}

class EpbStreamIdmRefreshTokenPostData {
    @JvmField var refresh_token: String? = null
}

/** The EPB Stream access token (ext_assertion) and the account's billing id (ext_credential). */
class EpbStreamMobiLoginPostData {
    @JvmField var ext_assertion: String? = null
    @JvmField var ext_credential: String? = null
}

/** The EPB Stream user info; billing_id is the account's external id. */
class EpbStreamBillingIdInfo {
    @JvmField var billing_id: String? = null
}
