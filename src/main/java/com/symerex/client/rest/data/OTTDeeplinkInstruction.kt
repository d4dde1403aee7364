/*
 * Pairs a media_class string and device-type list with one OTTIntent.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class OTTDeeplinkInstruction(@SerializedName("media_class") var mediaClass: String = "", var deviceType: List<String> = ArrayList(), var intent: OTTIntent = OTTIntent())
