/*
 * Adds a mutable free-text query, empty by default, to QueryParamStore.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.recording.QueryParamStore

class ContentQuery : QueryParamStore() {
    @JvmField
    var query: String = ""
}
