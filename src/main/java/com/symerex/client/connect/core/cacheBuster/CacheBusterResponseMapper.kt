/*
 * Unwraps a cache-buster REST response to its cacheBuster field for the fetcher's map step.
 */
package com.symerex.client.connect.core.cacheBuster

import com.symerex.client.rest.data.cacheburst.CacheBusterWrapper

object CacheBusterResponseMapper : (CacheBusterWrapper) -> Any {
    override fun invoke(response: CacheBusterWrapper): Any {
        return response.cacheBuster
    }
}
