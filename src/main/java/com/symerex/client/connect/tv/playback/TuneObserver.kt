/*
 * Connects a ChannelChangeHelper channel lookup to its tune step, detaching after the first event.
 */
package com.symerex.client.connect.tv.playback

import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.rx.ObserverBase

class TuneObserver(private val channelChangeHelper: ChannelChangeHelper) : ObserverBase<EpgChannel>() {
    /**
     * Tunes to the helper's currentChannel, which FastChangeObserver set to this channel just
     * before emitting.
     */
    override fun onNext(channel: EpgChannel) {
        EventHub.getInstance().verbose("ChannelChangeHelper", "tuneToCurrentChannel: settled on channel id " + channel.channelId)
        unsubscribe()
        channelChangeHelper.tuneToCurrentChannel()
    }

    /**
     * Errors still tune, replaying the channel the lookup started from.
     */
    override fun onError(e: Throwable) {
        EventHub.getInstance().error("ChannelChangeHelper", "tuneToCurrentChannel: error waiting for next channel: " + e)
        unsubscribe()
        channelChangeHelper.tuneToCurrentChannel()
    }
}
