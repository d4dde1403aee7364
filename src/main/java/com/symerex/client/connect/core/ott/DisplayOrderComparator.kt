/*
 * Orders OttApp values by ascending displayOrder; any other type fails the cast.
 */
package com.symerex.client.connect.core.ott

import com.symerex.client.rest.data.OttApp

internal class DisplayOrderComparator : Comparator<Any> {
    override fun compare(lhs: Any, rhs: Any): Int {
        return compareValues(
            (lhs as OttApp).displayOrder,
            (rhs as OttApp).displayOrder
        )
    }
}
