package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.LiveFilter;
import com.symerex.client.connect.core.log.BaseLogInfo;
import com.symerex.client.util.StringUtils;

import java.util.Objects;

import app.layout.LayoutItem;

/**
 * Navigation fields for BI payloads; every update call resets all fields first, so values never
 * carry over from an earlier tile.
 */
public class NavigationInfo extends BaseLogInfo {
    // filters used when displaying the content being clicked,
    // e.g. category:<name> for live filters
    @SerializedName("filters")
    public String Filters;

    // index of the selected tile
    @SerializedName("selected_index")
    public String SelectedIndex;

    // tile type, see getTileType
    @SerializedName("tile_type")
    public String TileType;

    // name of content
    @SerializedName("tile_name")
    public String TileName;

    // catalog section - describes the catalog request or previous page
    @SerializedName("catalog_section")
    public String CatalogSection;

    // Id of TPE Landing Page template item which is the parent container of the data list
    @SerializedName("template_id")
    public String TemplateID;

    // Id of polled data list from TPE which played a data source for TPE Landing Page item
    @SerializedName("datalist_id")
    public String DatalistID;

    // position of selected item as it appears visually i.e. Height
    @SerializedName("tile_position")
    public String ItemPosition;

    public NavigationInfo() {
        resetNavigationInfo();
    }

    /**
     * Compares a NavigationInfo objects to another for equality
     *
     * @param o the object to compare
     * @return true if object is equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NavigationInfo that = (NavigationInfo) o;
        return !(!Objects.equals(Filters, that.Filters)
                || !Objects.equals(SelectedIndex, that.SelectedIndex)
                || !Objects.equals(TileType, that.TileType)
                || !Objects.equals(TileName, that.TileName)
                || !Objects.equals(CatalogSection, that.CatalogSection)
                || !Objects.equals(TemplateID, that.TemplateID)
                || !Objects.equals(DatalistID, that.DatalistID)
                || !Objects.equals(ItemPosition, that.ItemPosition));
    }

    /**
     * Gets the hashCode of a NavigationInfo object
     *
     * @return hashCode of navigation info object
     */
    @Override
    public int hashCode() {
        return Objects.hash(Filters, SelectedIndex, TileType, TileName,
                CatalogSection, TemplateID, DatalistID, ItemPosition);
    }

    /**
     * Get Tile Type from the provided ContentData.
     * Prepend "recommended " for profile recommendations.
     */
    public static String getTileType(ContentData content) {
        String value;
        // Only profile recommendations get the "recommended " prefix, and only for shows and
        // movies.
        boolean isRecommendation =
                content.sourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION ? true : false;
        // cases follow the declaration order of the data type and content kind enums
        switch (content.dataType.ordinal()) {
            case 0:
                value = "network";
                break;
            case 1:
                value = "offers";
                break;
            case 2:
                value = "live channel";
                break;
            case 3:
                value = "live content";
                break;
            case 5:
                value = (isRecommendation ? "recommended " : "vod ") + "show";
                break;
            default:
                // Any content kind besides 1 and 4 is reported as "vod clip".
                switch (content.contentKind.ordinal()) {
                    case 1:
                        value = (isRecommendation ? "recommended " : "vod ") + "movie";
                        break;
                    case 4:
                        value = "music";
                        break;
                    default:
                        value = "vod clip";
                        break;
                }
                break;
        }
        return value;
    }

    /**
     * Updates the filters for a selected live filter.
     *
     * @param liveFilter - filter
     */
    public void logFilterSelected(LiveFilter liveFilter) {
        // All other fields return to their defaults, so a filter event carries only the filter.
        resetNavigationInfo();
        StringBuilder sb = new StringBuilder();
        // payloads expects value "category:"
        if (StringUtils.isNotEmpty(liveFilter.display_name)) {
            sb.append("category:");
            sb.append(liveFilter.display_name);
        }
        Filters = sb.toString();
        CatalogSection = "NA";
    }

    /**
     * Resets the navigation info to the default values
     */
    public void resetNavigationInfo() {
        Filters = "NA";
        SelectedIndex = "";
        TileType = "NA";
        TileName = "NA";
        CatalogSection = "NA";
        TemplateID = "NA";
        DatalistID = "NA";
        ItemPosition = "";
    }

    //
    // BEGIN UPDATE API
    //

    /* Use for BI */
    /**
     * Updates navigation info object with a layout item object
     *
     * @param contentData   content data object
     * @param listItem list item object
     */
    public void update(ContentData contentData, LayoutItem listItem) {
        resetNavigationInfo();
        TileType = getTileType(contentData);
        TemplateID = listItem.title;
        DatalistID = listItem.link;
        // The layout height is reported as the tile position.
        ItemPosition = String.valueOf(listItem.height);
    }

    /* Use for BI */
    /**
     * Updates the Navigation info object with content data
     *
     * @param contentData content data object
     */
    public void update(ContentData contentData) {
        resetNavigationInfo();
        TileType = getTileType(contentData);
        TileName = contentData.title;
    }

    /* Use for BI */
    /**
     * Updates the Navigation info object with content data
     *
     * @param selectedIndex the index of the tile
     * @param tileType      type of tile
     * @param tileName      name of the tile
     */
    public void updateTileInfo(int selectedIndex, String tileType, String tileName) {
        resetNavigationInfo();
        SelectedIndex = String.valueOf(selectedIndex);
        TileType = tileType;
        TileName = tileName;
    }

    /* Use for BI */
    /**
     * Updates the Navigation info object with content data
     *
     * @param selectedIndex the index of the tile
     * @param contentData   content data object
     * @param previousPage  previous content tile page name
     */
    public void updateTileInfo(int selectedIndex, ContentData contentData, String previousPage) {
        resetNavigationInfo();
        SelectedIndex = String.valueOf(selectedIndex);
        TileType = getTileType(contentData);
        TileName = contentData.title;
        // CatalogSection is stored as given, with no fallback to "NA" for null.
        CatalogSection = previousPage;
    }

    //
    // END UPDATE API
    //
}
