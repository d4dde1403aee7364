package com.symerex.client.connect.core.datasources

import requests.BaseRequest

/**
 * A request whose query text starts empty and is set by the caller.
 */
class ContentQuery : BaseRequest() {
    @JvmField
    var query: String = ""
}
