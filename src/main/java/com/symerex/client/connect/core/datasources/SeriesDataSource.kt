/*
 * Builds the default search request for series listings. It assembles optional filters from client
 * config, analytics ratings and purchases, then fixes result collapsing, the SERIES ref type and
 * the sort order.
 */
package com.symerex.client.connect.core.datasources

import analytics.AnalyticsTracker
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientTimeWindow
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ContentRefResolver
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl

class SeriesDataSource : BaseSearchDataSource(ContentDataSource.Type.SERIES) {

    override fun getDefaultRequest(): SearchRequest {
        val defaultRequest = SearchRequest()
        // Only with the V5 API and hide_upcoming_shows enabled is the request limited to the start
        // time and duration from buildTimeWindow(false).
        if (ClientUtils.isUsingV5Api && ServiceAccessor.getClientConfig().getBoolean("hide_upcoming_shows")) {
            val ctd: ClientTimeWindow = ContentRefResolver.buildTimeWindow(false)
            defaultRequest.addParam("start_time", ctd.startTime.toString(), false)
            defaultRequest.addParam("timeslice", ctd.duration.toString(), false)
        }
        // Filter by the profile's child protection ratings when configured
        if (ServiceAccessor.getClientConfig().getBoolean("filter_by_child_protection_rating")) {
            val cprProfile = StringUtils.listToCSV(AnalyticsTracker.getChildProtectionRatings())
            // An empty ratings CSV adds no rating filter.
            if (StringUtils.isNotEmpty(cprProfile)) {
                defaultRequest.addParam("child_protection_rating", cprProfile, false)
            }
        }
        defaultRequest.collapseResults = true
        defaultRequest.setRefType(SearchRequest.RefType.SERIES)
        // Two sort keys pair with two directions: newest original air date first, with ties
        // ordered by latest start of availability.
        defaultRequest.setSort("original_air_date,start_of_availability", "desc,desc")
        var filter: String? = null
        // Uses the same purchased-offer rule as the live EPG source: filter is null unless
        // unsubscribed content is hidden and purchases exist.
        if (!ClientUtils.getShowUnsubscribedContent()) {
            val filterList = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()
            if (StringUtils.hasItems(filterList)) {
                filter = StringUtils.listToCSV(filterList)
            }
        }
        // offer_ids is added even when filter is null.
        defaultRequest.addParam("offer_ids", filter, false)
        (AppManager.appDependencies as ConnectComponentImpl).getEpgDmaManager().getCurrentEpgDmaMode()
        return defaultRequest
    }
}
