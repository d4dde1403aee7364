/*
 * Javax Provider that asks RestClientModule.createConnector for a MobiRestConnector on every get.
 * It first pulls the context, settings, client cache, OkHttp cache and auth controller from their
 * providers, then passes them along with NoRetryRestConnectorFunction and false for both trailing
 * flags.
 */
package com.symerex.client.connect.core.dependency

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.cache.ClientCache
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import javax.inject.Provider
import app.connect.component.RestClientModule
import okhttp3.Cache

class NoRetryRestConnectorProvider (
    @JvmField val module: RestClientModule
    ,@JvmField val contextProvider: Provider<Context>
    ,@JvmField val settingsProvider: Provider<MobiRestSettings>
    ,@JvmField val clientCacheProvider: Provider<ClientCache>
    ,@JvmField val cacheProvider: Provider<Cache>
    ,@JvmField val authControllerProvider: Provider<AuthController>
    ,
) : Provider<MobiRestConnector> {

    override fun get(): MobiRestConnector {
        // Each dependency provider is queried again on every get, so the providers themselves
        // decide whether instances are shared.
        val context = contextProvider.get()
        val settings = settingsProvider.get()
        val cache = clientCacheProvider.get()
        val okhttpCache = cacheProvider.get()
        val authController = authControllerProvider.get()
        // Both trailing flags are false here, while RestConnectorProvider passes false, true for
        // the same parameters.
        return RestClientModule
            .createConnector(
                context, settings, cache, okhttpCache,
                NoRetryRestConnectorFunction, authController, false, false
            )
    }
}
