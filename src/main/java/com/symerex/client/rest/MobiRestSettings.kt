package com.symerex.client.rest

/**
 * Where a connector sends its calls (scheme, host, port) and the carrier/product/version path
 * that replaces "{carrierproductversion}" in the end point paths.
 */
open class MobiRestSettings @JvmOverloads constructor(
    @JvmField var scheme: String?,
    @JvmField var host: String?,
    @JvmField var port: Int,
    @JvmField val carrier: String? = null,
    @JvmField val product: String? = null,
    @JvmField val version: String? = null
) {
    /** "carrier/product/version", e.g. "mobi/connect/1.0". */
    open val carrierProductVersion: String
        get() = listOf(carrier, product, version).filter { !it.isNullOrEmpty() }.joinToString("/")

    /** Base URL of the connector, with the port only when it is not the scheme's default. */
    val baseUrl: String
        get() {
            val s = scheme ?: "https"
            val defaultPort = if (s == "http") 80 else 443
            return if (port <= 0 || port == defaultPort) "$s://$host/" else "$s://$host:$port/"
        }
}
