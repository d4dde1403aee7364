package com.symerex.client.connect.core.location

import app.flags.FeatureOverrides
import com.symerex.client.util.StringUtils

class DmaUpdateTask(private val ipLocationManager: IpLocationManager) : vk.d_2<rx.b_2> {

    /**
     * If override is turned on in [FeatureOverrides.LocationConfig] settings, we ignore the current region id,
     * otherwise the current location's region id is used to get DMA info
     */
    override fun call(): rx.b_2 {
        val dev = ipLocationManager;
        val override = FeatureOverrides.LocationConfig.checkOverrideZipCode()
        return if (StringUtils.isNotEmpty(override)) {
            dev.dmaProvider.updateDma(override)
        } else {
            val currentLocation = dev.locationChecker.currentLocation
            val regionId = currentLocation?.regionId
            if (regionId != null) {
                dev.dmaProvider.updateDma(regionId)
            } else {
                dev.dmaProvider.updateDma(null)
            }
        }
    }
}
