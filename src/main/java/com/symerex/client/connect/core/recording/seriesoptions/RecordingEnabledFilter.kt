/*
 * Turns a list of channel ids into an Observable of the matching home line-up channels whose
 * recording-enabled flag is true, keeping the order of the ids.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class RecordingEnabledFilter(private val seriesOptions: SeriesOptionsRepository) :
    Function<List<String>, Observable<EpgChannel>> {
    public override fun apply(channelIds: List<String>): Observable<EpgChannel> {
        var filteredChannels: List<EpgChannel> = emptyList()
        // When StringUtils.isNotEmpty rejects the list, nothing is looked up and the Observable
        // completes without items.
        if (StringUtils.isNotEmpty(channelIds)) {
            val channels = ArrayList<EpgChannel>()
            for (id in channelIds) {
                val channel =
                    seriesOptions.epgDataLoader.getChannel(id, EpgDmaManager.EpgDmaMode.HomeLineUp)
                // Ids the EPG repository does not resolve are dropped.
                if (channel != null) {
                    channels.add(channel)
                }
            }
            val recordingChannels = ArrayList<EpgChannel>()
            for (channel in channels) {
                // Expects the flag to be set; a null flag throws NullPointerException from the !!
                // operator.
                if (channel.channelData.is_recording_enabled!!) {
                    recordingChannels.add(channel)
                }
            }
            filteredChannels = recordingChannels
        }
        return Observable.fromIterable(filteredChannels)
    }
}
