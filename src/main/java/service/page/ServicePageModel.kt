/*
 * Exposes a featured-tiles source as module content, taking its title from the given service title
 * and its sections from tilesModel.loadModules().
 */
package service.page

import android.content.Context
import app.aggregator.TileSource
import app.modules.ModuleContentProvider
import rx.Observable
import tiles.FeaturedTilesSource
import tilelist.ModuleSection

class ServicePageModel(aggregatorModel: TileSource, appContext: Context, serviceOfferIds: String, serviceTitle: String?, serviceRefId: String, screenConfig: String) : FeaturedTilesSource(aggregatorModel, appContext, serviceOfferIds, serviceRefId, screenConfig),
        ModuleContentProvider {
    override fun getScreenName(): String = "Service Page"
    /**
     * Stays nullable, and getTitle turns null into an empty string.
     */
    val serviceTitle: String? = serviceTitle

    override fun getTitle(): String = serviceTitle.orEmpty()

    override fun getSections(): Observable<ModuleSection> = tilesModel.loadModules()
}
