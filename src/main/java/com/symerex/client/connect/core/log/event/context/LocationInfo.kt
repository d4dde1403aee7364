package com.symerex.client.connect.core.log.event.context

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseLogInfo

/** Whether the device is where the service may be used ("yes"/"no"). */
class LocationInfo : BaseLogInfo() {
    @SerializedName("valid_location") @JvmField var ValidLocation: String = ""
}
