/*
 * Supplies a MobiRestConnector through RestClientModule.createConnector, resolving its five
 * dependencies from untyped providers and casting each result to the type createConnector expects.
 * connectorType picks the host function: 0 uses AuthRestConnectorFunction and any other value uses
 * RestConnectorFunction. Both branches pass false, true as the trailing flags, and get simply
 * delegates here.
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

class RestConnectorProvider (

    @JvmField val factory: RestClientModule,
    @JvmField val contextProvier: Provider<*>,
    @JvmField val settingsProvider: Provider<*>,
    @JvmField val cacheProvider: Provider<*>,
    @JvmField val okhttpCacheProvider: Provider<*>,
    @JvmField val authControllerProvider: Provider<*>,
    @JvmField val connectorType: Int // auth connect 0, rest connect 1
) : Provider<MobiRestConnector> {

    /**
     * Casts each provider's result, so a provider yielding the wrong type throws
     * ClassCastException before any connector is built.
     */
    fun provideConnector(): MobiRestConnector {
        val context = contextProvier.get() as Context
        val settings = settingsProvider.get() as MobiRestSettings
        val cache = cacheProvider.get() as ClientCache
        val okhttpCache = okhttpCacheProvider.get() as Cache
        val authController = authControllerProvider.get() as AuthController
        // For example, a connectorType of 1, 2 or -1 all take the else branch.
        return when (connectorType) {
            0 -> RestClientModule
                .createConnector(
                    context, settings, cache, okhttpCache,
                    AuthRestConnectorFunction, authController, false, true
                )
            else -> RestClientModule.createConnector(
                context, settings, cache, okhttpCache,
                RestConnectorFunction, authController, false, true
            )
        }
    }

    override fun get(): MobiRestConnector {
        return provideConnector()
    }
}
