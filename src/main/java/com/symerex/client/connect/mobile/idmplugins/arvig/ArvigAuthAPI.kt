package com.symerex.client.connect.mobile.idmplugins.arvig

import com.symerex.platform.identity.dto.Token
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The Arvig OAuth service (token and user info) and, on the IDM host, the MOBI token for an Arvig
 * access token. The x-app-options header carries the realm ("authentication").
 */
interface ArvigAuthAPI {
    @POST("oauth/token")
    fun getOAuthToken(@Header("Authorization") authorization: String, @Body body: ArvigIdmLoginPostData): Call<Token>

    @POST("oauth/token")
    fun getOAuthTokenByRefreshToken(
        @Header("Authorization") authorization: String,
        @Header("x-app-options") appOptions: String,
        @Body body: ArvigIdmRefreshTokenPostData
    ): Call<Token>

    @GET("oauth/userinfo")
    fun getUserInfo(@Header("Authorization") authorization: String, @Header("x-app-options") appOptions: String): Call<ArvigMobiIdInfo>

    @POST("oauth/token")
    fun getAuthTokenFromArvigAuth(@Header("x-app-options") appOptions: String, @Body body: ArvigMobiLoginPostData): Call<Token>
}

class ArvigIdmLoginPostData {
    @JvmField var username: String? = null
    @JvmField var password: String? = null
    @JvmField var client_id: String? = null
    @JvmField var client_secret: String? = null
}

class ArvigIdmRefreshTokenPostData {
    @JvmField var client_id: String? = null
    @JvmField var client_secret: String? = null
    @JvmField var refresh_token: String? = null
}

/** The Arvig access token (ext_assertion) and the account's mobi_id (ext_credential). */
class ArvigMobiLoginPostData {
    @JvmField var ext_assertion: String? = null
    @JvmField var ext_credential: String? = null
}

/** The Arvig user info; mobi_id is the account's MOBI id. */
class ArvigMobiIdInfo {
    @JvmField var mobi_id: String = ""
}
