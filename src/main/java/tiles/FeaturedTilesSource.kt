/*
 * Exposes a FeaturedTilesModel as a ModulesLoader. It builds the model once from its arguments and
 * hands every loadModules call to it unchanged.
 */
package tiles

import app.aggregator.TileSource
import android.content.Context
import com.symerex.client.connect.core.modules.models.ModulesLoader
import rx.Observable
import tilelist.ModuleSection

open class FeaturedTilesSource(
    aggregatorModel: TileSource, context: Context,
    offerIds: String,
    providerNetworks: String,
    screenName: String
) : ModulesLoader {
    @JvmField
    val tilesModel = FeaturedTilesModel(aggregatorModel, context, offerIds, providerNetworks, screenName)

    /**
     * Final, so subclasses cannot send module loading anywhere other than tilesModel.
     */
    final override fun loadModules(vararg sections: String?): Observable<ModuleSection> {
        return tilesModel.loadModules(*sections)
    }
}
