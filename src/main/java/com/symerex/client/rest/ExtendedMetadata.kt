/*
 * Gson model pairing the JSON keys field_name and field_value, each defaulting to an empty string.
 */
package com.symerex.client.rest

import com.google.gson.annotations.SerializedName

data class ExtendedMetadata(

    @field:SerializedName("field_name")
    var fieldName: String? = "",

    @field:SerializedName("field_value")
    var fieldValue: String? = ""
    )
