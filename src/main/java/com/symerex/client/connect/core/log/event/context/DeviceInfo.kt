/*
 * Holds the device fields of event payloads, each an empty string until set; BaseLogInfo turns the
 * object into JSON under the SerializedName keys, and payload readers find each field by that key.
 */
package com.symerex.client.connect.core.log.event.context

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseLogInfo

/** The device in event payloads; EventContext fills it in at start-up. */
class DeviceInfo : BaseLogInfo() {
    @SerializedName("device_type") @JvmField var DeviceType: String = ""
    @SerializedName("device_screen_size") @JvmField var DeviceScreenSize: String = ""
    @SerializedName("device_mfg") @JvmField var DeviceMfg: String = ""
    @SerializedName("device_time_zone") @JvmField var DeviceTimeZone: String = ""
    @SerializedName("device_language") @JvmField var DeviceLanguage: String = ""
    @SerializedName("device_os") @JvmField var DeviceOS: String = ""
    /**
     * The keys "did" and "device_id" are separate, so setting one of them leaves the other empty.
     */
    @SerializedName("did") @JvmField var DID: String = ""
    @SerializedName("device_id") @JvmField var DEVICE_ID: String = ""
    @SerializedName("device_model") @JvmField var DEVICE_MODEL: String = ""
    @SerializedName("resolution") @JvmField var RESOLUTION: String = ""
    @SerializedName("density") @JvmField var DENSITY: String = ""
    @SerializedName("is_managed_device") @JvmField var IS_MANAGED_DEVICE: String = ""
    /**
     * This is the only nullable field; Gson leaves null fields out of its JSON by default, so a
     * null ad id makes the key disappear instead of reading empty.
     */
    @SerializedName("device_ad_id") @JvmField var DeviceAdId: String? = ""
    @SerializedName("device_network_type") @JvmField var DeviceNetworkType: String = ""
}
