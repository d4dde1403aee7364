/*
 * Provider of a MobiRestConnector built by RestClientModule.createConnector with
 * NoRetrySecureRestConnectorFunction and the trailing flags true, false. Its dependency fields are
 * typed Any?, and each get casts them first to Provider and then to the expected type.
 * getLinearLayout exposes module cast to LinearLayout.
 */
package com.symerex.client.connect.core.dependency

import android.content.Context
import android.widget.LinearLayout
import com.symerex.client.auth.AuthController
import com.symerex.client.cache.ClientCache
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import javax.inject.Provider
import app.connect.component.RestClientModule
import okhttp3.Cache

class SecureNoRetryRestConnectorProvider(
    @JvmField val module: Any?
    ,@JvmField val contextProvider: Any?
    ,@JvmField val settingsProvider: Any?
    ,@JvmField val clientCacheProvider: Any?
    ,@JvmField val cacheProvider: Any?
    ,@JvmField val authControllerProvider: Any?
    ,@JvmField val index: Int
    ,
) : Provider<MobiRestConnector> {

    /**
     * Both index branches cast module the same way, so a module that is not a LinearLayout throws
     * ClassCastException.
     */
    fun getLinearLayout(): LinearLayout = when (index) {
        1 -> module as LinearLayout
        else -> module as LinearLayout
    }

    override fun get(): MobiRestConnector {
        // A null or non-Provider field fails the cast here, so every field must hold a Provider of
        // the matching type before get is called.
        val context = (contextProvider as Provider<*>).get() as Context
        val settings = (settingsProvider as Provider<*>).get() as MobiRestSettings
        val cache = (clientCacheProvider as Provider<*>).get() as ClientCache
        val okhttpCache = (cacheProvider as Provider<*>).get() as Cache
        val authController = (authControllerProvider as Provider<*>).get() as AuthController
        return RestClientModule
            .createConnector(
                context, settings, cache, okhttpCache,
                NoRetrySecureRestConnectorFunction, authController, true, false
            )
    }

}
