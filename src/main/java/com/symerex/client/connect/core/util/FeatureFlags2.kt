package com.symerex.client.connect.core.util

import platform.AppConfig

object FeatureFlags2 {
    /**
     * Read once when the object is first loaded.
     */
    @JvmField val enabled: Boolean = AppConfig.settings.enabled
}
