/*
 * Holds an ids string and a dynamic-sorting flag for a content lookup. The one-argument
 * constructor reads regions from the EPG DMA manager and turns dynamic sorting off.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import app.connect.component.ConnectComponentImpl

class ContentIdQuery {
    @JvmField
    val ids: String

    @JvmField
    var dynamicSorting: Boolean

    constructor(ids: String, userRegion: String, dynamicSorting: Boolean) {
        this.ids = ids
        this.dynamicSorting = dynamicSorting
    }

    constructor(ids: String) : this(
        ids,
        (AppManager.getDependencyProvider() as ConnectComponentImpl).getEpgDmaManager().getRegions(),
        false
    )
}
