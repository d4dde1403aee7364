/*
 * Holds the user fields of event payloads; BaseLogInfo turns the object into JSON under the
 * SerializedName keys.
 */
package com.symerex.client.connect.core.log.event.context

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseLogInfo

/** The signed-in user and profile in event payloads; "NA" marks a value that is not known. */
class UserInfo : BaseLogInfo() {
    @SerializedName("user_id") @JvmField var UserID: String = "NA"
    @SerializedName("user_account_id") @JvmField var UserAccountID: String = "NA"
    @SerializedName("profile_id") @JvmField var ProfileID: String = "NA"
    @SerializedName("profile_name") @JvmField var ProfileName: String = "NA"
    @SerializedName("zipcode") @JvmField var Zipcode: String = "NA"
    /**
     * Nullable, unlike the fields above; Gson by default drops a null field, so a null DMA sends
     * no user_dma key at all.
     */
    @SerializedName("user_dma") @JvmField var UserDMA: String? = ""
    @SerializedName("user_in_home") @JvmField var UserInHome: String = ""
    @SerializedName("user_initiated_auth") @JvmField var UserInitiatedAuth: String = ""
    @SerializedName("user_login_type") @JvmField var userLoginType: String = ""
    @SerializedName("ipv6_exception") @JvmField var Ipv6Exception: String = "NA"
    /**
     * This is the only field that is not a string: it stays null until set, so it is absent from
     * the JSON until then, and afterwards it is sent as a JSON boolean.
     */
    @SerializedName("supports_ipv6") @JvmField var SupportsIpv6: Boolean? = null
}
