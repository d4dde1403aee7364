package com.symerex.client.connect.core.epg

import com.google.gson.annotations.SerializedName

/**
 * One entry of the "epg_refresh_hour_range" config: a window of hours relative to now, and how long
 * a batch inside that window may live before it is refetched.
 */
data class EPGRefreshRangeConfig(
    @SerializedName("min_range_value")
    val minRangeValue: Long = 0,
    @SerializedName("max_range_value")
    val maxRangeValue: Long = 0,
    @SerializedName("batch_max_age")
    val batchMaxAge: Long = 0,
) {
    fun minRangeValueToEpoch(time: Long): Long = time + minRangeValue * 3600

    fun maxRangeValueToEpochTime(time: Long): Long = time + maxRangeValue * 3600

    /** The configured max age is in minutes. */
    fun batchMaxAgeInSec(): Long = batchMaxAge * 60
}
