package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.epg.EpgChannel
import io.reactivex.rxjava3.core.Observable

/** Emits the guide channels for the channel IDs a series rule already names; IDs the guide does not know are skipped. */
class SeriesChannelsMapper(val repository: SeriesOptionsRepository) : io.reactivex.rxjava3.functions.Function<List<String?>, Observable<EpgChannel>> {
    override fun apply(channelIds: List<String?>): Observable<EpgChannel> =
        Observable.fromIterable(channelIds.mapNotNull { repository.epgDataLoader.getChannelById(it) })
}
