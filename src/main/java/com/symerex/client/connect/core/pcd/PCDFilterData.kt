package com.symerex.client.connect.core.pcd

import com.symerex.client.rest.data.ImageData

/**
 * Internal model for filter data
 */
data class PCDFilterData(
    val filterKey: String = "",
    val filterValue: String = "",
    val displayName: String = "",
    val images: List<ImageData> = emptyList(),
    var isSelected: Boolean = false
)
