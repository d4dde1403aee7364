package com.symerex.client.connect.core.log.event.context

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseLogInfo

/** The user's data-sharing choices and external id ("yes"/"no", "NA" when unknown). */
class CustomData : BaseLogInfo() {
    @SerializedName("allow_view_data_share") @JvmField var AllowViewDataShare: String = ""
    @SerializedName("external_user_id") @JvmField var ExternalUserId: String = "NA"
    @SerializedName("limit_ad_tracking") @JvmField var LimitAdTracking: String = ""
}
