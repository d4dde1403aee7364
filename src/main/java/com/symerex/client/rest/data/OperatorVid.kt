package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

/**
 * Data class for operator VID data: operator_name, operator_guid, carrier,
 * product, version, auto_detected and data.dns.
 */
data class OperatorVid(
    var operator_name: String = "",
    var operator_guid: String = "",
    var carrier: String = "",
    var product: String = "",
    var version: String = "",
    var auto_detected: Boolean = false,
    @SerializedName("data.dns") var data_dns: String = ""
)
