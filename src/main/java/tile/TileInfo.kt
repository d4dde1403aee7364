/*
 * Reads a tile's name, offer IDs and screen configuration from its extended properties, turning
 * missing values into empty strings.
 */
package tile

import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.util.StringUtils

class TileInfo(tile: Tile) {
    val name: String
    val refId: String
    val offerIds: List<String>
    val screenConfiguration: String

    init {
        val nameProp = tile.getExtendedProperty("name")
        this.name = nameProp ?: ""
        tile.getExtendedProperty("description")
        this.refId = tile.ref_id
        val offerIdsProp = tile.getExtendedProperty("offer_ids")
        // The comma-separated offer IDs are split by StringUtils.csvToList.
        this.offerIds = StringUtils.csvToList(offerIdsProp ?: "")
        val screenConfigurationProp = tile.getExtendedProperty("screen_configuration")
        val scProp = screenConfigurationProp ?: ""
        // Strips one trailing .json, e.g. home.json becomes home.
        this.screenConfiguration = scProp.replace("\\.json\$".toRegex(), "")
    }
}
