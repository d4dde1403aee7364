package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.epg.EpgChannel

/**
 * Maps an EpgChannel to its channelId; any other input throws ClassCastException.
 */
object ChannelIdMapper : ni.g_2<Any?, Any> {
    override fun apply(channel: Any?): Any {
        return (channel as EpgChannel).channelId
    }
}
