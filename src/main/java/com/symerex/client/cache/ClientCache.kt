package com.symerex.client.cache

import okhttp3.Response

/**
 * Last good responses of fail-open REST calls, keyed by request URL, for answering when the
 * server fails or cannot be reached.
 */
interface ClientCache {
    /** Stores the body and headers of a good response. */
    fun storeResponse(body: String, response: Response)

    /** A stored response for the request of the given (failed) response, if fresh enough. */
    fun getCachedResponse(originalResponse: Response): Response?

    /** Drops entries older than the cache's time to live. */
    fun removeOldEntries()

    fun clear()

    fun store(body: String, response: Response) = storeResponse(body, response)

    fun find(response: Response): Response? = getCachedResponse(response)
}
