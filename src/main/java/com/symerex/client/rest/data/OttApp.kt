package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

/**
 * An OTT streaming app offered in the preferred apps settings; isSelected is the user's choice.
 */
data class OttApp(
    var id: String = "",
    var name: String = "",
    var images: List<ImageData>? = null,
    @SerializedName("display_order") var displayOrder: Int = 0,
    var isSelected: Boolean = false
)
