package com.symerex.client.connect.core.location

import app.flags.FeatureOverrides
import com.symerex.client.util.StringUtils

class DmaUpdateTask(private val ipLocationManager: IpLocationManager) : rx.functions.Func0<rx.Completable> {

    /**
     * If override is turned on in [FeatureOverrides.LocationConfig] settings, we ignore the current region id,
     * otherwise the current location's region id is used to get DMA info
     */
    override fun call(): rx.Completable {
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
