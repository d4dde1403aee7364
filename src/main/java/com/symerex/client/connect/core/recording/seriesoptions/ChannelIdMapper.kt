/*
 * Casts each item of an RxJava stream to EpgChannel and emits its channelId, throwing if the id is
 * null.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.epg.EpgChannel

object ChannelIdMapper : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(channel: Any): Any {
        return (channel as EpgChannel).channelId!!
    }
}
