package com.symerex.client.connect.core.epg

/**
 * The channels in the guide's viewport and its time window: startTime and the span endTime after it,
 * in epoch seconds. Equal selections are not processed twice.
 */
data class ChannelSelection(
    @JvmField val channelIds: List<String>,
    @JvmField val startTime: Long,
    @JvmField val endTime: Long
)
