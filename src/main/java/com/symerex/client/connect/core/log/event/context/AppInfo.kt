/*
 * Holds the app fields sent in event payloads; BaseLogInfo turns it into JSON under the
 * SerializedName keys, so renaming a property leaves the sent key unchanged.
 */
package com.symerex.client.connect.core.log.event.context

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseLogInfo

/** The app in event payloads: carrier, language, version and package. */
class AppInfo : BaseLogInfo() {
    @SerializedName("app_carrier") @JvmField var AppCarrier: String = ""
    @SerializedName("app_language") @JvmField var AppLanguage: String = ""
    @SerializedName("app_version") @JvmField var AppVersion: String = ""
    @SerializedName("source") @JvmField var source: String = ""
}
