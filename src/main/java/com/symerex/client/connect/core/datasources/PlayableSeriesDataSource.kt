/*
 * Builds the default recommendation request for series. It restricts results to playable items
 * when the client config hides upcoming shows, and to purchased offers unless unsubscribed content
 * is shown. It also sets pageSize from the request's length parameter.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.ServiceAccessor
import analytics.AnalyticsTracker
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils

class PlayableSeriesDataSource :
    PopularityDataSource(ContentDataSource.Type.SERIES) {
    @JvmField
    val hideUpcoming = ServiceAccessor.getClientConfig().getBoolean("hide_upcoming_shows")
    override fun getDefaultRequest(): RecommendationRequest {
        val request = RecommendationRequest("series", if (hideUpcoming) "playable" else null)
        request.applyDefaults()
        val offerIds = if (ClientUtils.getShowUnsubscribedContent()) {
            null
        } else {
            val list = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()
            if (StringUtils.hasItems(list)) StringUtils.joinToCsv(list) else null
        }
        // offerIds is null when unsubscribed content is shown or when the purchased list has no
        // items.
        request.addParam("offer_id", offerIds, false)
        // Falls back to 50 when there is no length. A non-numeric length throws
        // NumberFormatException.
        pageSize = (request.params.get("length") as String?)?.toInt() ?: 50
        return request
    }
}
