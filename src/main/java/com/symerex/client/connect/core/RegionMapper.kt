package com.symerex.client.connect.core

import app.connect.search.SearchResults
import com.symerex.client.rest.data.ChannelData

/**
 * Maps a channel search of one region to the channels found, each stamped with [regionId] so the
 * database can list them by region. Contents without a channel are dropped. [kind] is the
 * caller's variant (4 for the channel request).
 */
class RegionMapper(private val regionId: String, private val kind: Int) :
    io.reactivex.rxjava3.functions.Function<Any, List<ChannelData>> {

    override fun apply(input: Any): List<ChannelData> {
        val contents = (input as SearchResults).contents ?: return ArrayList()
        return contents.mapNotNullTo(ArrayList()) { content ->
            content.channelData?.channelData?.also { it.region = regionId }
        }
    }
}
