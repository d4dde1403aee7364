/*
 * Builds the default search request for movies: VOD and program ref types with shared grouping,
 * category movies, and sorting by newest year and then newest availability. Filters from client
 * config and the vending manager are added as well, each only when its config flag or data is
 * present.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ContentRefResolver
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import analytics.AnalyticsTracker

/**
 * DataSource for requesting VOD data.
 */
class MovieDataSource : BaseSearchDataSource(ContentDataSource.Type.MOVIE) {

    override fun getDefaultRequest(): SearchRequest {
        val request = SearchRequest()

        // With hide_upcoming_movies, the search is limited to the window from
        // buildTimeWindow(false), sent as a start time and a duration.
        if (ServiceAccessor.getClientConfig().getBoolean("hide_upcoming_movies")) {
            val timeRange = ContentRefResolver.buildTimeWindow(false)
            request.putParam(
                "start_time",
                timeRange.startTime.toString(), false
            )
            request.putParam(
                "timeslice",
                timeRange.duration.toString(), false
            )
        }

        // The ratings are joined into one value; an empty join adds no param.
        if (ServiceAccessor.getClientConfig().getBoolean("filter_by_child_protection_rating")) {
            val rating = StringUtils.join(AnalyticsTracker.getChildProtectionRatings())
            if (StringUtils.hasText(rating)) {
                request.putParam(
                    "child_protection_rating",
                    rating, false
                )
            }
        }

        request.addRefType(SearchRequest.RefType.VOD)
        request.addRefType(SearchRequest.RefType.PROGRAM)
        request.useSharedGrouping = true

        request.putParam("category", "movies", false)
        val sortBy = "year,availability_time"
        val sortOrder = "desc,desc"
        request.setSort(sortBy, sortOrder)
        var offerIds: String? = null
        val provider = (AppManager.appDependencies as ConnectComponentImpl).epgDmaManager
        provider.refresh()
        // Purchased offer ids are sent only when unsubscribed content is hidden; otherwise, or
        // when nothing is purchased, offer_ids is put as null.
        if (!ClientUtils.getShowUnsubscribedContent()) {
            val ids = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()
            if (StringUtils.isNotEmpty(ids)) {
                offerIds = StringUtils.join(ids)
            }
        }
        request.putParam("offer_ids", offerIds, false)
        return request
    }
}
