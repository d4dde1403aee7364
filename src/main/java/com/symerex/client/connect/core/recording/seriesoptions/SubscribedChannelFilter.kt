/*
 * Keeps only the channels that ClientUtils.isPurchased accepts, in their original order, and drops
 * null entries.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.ClientUtils

class SubscribedChannelFilter(val subscriptionChecker: SeriesOptionsRepository) : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(channels: Any): Any {
        @Suppress("UNCHECKED_CAST")
        val channelList = channels as List<EpgChannel?>
        // An empty input fails as channels not found, while a non-empty list with no purchased
        // channel fails as subscription required, so callers can tell the two cases apart.
        if (channelList.isEmpty()) {
            throw SimpleException(ErrorType.CHANNELS_NOT_FOUND_ERROR)
        }

        val subscribedChannels = channelList.filter { channel ->
            channel != null && ClientUtils.isPurchased(channel)
        }

        if (subscribedChannels.isEmpty()) {
            throw SimpleException(ErrorType.SUBSCRIPTION_REQUIRED_ERROR)
        }

        return subscribedChannels
    }
}
