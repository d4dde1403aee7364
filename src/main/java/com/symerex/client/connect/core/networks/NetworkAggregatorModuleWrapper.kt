/*
 * Exposes ModulesLoader by forwarding loadModules to a private NetworkAggregatorModuleModel built
 * from the same constructor arguments.
 */
package com.symerex.client.connect.core.networks

import android.content.Context

import app.aggregator.TileSource

import com.symerex.client.connect.core.modules.models.ModulesLoader

import tilelist.ModuleSection

import rx.Observable

open class NetworkAggregatorModuleWrapper(
    aggregatorModel: TileSource,
    appContext: Context,
    val providerNetworks: String,
    screenName: String
) : ModulesLoader {
    private val moduleModel = NetworkAggregatorModuleModel(aggregatorModel, appContext, providerNetworks, screenName)

    /**
     * Declared final, so subclasses cannot change the delegation; sections are spread into the
     * model unchanged.
     */
    final override fun loadModules(vararg sections: String?): Observable<ModuleSection> = moduleModel.loadModules(*sections)
}
