package com.symerex.client.connect.core

import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.SearchDetailsResponse

/**
 * Maps a channel search of one region to the channels found, each stamped with [regionId] so the
 * database can list them by region. Hits without a channel are dropped. [kind] is the
 * caller's variant (4 for the channel request).
 */
class RegionMapper(private val regionId: String, private val kind: Int) :
    io.reactivex.rxjava3.functions.Function<Any, List<ChannelData>> {

    override fun apply(input: Any): List<ChannelData> {
        val hits = (input as SearchDetailsResponse).hits ?: return ArrayList()
        return hits.mapNotNullTo(ArrayList()) { hit ->
            hit.result?.channel?.also { it.region = regionId }
        }
    }
}
