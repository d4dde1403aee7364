/*
 * A Gson-mapped config version entry; firstApplicable compares its version, read from app_version,
 * against the app version.
 */
package com.symerex.client.connect.core.operator.data

import com.google.gson.annotations.SerializedName

data class ChameleonConfigVersion(
    @SerializedName("app_version") val version: String,
    @SerializedName("filename") val filename: String,
    @SerializedName("id") val id: String,
    @SerializedName("created") val created: String?
)
