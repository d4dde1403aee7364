/*
 * Turns a list of EpgChannel into a Single that emits SeriesRecordingOptions. Those options pair
 * the series id and the optional recording rule with each channel's channelData, kept in list
 * order.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.recording.SeriesRecordingRule
import com.symerex.client.rest.data.ChannelData

class SeriesRecordingOptionsMapper(
        val recordingSettings: SeriesRecordingRule?,
        val seriesId: String) : io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.Single<SeriesRecordingOptions>> {
    override fun apply(channels: Any): io.reactivex.rxjava3.core.Single<SeriesRecordingOptions> {
        @Suppress("UNCHECKED_CAST")
        val channelList = channels as List<EpgChannel>
        val channelData = ArrayList<ChannelData>()
        for (channel in channelList) {
            channelData.add(channel.channelData)
        }
        return io.reactivex.rxjava3.core.Single.just(SeriesRecordingOptions(
                seriesId, channelData, recordingSettings))
    }
}
