package com.symerex.client.connect.core.modules.models

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.aggregator.rest.ExtendedMetadata
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.util.StringUtils
import app.layout.LayoutTypes
import tilelist.ModuleSection

class TileMetadataUtil
{

    companion object {
        /**
         * Call to get the metadata object corresponding to the field name
         *
         * @param fieldName name to retrieve matching data for
         * @param tiles     tiles object to get metadata from
         *
         * @return metadata object for input, or `null` if input has no match
         */
        fun findExtendedMetadata(fieldName: String, tiles: AggregatorTileListResponse.Tiles): ExtendedMetadata?
        {
            // Field names are matched ignoring case. If several match, the first one wins.
            return tiles.extended_metadata_attributes?.find { fieldName.equals(it.field_name, ignoreCase = true) }
        }

        /**
         * Gets a string that specifies the type of Aggregator layout to use
         *
         * @param tiles tiles object to look for data in
         *
         * @return layout type, or landscape_brief if no known type is specified
         */
        fun getTemplateName(tiles: AggregatorTileListResponse.Tiles): String
        {
            var styles: List<String> = emptyList()
            val styleMetadta = findExtendedMetadata("template", tiles)
            if (styleMetadta != null)
            {
                // Styles are tried in order, and the first one found in LayoutTypes.layoutTypes
                // wins. For example, "foo,portrait" picks "portrait" if only that one is known.
                styles = StringUtils.splitValues(styleMetadta.field_value)
            }

            if (!StringUtils.isEmpty(styles))
            {
                for (style in styles)
                {
                    if (LayoutTypes.layoutTypes.contains(style))
                    {
                        return style
                    }
                }
                return "landscape_brief"
            }
            return "landscape_brief"
        }

        fun createTileSection(filteredForFullBleed: List<ContentData>?, tiles: AggregatorTileListResponse.Tiles?): ModuleSection?
        {
            if(tiles == null)
            {
                return null
            }
            // The displayed tile id prefers the "tile_id" metadata. The raw tiles.id is still
            // stored separately in the section's tileId field.
            val tileIdMetadata = findExtendedMetadata("tile_id", tiles)
            val tileId = if (tileIdMetadata != null) tileIdMetadata.field_value else tiles.id
            val templateType = getTemplateName(tiles)
            var hasTitle = false
            var hasCallToAction = false

            // Title and call-to-action are shown only when listed in "template_elements". Their
            // absence means hidden.
            val templateElements = findExtendedMetadata("template_elements", tiles)
            if (templateElements != null)
            {
                val listOfElements = StringUtils.splitValues(templateElements.field_value)
                for (element in listOfElements)
                {
                    when (element)
                    {
                        "title" -> hasTitle = true
                        "call_to_action" -> hasCallToAction = true
                    }
                }
            }

            // Full bleed templates show neither title nor call to action.
            if ("full_bleed" == getTemplateName(tiles)) {
                hasTitle = false
                hasCallToAction = false
            }

            val autoRotateMetadata = findExtendedMetadata("auto_rotate", tiles)
            // A missing or non-"true" value (case-insensitive) turns auto-rotate off.
            val autoRotate = autoRotateMetadata?.field_value?.toBoolean() ?: false

            var tileQuery = tiles.tile_query
            // An empty query falls back to "app:networks" only for the curated network list tile,
            // and to "" for all others.
            if (StringUtils.isTextEmpty(tileQuery))
            {
                tileQuery = if ("feature-network-curated-list".equals(tileId, ignoreCase = true))
                {
                    "app:networks"
                }
                else
                {
                    ""
                }
            }
            return ModuleSection(tiles.tile_name, tileId, tileQuery, filteredForFullBleed ?: emptyList(), templateType).apply()
            {
                this.tileId = tiles.id
                this.hasTitle = hasTitle
                this.hasCallToAction = hasCallToAction
                // The rows and their binders read the title and see-all as the section's header and footer.
                this.showHeader = hasTitle
                this.showFooter = hasCallToAction
                this.autoRotate = autoRotate
            }
        }
    }
}
