package com.symerex.client.connect.mobile.idmplugins.cspire

import com.symerex.platform.identity.dto.Token
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The CSpire OAuth service and, on the IDM host, the MOBI token for a CSpire access token. On
 * production and staging the OAuth calls are form posts to the OAuth host; the INT variants reach
 * the integration service on the secure host with query parameters, where the plugin forces the
 * form content type. The x-app-options header carries the realm ("authentication").
 */
interface CSpireAuthAPI {
    @FormUrlEncoded
    @POST("oauth/token")
    fun getOAuthToken(
        @Header("Authorization") authorization: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("grant_type") grantType: String
    ): Call<Token>

    @POST("oauth/token")
    fun getOAuthTokenINT(
        @Header("Authorization") authorization: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("grant_type") grantType: String
    ): Call<Token>

    @FormUrlEncoded
    @POST("oauth/token")
    fun getOAuthTokenByRefreshToken(
        @Header("Authorization") authorization: String,
        @Header("x-app-options") appOptions: String,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String?
    ): Call<Token>

    @POST("oauth/token")
    fun getAuthTokenByRefreshToken(
        @Header("Authorization") authorization: String,
        @Header("x-app-options") appOptions: String,
        @Query("grant_type") grantType: String,
        @Query("refresh_token") refreshToken: String?
    ): Call<Token>

    @GET("oauth/userinfo")
    fun getOAuthUserInfo(
        @Header("Authorization") authorization: String,
        @Header("x-app-options") appOptions: String,
        @Query("access_token") accessToken: String
    ): Call<CSpireUserInfo>

    @GET("oauth/userinfo")
    fun getUserInfo(
        @Header("Authorization") authorization: String,
        @Header("x-app-options") appOptions: String,
        @Query("access_token") accessToken: String
    ): Call<CSpireUserInfo>

    @POST("oauth/token")
    fun getAuthTokenFromCSpireAuth(@Header("x-app-options") appOptions: String, @Body body: CSpireLoginPostData): Call<Token>
}

/** The CSpire access token (ext_assertion) and the account's omnia_id (ext_credential). */
class CSpireLoginPostData {
    @JvmField var ext_assertion: String? = null
    @JvmField var ext_credential: String? = null
}

/** The CSpire user info; principal.attributes.omnia_id is the account's external id. */
class CSpireUserInfo {
    @JvmField var principal = Principal()

    class Principal {
        @JvmField var attributes = Attributes()
    }

    class Attributes {
        @JvmField var omnia_id: String = ""
    }
}
