/*
 * Exposes NetworkAggregatorModuleWrapper as a ModuleContentProvider for a network page. A null
 * network id reaches the wrapper as an empty string, a null title is returned as an empty string,
 * and getSections delegates to the wrapper's loadModules.
 */
package app.networks.browse

import android.content.Context
import app.aggregator.TileSource
import app.modules.ModuleContentProvider
import com.symerex.client.connect.core.networks.NetworkAggregatorModuleWrapper
import rx.Observable
import tilelist.ModuleSection

class NetworkPageModel(
    aggregatorModel: TileSource,
    context: Context,
    networkId: String?,
    private val pageTitle: String?,
    screenConfig: String)
    : NetworkAggregatorModuleWrapper(aggregatorModel, context, networkId ?: "", screenConfig),
        ModuleContentProvider
{
    override fun getTitle(): String {
        return pageTitle ?: ""
    }

    override fun getScreenName(): String {
        return "Network Page"
    }

    override fun getSections(): Observable<ModuleSection> = loadModules()
}
