package com.symerex.client.connect.core.util

/**
 * The device class the app runs on, chosen once at start-up (see DeviceInfo).
 */
enum class DeviceType {
    MOBILE, TABLET, ANDROID_TV, FIRE_TV
}
