package com.symerex.client.connect.core.epg

/**
 * One guide row: a channel and the programs loaded for it, ordered by time.
 */
class ChannelInfo(
    @JvmField val channel: EpgChannel,
    @JvmField val programs: MutableList<ProgramEntry> = ArrayList()
) {
    val channelId: String get() = channel.channelId ?: ""

    /** The id the guide keys rows and program adapters by. */
    val epgId: String get() = channelId
}
