/*
 * Collects device facts from the Android build constants and the app's resources: a device type
 * class, the lowercased brand, manufacturer and model, the OS release, a user agent string and the
 * screen size. deviceType is fixed at construction, while screenSize, deviceTypeName and
 * isTelevision are recomputed on every read.
 */
package com.symerex.client.connect.core.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager

class DeviceInfo(context: AppManager) {

    val context: Context = context

    // Device
    val deviceType = (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        .let { uiModeManager ->
            if (Configuration.UI_MODE_TYPE_TELEVISION == uiModeManager.currentModeType) {
                // A television UI mode is reported as FIRE_TV only when isAmazonDevice matches,
                // otherwise as ANDROID_TV; non-TV devices are split by the is_tablet resource
                // boolean.
                if (isAmazonDevice) DeviceType.FIRE_TV else DeviceType.ANDROID_TV
            } else if (context.resources.getBoolean(R.bool.is_tablet)) {
                DeviceType.TABLET
            } else {
                DeviceType.MOBILE
            }
        }

    // Device
    val familyName = Build.BRAND?.lowercase() ?: "" // Device brand
    /**
     * Holds the lowercased Build.MANUFACTURER, which is what getManufacturer returns.
     */
    val deviceId =
        Build.MANUFACTURER?.lowercase() ?: "" // Device manufacturer
    val deviceModel = Build.MODEL.lowercase()
    val androidVersion: String = Build.VERSION.RELEASE

    /**
     * If the http.agent property is unset, Kotlin's nullable string concatenation puts the text
     * "null" before " User/".
     */
    val userAgent = System.getProperty("http.agent") + " User/" + BuildKonfig.getBuildUser()
    /**
     * Read on each access, so it follows the current display metrics, giving for example
     * "1080x1920".
     */
    val screenSize: String
        get() = context.resources.displayMetrics.widthPixels.toString() + "x" + context.resources.displayMetrics.heightPixels.toString()

    val deviceTypeName: String
        get() = context.getString(if (isTelevision) R.string.device_type_tv else R.string.device_type)

    val isTelevision: Boolean
        get() = deviceType == DeviceType.ANDROID_TV || deviceType == DeviceType.FIRE_TV

    /** The values sent for the {DEVICE_BRAND}, {DEVICE_MODEL} and manufacturer placeholders. */
    fun getBrand(): String = familyName

    fun getModel(): String = deviceModel

    fun getManufacturer(): String = deviceId

    companion object {

        /**
         * Evaluated on every read; true only when the manufacturer is Amazon, ignoring case, and
         * the model contains AFT or starts with KF.
         */
        val isAmazonDevice: Boolean
            get() = Build.MANUFACTURER.equals("Amazon", ignoreCase = true) && (Build.MODEL.contains("AFT") || Build.MODEL.startsWith("KF"))
    }
}
