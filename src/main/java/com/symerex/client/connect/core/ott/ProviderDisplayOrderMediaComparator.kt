/*
 * Orders MediaData items by the displayOrder of their providers, looking up each providerId in the
 * provider's appsById map.
 */
package com.symerex.client.connect.core.ott

import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.OttProviderData

internal class ProviderDisplayOrderMediaComparator(private val provider: OttAppProvider) :
    Comparator<Any> {
    override fun compare(lhs: Any, rhs: Any): Int {
        val lhsProviderId = (lhs as MediaData).providerId
        val lhsProvider: OttProviderData? = provider.appsById[lhsProviderId]
        val lhsDisplayOrder = lhsProvider?.displayOrder
        val rhsProviderId = (rhs as MediaData).providerId
        val rhsProvider: OttProviderData? = provider.appsById[rhsProviderId]
        val rhsDisplayOrder = rhsProvider?.displayOrder
        // A providerId missing from appsById gives a null order, which compareValues sorts before
        // any non-null order.
        return compareValues(lhsDisplayOrder, rhsDisplayOrder)
    }
}
