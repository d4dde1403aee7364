package com.symerex.client.rest.data

/** Status code and body of a plain HTTP answer. */
class NetworkResponse(@JvmField val statusCode: Int, @JvmField val data: String?) {
    /** The networks of a guide network lookup (GuideAPI.getNetworks). */
    @JvmField
    var networks: List<NetworkData>? = null
}
