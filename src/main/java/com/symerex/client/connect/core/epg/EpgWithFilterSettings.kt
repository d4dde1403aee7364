package com.symerex.client.connect.core.epg

/**
 * Adds only the filterSettings reference to the base view model.
 */
class EpgWithFilterSettings(epgConfig: EpgConfig2,
                            epgDataLoader: EpgRepository,
                            val filterSettings: LiveFilterManager,
                            epgDmaManager: EpgDmaManager)
    : EpgViewModel(epgConfig, epgDataLoader, epgDmaManager) {

}
