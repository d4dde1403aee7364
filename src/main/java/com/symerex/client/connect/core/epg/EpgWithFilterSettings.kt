/*
 * A view model that adds a live filter manager to the base EPG view model and passes the other
 * dependencies on unchanged.
 */
package com.symerex.client.connect.core.epg

class EpgWithFilterSettings(epgConfig: EpgGridConfig,
                            epgDataLoader: EpgRepository,
                            val filterSettings: LiveFilterManager,
                            epgDmaManager: EpgDmaManager)
    : EpgViewModel(epgConfig, epgDataLoader, epgDmaManager) {

}
