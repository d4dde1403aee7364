/*
 * Builds the default popularity request for movies. It asks for playable availability only when
 * hide_upcoming_movies is set, and it adds purchased offer ids when unsubscribed content is
 * hidden.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils

class PlayableMovieDataSource: PopularityDataSource(ContentDataSource.Type.MOVIE) {

    @JvmField
    val hideUpcomingMovies = ServiceAccessor.getClientConfig().getBoolean("hide_upcoming_movies")

    override fun getDefaultRequest(): RecommendationRequest {
        val request = RecommendationRequest(
            "movie",
            if (hideUpcomingMovies) "playable" else null
        )
        request.applyDefaults()

        var offerIds: String? = null
        if (!ClientUtils.getShowUnsubscribedContent()) {
            val ids = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()
            if (StringUtils.isNotEmpty(ids)) {
                offerIds = StringUtils.join(ids)
            }
        }
        request.putParam("offer_id", offerIds, false)

        // pageSize follows the request's length param and falls back to 50 when that param is
        // absent.
        pageSize = (request.params["length"] as String?)?.toInt() ?: 50

        return request
    }
}
