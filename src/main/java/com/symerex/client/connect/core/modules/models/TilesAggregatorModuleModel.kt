/*
 * Turns a stream of aggregator tile groups, supplied by a subclass, into loaded ModuleSections in
 * upstream order. Each group is filtered first, then wrapped as a DataSourceSection when its query
 * names an app data source and it has no items, or as an AggregatorSection otherwise. The wrapped
 * section is loaded and then mapped back to a ModuleSection through
 * TileMetadataUtil.createTileSection. The tiles are kept in sectionsByKey between the wrapping
 * step and the mapping step, keyed by a string carried as the section's label. The mapping step
 * also fills title placeholders for related-content queries and can drop unsubscribed services.
 */
package com.symerex.client.connect.core.modules.models

import app.aggregator.TileSource
import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.FeaturedRowFilter
import com.symerex.client.connect.core.datasources.RelatedToRecentsDataSource
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingManager
import app.connect.component.ConnectComponentImpl
import app.feed.ContentFeedResolver
import tilelist.ModuleSection
import rx.Observable
import rx.schedulers.Schedulers
import app.sections.AggregatorSection
import app.sections.DataSourceSection

abstract class TilesAggregatorModuleModel(private val aggregatorModel: TileSource, context: Context) : AbstractModulesModel() {

    /**
     * Protected so that subclasses can read their own settings while building the tile list.
     */
    protected val clientConfig = (AppManager.appDependencies as ConnectComponentImpl).clientConfig
    private val vendingManager: VendingManager = VendingManager.getInstance()
    private val profileManager = (AppManager.appDependencies as ConnectComponentImpl).profileManager
    private val logger = EventHub.getInstance()
    /**
     * Keeps the application context, so the model holds no reference to the context it was built
     * with.
     */
    private val context: Context = context.applicationContext

    /**
     * Written during wrapping and read during mapping, which can run on different threads, so
     * every access locks on the map itself. Entries are never removed here.
     */
    internal val sectionsByKey = HashMap<String, AggregatorTileListResponse.Tiles>()
    private val tileMetadataUtil = TileMetadataUtil()
    private val appDataSourceResolver = ContentFeedResolver

    /**
     * Supplies the raw tile groups that fetchModules filters, wraps and loads.
     */
    abstract fun fetchTileList(context: Context, aggregatorModel: TileSource): Observable<AggregatorTileListResponse.Tiles>

    /**
     * Each requested section name is matched as a substring of a tile id. Passing no names keeps
     * all tiles that pass the other checks.
     */
    override fun fetchModules(vararg sections: String): Observable<ModuleSection> {
        val sectionNamesFilter = listOf(*sections)
        return fetchTileList(context, aggregatorModel)
                .doOnSubscribe { logMessage("Loading sections...") }
                .doOnCompleted { logMessage("Sections loaded") }
                .observeOn(Schedulers.newThread())
                .filter {
                    // In lite UX mode, a tile is dropped when its first item is a network or an
                    // external service. Only the first item is checked.
                    if (profileManager.isLiteUXMode &&
                            StringUtils.isNotEmpty(it.tile_items) &&
                            ("network" == it.tile_items[0].ref_type ||
                                                Tile.ExternalType.SERVICE.getName() == it.tile_items[0]
                            .getExtendedProperty("type")))
                    {
                        // Any other tile is kept only if it has items or a query with text, and
                        // its id contains at least one requested name when names were given.
                        return@filter false
                    }

                            (StringUtils.isNotEmpty(it.tile_items) || StringUtils.hasText(it.tile_query)) &&
                                    (sectionNamesFilter.isEmpty() || sectionNamesFilter.any { filteredTileId -> it.id.contains(filteredTileId) })
                }
                .concatMapEager {tiles ->
                        val tileId = tiles.hashCode().toString()
                        // Stored as the section subtitle, so the full-bleed filter in the mapping
                        // step can read it back.
                        val templateType = TileMetadataUtil.getTemplateName(tiles)
                        // The tiles' hash code, as a string, becomes both the map key and the
                        // section label, which is how the mapping step finds these tiles again.
                        synchronized(sectionsByKey) { sectionsByKey[tileId] = tiles }
                        // An "app:" query with no items is served by a local data source instead
                        // of the aggregator's own items.
                        val newSection = if(tiles.tile_query.startsWith("app:") &&
                            StringUtils.isEmpty(tiles.tile_items)) {
                                val tileIdMetadata = TileMetadataUtil.findExtendedMetadata("tile_id", tiles)
                                // Uses the same tile_id metadata rule as createTileSection.
                                val id = if (tileIdMetadata != null) tileIdMetadata.field_value else tiles.id
                                // Resolves to a pair whose first part is the data source. That
                                // source's page size is then fixed at 16 before it is wrapped.
                                val resolved = appDataSourceResolver.resolveUri(id, tiles.tile_query)
                                (resolved?.first as ContentDataSource<*>?)?.pageSize = 16
                                val dataSource = resolved?.first as ContentDataSource<*>?
                                val section = if (resolved != null && dataSource != null)
                                {
                                    DataSourceSection(dataSource, resolved.second)
                                            .apply {
                                                label = tileId
                                                subtitle = templateType
                                            }
                                }
                                else
                                {
                                    // This is null when nothing resolved or the resolved source is
                                    // null. A null section is only logged here and later becomes
                                    // an empty stream.
                                    null
                                }
                                if (section == null) logger.info(TilesAggregatorModuleModel::class.java.name, "Aggregator section not supported: ${tiles.tile_name}")
                                else logger.info(TilesAggregatorModuleModel::class.java.name, "App data source recognized: ${tiles.tile_name} ${tiles.tile_query}")
                                section
                        }
                        else // Default process as content from Aggregator
                        {
                            logger.info(TilesAggregatorModuleModel::class.java.name, "Aggregator provided data for section: ${tiles.tile_name}")
                            // The section is built from the tiles, which already carry their
                            // items.
                            AggregatorSection(tiles).apply {
                                label = tileId
                                subtitle = templateType
                            }
                        }
                    // Loading completes first and only then emits the section. A load error is
                    // logged and replaced by an empty stream, so one failed section does not end
                    // the whole module stream. concatMapEager subscribes to these inner streams
                    // early but still emits them in tile order.
                    newSection?.run { load().andThen(Observable.just(this)).onErrorResumeNext { error ->
                            EventHub.getInstance().error(TilesAggregatorModuleModel::class.java.name, "Error Loading: %s query: %s error: %s", tiles.tile_name, tiles.tile_query, error.localizedMessage)
                            Observable.empty()
                        } }
                        ?.let {
                            if(tiles.tile_query.startsWith("app:") && StringUtils.isEmpty(tiles.tile_items))
                            {
                                logMessage("Loading: " + tiles.tile_name + " query: " + tiles.tile_query)
                                // Other sections subscribe on the thread that delivers tiles after
                                // the earlier observeOn.
                                it.subscribeOn(Schedulers.io()) // app data sources are loaded on the io scheduler
                            }
                            else
                            {
                                it
                            }
                        } ?: Observable.empty()
                }
                .map<ModuleSection> { section ->
                                logMessage("~~~ Loaded: $section")
                                // Any section type other than these two maps to null.
                                when(section)
                                {
                                    is DataSourceSection ->
                                    {
                                        val subtitle = section.subtitle
                                        val items = section.items
                                        // Filters the items using the template name that was saved
                                        // as the subtitle.
                                        val filteredForFullBleed = FeaturedRowFilter.filterForFullBleed(subtitle, items) as List<ContentData>
                                        val tiles = synchronized(sectionsByKey) { sectionsByKey[section.label] }
                                        val query = tiles?.tile_query ?: ""
                                        // Placeholders are filled only when the tiles were found
                                        // and at least one item survived filtering.
                                        if(tiles != null && StringUtils.hasItems(filteredForFullBleed))
                                        {
                                            // The checks run in this order, so a query matching
                                            // several names takes the first branch. The name is
                                            // changed on the shared Tiles object, so later
                                            // replacements find no placeholder.
                                            if(query.contains("related_to_series"))
                                            {
                                                val currentContentData = (section.source as RelatedToRecentsDataSource).currentData
                                                // For example, "More like {SERIES}" with a subtitle
                                                // "S" becomes "More like S". With a blank subtitle,
                                                // the title is used instead.
                                                val seriesData = if (StringUtils.hasText(currentContentData.subtitle)) {
                                                    currentContentData.subtitle
                                                } else {
                                                    currentContentData.title
                                                }
                                                tiles.tile_name = tiles.tile_name.replace("{SERIES}", seriesData)
                                            }
                                            else if(query.contains("related_to_movies"))
                                            {
                                                val currentContentData = (section.source as RelatedToRecentsDataSource).currentData
                                                val episodeData = currentContentData.title
                                                tiles.tile_name = tiles.tile_name.replace("{TITLE}", episodeData)
                                            }
                                            else if (query.contains("related_titles"))
                                            {
                                                val currentContentData = (section.source as RelatedToRecentsDataSource).currentData
                                                // Uses the subtitle only for series items that have
                                                // subtitle text. Every other item uses its title.
                                                val contentName = if (currentContentData.dataType == ContentData.Type.SERIES && StringUtils.hasText(currentContentData.subtitle)) {
                                                    currentContentData.subtitle
                                                } else {
                                                    currentContentData.title
                                                }
                                                tiles.tile_name = tiles.tile_name.replace("{TITLE}", contentName)
                                            }
                                        }
                                        // Returns null when no tiles were found for the label.
                                        TileMetadataUtil.createTileSection(filteredForFullBleed, tiles)
                                    }
                                    is AggregatorSection ->
                                    {
                                        val subtitle = section.subtitle
                                        val items = section.items
                                        var filteredForFullBleed = FeaturedRowFilter.filterForFullBleed(subtitle, items) as List<ContentData>
                                        val label = section.label
                                        val id = section.tiles.id
                                        val tiles = synchronized(sectionsByKey) { sectionsByKey[label] }

                                        // Only the tile group whose id is "services", compared
                                        // case-insensitively, is pruned.
                                        if ("services".equals(id, ignoreCase = true))
                                        {
                                            if (clientConfig.getBoolean("hide_unsubscribed_services"))
                                            {
                                                // Service items are kept only if their service data
                                                // lists an offer id that is among the purchased
                                                // offer ids. All other item types are kept.
                                                filteredForFullBleed = filteredForFullBleed.filter { item ->
                                                    when(item.dataType) {
                                                        ContentData.Type.SERVICE ->
                                                        {
                                                            val serviceData = item.serviceData
                                                            serviceData?.let { data ->
                                                                val purchasedServices = vendingManager.getPurchasedOfferIds()
                                                                // With no purchased offers, every service item is
                                                                // dropped.
                                                                purchasedServices.isNotEmpty() &&
                                                                        data.offerIds.any { purchasedServices.contains(it) }
                                                            } ?: false
                                                        }
                                                        else -> {
                                                            true
                                                      }
                                                    }
                                                }
                                                // A single remaining item empties the list. For
                                                // example, three services with one of them purchased
                                                // leaves an empty row.
                                                if (filteredForFullBleed.size == 1) {
                                                    filteredForFullBleed = emptyList()
                                                }
                                            }
                                        }
                                        TileMetadataUtil.createTileSection(filteredForFullBleed, tiles)
                                    }
                                    else -> null
                                }
                }
    }

    /**
     * Logs at debug level under this class's name.
     */
    fun logMessage(message: String) {
        logger.debug(TilesAggregatorModuleModel::class.java.name, message)
    }

    companion object {
        const val sectionIndex = 0
    }
}
