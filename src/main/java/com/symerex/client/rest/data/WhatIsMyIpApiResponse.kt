/*
 * Gson model holding the caller's IP address from the ip_address key.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class WhatIsMyIpApiResponse(
    @SerializedName("ip_address")
    val ipAddress: String
)
