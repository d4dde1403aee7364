/*
 * Orders search entries by their offer's display position, ascending.
 */
package com.symerex.client.connect.core.util;

import java.util.Comparator;

import app.refresh.SearchEntry;

public final class DisplayPositionComparator implements Comparator
{
    @Override
    public final int compare(final Object a, final Object b)
    {
        long p1 = ((SearchEntry)a).details.offer.display_position;
        long p2 = ((SearchEntry)b).details.offer.display_position;
        // Compares instead of subtracting, so long positions cannot overflow an int result.
        return (p1 < p2 ? -1 : p1 == p2 ? 0 : 1);
    }
}
