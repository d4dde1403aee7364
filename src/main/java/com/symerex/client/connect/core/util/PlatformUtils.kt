package com.symerex.client.connect.core.util

import android.content.pm.PackageManager
import com.symerex.client.connect.core.AppManager

object PlatformUtils {
    /** True on a device that declares no screen at all (neither landscape nor portrait), so it plays sound only. */
    @JvmStatic
    fun isAudioOnlyDevice(): Boolean {
        val packageManager = AppManager.appContext.packageManager
        return !packageManager.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE) &&
            !packageManager.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT)
    }
}
