/*
 * Gson model of one program entry: its id, name, start and end times, channel, repeat flag and
 * series details. @JvmField exposes each property to Java callers as a plain public field instead
 * of a getter and setter.
 */
package com.symerex.client.rest.data.liteEpg

import com.google.gson.annotations.SerializedName

data class LiteProgramData(
    @JvmField
    var id: String = "",
    @JvmField
    var name: String = "",
    @JvmField
    @SerializedName("start_time")
    var startTime: Long = 0,
    @JvmField
    @SerializedName("end_time")
    var endTime: Long = 0,
    @JvmField
    @SerializedName("channel_id")
    var channelId: String = "",
    @JvmField
    @SerializedName("is_repeat")
    var isRepeat: Boolean = false,
    @JvmField
    @SerializedName("series_id")
    var seriesId: String = "",
    @JvmField
    @SerializedName("series_name")
    var seriesName: String = "",
    @JvmField
    var subcategory: String = ""
)
