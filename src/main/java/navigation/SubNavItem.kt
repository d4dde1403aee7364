package navigation

import app.ondemand.tiles.TileRequestFactory
import guide.RequestHolder
import tile.ActionButtonTile

/**
 * One sub-navigation tab: its tile, the grid type its items use, and the request that loads them.
 */
class SubNavItem(val tile: ActionButtonTile) {
    private val requestFactory = TileRequestFactory(tile)

    val sectionId: String get() = requestFactory.getGridType()

    fun createRequestHolder(): RequestHolder? = requestFactory.buildRequest()
}
