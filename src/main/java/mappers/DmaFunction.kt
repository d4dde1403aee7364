package mappers

import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.rest.data.ChannelData
import io.reactivex.rxjava3.core.Observable

/**
 * Keeps the channels of a region request that belong to the market shown. While the home lineup
 * is shown every channel stays; for the local market a channel stays when it names no regions or
 * one of the active regions. [kind] is the caller's variant (5 for the channel request).
 */
class DmaFunction(private val dmaManager: EpgDmaManager, private val kind: Int) :
    io.reactivex.rxjava3.functions.Function<List<ChannelData>, Observable<Any>> {

    override fun apply(channels: List<ChannelData>): Observable<Any> {
        if (!dmaManager.filterChannels) return Observable.just<Any>(channels)
        val regions = dmaManager.getActiveRegions()
        return Observable.just<Any>(channels.filterTo(ArrayList()) { channel ->
            channel.regions.isNullOrEmpty() || channel.regions.any { it in regions }
        })
    }
}
