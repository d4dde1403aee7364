/*
 * Holds intent parts as plain strings and lists, with extras as OTTIntentExtra entries, and
 * packageName reads the JSON key package.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class OTTIntent(var action: String = "",
                     var data: String = "",
                     var category: List<String> = ArrayList(),
                     var flags: List<String> = ArrayList(),
                     var extras: List<OTTIntentExtra> = ArrayList(),
                     @SerializedName("package") var packageName: String = "",
                     var playerDownloadUrl: String = "")
