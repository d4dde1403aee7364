/*
 * Gson model of the PCD filters screen: a title, mandatory filters kept as raw key-value maps, a
 * list of typed PCDFilter entries, and a flag asking for ad details. Every parameter has a
 * default, so Kotlin also generates a no-argument constructor, and keys missing from the JSON keep
 * their empty defaults.
 */
package com.symerex.client.connect.core.pcd

import com.google.gson.annotations.SerializedName

/**
 * Model object corresponding to PCD Screen config for PCD filters screen config
 */
data class PCDScreenConfig(
    @SerializedName("screen_title")
    val screeTitle: String = "",
    @SerializedName("mandatory_filters")
    val mandatoryFilters: List<Map<String, String>> = emptyList(),
    @SerializedName("filter")
    val filters: List<PCDFilter> = emptyList(),
    @SerializedName("include_ad_details")
    val includeAdDetails: Boolean = false,
) {

    /**
     * Property names differ from their JSON keys, so renaming a property keeps parsing intact,
     * while changing a SerializedName value breaks it.
     */
    data class PCDFilter(
        @SerializedName("filter_id")
        val filterId: String = "",
        @SerializedName("filter_type")
        val filterType: String = "",
        @SerializedName("data_source")
        val source: String = "",
        @SerializedName("remove_other_filters")
        val removeOtherFilters: Boolean = false,
        @SerializedName("entity")
        val filterEntity: String = "",
        @SerializedName("show_select_all")
        val showSelectAll: Boolean = false,
        @SerializedName("all_filter_label")
        val selectAllLabelKey: String = "",
    )
}
