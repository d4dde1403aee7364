package com.symerex.client.connect.core.login.mobiidm

import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.WeakHashMap

/** Builds and caches one [IdmAuthAPI] per plugin, on the OAuth/IDM host of the client config. */
object IdmAuthApiFactory {
    private val services = WeakHashMap<MobiAuthPlugin, IdmAuthAPI>()

    /** A Retrofit on the OAuth/IDM host over the given client. */
    @JvmStatic
    fun retrofit(client: OkHttpClient): Retrofit =
        MobiRestConnector(MobiRestSettings("https", OperatorConfig.getOauthHost(), OperatorConfig.getOauthPort().toInt()))
            .getRetrofit(client)

    /** The client of the first call is kept until [reset]. */
    @JvmStatic
    @Synchronized
    fun create(plugin: MobiAuthPlugin, client: OkHttpClient): IdmAuthAPI =
        services.getOrPut(plugin) { retrofit(client).create(IdmAuthAPI::class.java) }

    @JvmStatic
    @Synchronized
    fun reset(plugin: MobiAuthPlugin) {
        services.remove(plugin)
    }
}
