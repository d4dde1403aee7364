/*
 * Holds one OTT provider record read through Gson, mapping snake_case JSON keys such as
 * display_order onto camelCase properties.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

/**
 * Properties without an annotation use their own names as JSON keys.
 */
data class OttProviderData(
    var id: String = "",
    @SerializedName("external_provider_id") var externalProviderId: String = "",
    var name: String = "",
    var type: String = "",
    var lineup: List<String> = emptyList(),
    @SerializedName("display_order")var displayOrder: Int = 0,
    @SerializedName("is_user_selectable") var isUserSelectable: Boolean = false,
    var images: List<ImageData> = emptyList(),

)
