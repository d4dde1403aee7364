package com.symerex.client.connect.core.datasources

/**
 * Pairs a request with the request to use in its place.
 */
data class FallbackCompositeRequest(
    /**
     * The original request.
     */
    @JvmField
    val originalRequest: Any?,
    /**
     * The fallback request for the [originalRequest].
     */
    @JvmField
    val fallbackRequest: Any?
)
