/*
 * Routes resolved content for an ad's CTA. Exclusive content with a non-empty provider id goes to
 * the OTT launch checks in CTAButtonHandler.openDetailsPage; anything else returns to the first
 * fragment and opens the details screen with the ad's channels.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ott.isExclusiveContent
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.rest.data.ChannelData
import io.reactivex.rxjava3.functions.Consumer

class ContentAdConsumer(
    private val providerId: String,
    private val handler: CTAButtonHandler,
    private val item: AdItem,
    private val channels: List<ChannelData>?
) : Consumer<ContentData> {

    override fun accept(content: ContentData) {
        // An empty provider id always takes the details path, even for exclusive content. The pop
        // runs before the push so the details screen sits directly above the first fragment.
        if (!providerId.isEmpty() && isExclusiveContent(content)) {
            CTAButtonHandler.openDetailsPage(handler, providerId, content, item)
        } else {
            (handler.uiFragmentInterface as FragmentNavigator).popToFirstFragment(true)
            handler.openDetailsWithChannels(content, providerId, channels)
        }
    }
}
