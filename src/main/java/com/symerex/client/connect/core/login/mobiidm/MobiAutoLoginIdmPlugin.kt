package com.symerex.client.connect.core.login.mobiidm

import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.data.AuthenticationInfo
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Base of the IDM plugins: auto login by IP address or device id, and its refresh, go through
 * [AutoLoginAuthPlugin]; [getRetrofit] is on the OAuth/IDM host.
 */
abstract class MobiAutoLoginIdmPlugin : IdmAuthPlugin {
    private val autoLoginPlugin = AutoLoginAuthPlugin()

    override fun autoLogin(client: OkHttpClient): AuthenticationInfo = autoLoginPlugin.autoLogin(client)

    override fun refreshAutoLoginToken(client: OkHttpClient, authInfo: AuthenticationInfo, profileId: String?): RefreshResult =
        autoLoginPlugin.refreshAutoLoginToken(client, authInfo, profileId)

    override fun getRetrofit(client: OkHttpClient): Retrofit = IdmAuthApiFactory.retrofit(client)
}
