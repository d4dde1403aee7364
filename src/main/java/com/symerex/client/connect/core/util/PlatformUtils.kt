package com.symerex.client.connect.core.util

import android.content.res.Configuration
import com.symerex.client.connect.core.AppManager

object PlatformUtils {
    /**
     * True on a device without a display (the platform's appliance ui mode), so it plays sound only. The screen
     * orientation features cannot tell it: a device that declares neither counts as supporting both.
     */
    @JvmStatic
    fun isAudioOnlyDevice(): Boolean {
        val uiMode = AppManager.appContext.resources.configuration.uiMode
        return (uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_APPLIANCE
    }
}
