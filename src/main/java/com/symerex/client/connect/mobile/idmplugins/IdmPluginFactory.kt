/*
 * Turns a plugin id string or PluginId into a new IdmAuthPlugin instance on every call, logging
 * the chosen type. An unknown id falls back to PluginId.MOBI.
 */
package com.symerex.client.connect.mobile.idmplugins

import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.mobiidm.MobiIdmPlugin
import com.symerex.client.connect.mobile.idmplugins.arvig.ArvigIdmPlugin
import com.symerex.client.connect.mobile.idmplugins.cspire.CSpireIdmPlugin
import com.symerex.client.connect.mobile.idmplugins.epb.EpbStreamIdmPlugin
import com.symerex.client.util.DeviceUtils
import app.connect.component.ConnectComponentImpl

/**
 * Factory to create an instance of one of the [IdmAuthPlugin].
 */
class IdmPluginFactory {

    fun createIdmPlugin(id: String): IdmAuthPlugin {
        // Lookup ignores case, so "ARVIG" selects PluginId.ARVIG, while "foo" gives null and falls
        // through to MOBI.
        return PluginId.fromId(id)?.run {
            createIdmPlugin(this)
        }?:run {
            createIdmPlugin(PluginId.MOBI)
        }
    }

    fun createIdmPlugin(pluginId: PluginId): IdmAuthPlugin {
        EventHub.instance.info("IdmPlugin", "Create IDM Plugin of type: ${pluginId.id}")
        val dependencies = AppManager.appDependencies
        return when (pluginId) {
            PluginId.EPB -> EpbStreamIdmPlugin()
            PluginId.ARVIG -> ArvigIdmPlugin()
            PluginId.CSPIRE -> CSpireIdmPlugin()
            // The cast assumes appDependencies is a ConnectComponentImpl and throws
            // ClassCastException if it is not; the smart cast then lets clientConfig be read.
            PluginId.MOBI -> MobiIdmPlugin(DeviceUtils.getDeviceId(AppManager.appContext),
                    (dependencies as ConnectComponentImpl).userPreferences, dependencies.clientConfig)
        }
    }
}
