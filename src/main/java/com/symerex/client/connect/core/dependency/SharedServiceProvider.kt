/*
 * Generic Provider whose index decides what its five untyped provider fields hold and what get
 * builds. Index 0 reads a DeviceManager, LoginController, ClientConfig, AppPreferences and
 * Context, adds AppManager.lifecycle, and returns a new DeviceManagerHelper. Any other index reads
 * a Context, MobiRestSettings, ClientCache, OkHttp Cache and AuthController from the same fields,
 * in that order, and returns a connector. Each field therefore has to be wired to the type its
 * index expects.
 */
package com.symerex.client.connect.core.dependency

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.cache.ClientCache
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.MobiRestSettings
import javax.inject.Provider
import app.connect.component.RestClientModule
import okhttp3.Cache

class SharedServiceProvider(
    @JvmField val module: Any?,
    @JvmField val firstProvider: Any?,
    @JvmField val secondProvider: Any?,
    @JvmField val thirdProvider: Any?,
    @JvmField val fourthProvider: Any?,
    @JvmField val fifthProvider: Any?,
    @JvmField val index: Int
) : Provider<Any> {

    override fun get(): Any {
        return when(index) {
            0 -> {
                // Each field is first cast to Provider and then its result to the needed type; a
                // mismatch throws ClassCastException.
                val deviceManager = (firstProvider as Provider<*>).get() as DeviceManager
                val loginController = (secondProvider as Provider<*>).get() as LoginController
                val clientConfig = (thirdProvider as Provider<*>).get() as ClientConfig
                val sharedPrefsManager = (fourthProvider as Provider<*>).get() as AppPreferences
                val context = (fifthProvider as Provider<*>).get() as Context
                // The lifecycle comes from AppManager rather than from one of the injected
                // providers.
                val appLifecycle: AppLifecycle = AppManager.lifecycle
                DeviceManagerHelper(deviceManager, loginController, clientConfig, sharedPrefsManager, context, appLifecycle)
            }
            else -> RestClientModule.createConnector(
                (firstProvider as Provider<*>).get() as Context, (secondProvider as Provider<*>).get() as MobiRestSettings,
                (thirdProvider as Provider<*>).get() as ClientCache, (fourthProvider as Provider<*>).get() as Cache,
                SecureRestConnectorFunction, (fifthProvider as Provider<*>).get() as AuthController,
                true, true
            )
        }
    }

}
