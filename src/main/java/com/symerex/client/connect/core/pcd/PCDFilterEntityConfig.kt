/*
 * Gson model for one PCD filter entity; because every parameter has a default, JSON keys that are
 * absent keep empty strings.
 */
package com.symerex.client.connect.core.pcd

import com.google.gson.annotations.SerializedName

data class PCDFilterEntityConfig(
    @SerializedName("entity_name")
    val entityName: String = "",
    @SerializedName("entity_filter_id")
    val entityFilterId: String = "",
    @SerializedName("ux_template")
    val template: String = "",
    @SerializedName("pcd_search_param")
    val pcdSearchParam: String = ""
)
