/*
 * Exposes AppConfig.settings.enabled as a field, read once when the object is first accessed.
 */
package com.symerex.client.connect.core.util

import platform.AppConfig

object NetworkStatusCheckFlag {
    @JvmField val enabled: Boolean = AppConfig.settings.enabled
}
