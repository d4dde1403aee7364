package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.recording.SeriesRecordingRule
import com.symerex.client.rest.data.ChannelData

/**
 * Turns the channel list into SeriesRecordingOptions for one series and the given rule.
 */
class SeriesRecordingOptionsMapper(
        val recordingSettings: SeriesRecordingRule,
        val seriesId: String) : ni.g_2<Any?, li.t_2<SeriesRecordingOptions>> {
    override fun apply(channels: Any?): li.t_2<SeriesRecordingOptions> {
        @Suppress("UNCHECKED_CAST")
        val channelList = channels as List<EpgChannel>
        // Channel order is preserved; the input must contain no null entries.
        val channelData = ArrayList<ChannelData>()
        for (channel in channelList) {
            channelData.add(channel.channelData)
        }
        // The result is wrapped in a single-value holder for the caller's chain.
        return li.t_2.g(SeriesRecordingOptions(
                seriesId, channelData, recordingSettings))
    }
}
