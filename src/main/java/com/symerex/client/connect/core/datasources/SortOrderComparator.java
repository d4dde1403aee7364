/*
 * Orders offer entries by delegating to one of two comparators chosen from the query's sortOrder:
 * 1 selects the created-time comparator, any other value the display-position one. The choice is
 * read at every compare, and OfferQuery always sets sortOrder to 1.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.util.CreatedTimeComparator;
import com.symerex.client.connect.core.util.DisplayPositionComparator;

import app.refresh.SearchEntry;

import java.util.Comparator;

public final class SortOrderComparator implements Comparator {

    public final OfferQuery params;
    public final Comparator primaryComparator;
    public final Comparator secondaryComparator;

    public SortOrderComparator(OfferQuery params, CreatedTimeComparator primaryComparator, DisplayPositionComparator secondaryComparator) {
        super();
        this.params = params;
        this.primaryComparator = primaryComparator;
        this.secondaryComparator = secondaryComparator;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Both arguments must be SearchEntry instances, or the cast throws ClassCastException.
        SearchEntry first = ((SearchEntry) o1);
        SearchEntry second = ((SearchEntry) o2);
        if (this.params.sortOrder == 1) {
            return this.primaryComparator.compare(first, second);
        }

        return this.secondaryComparator.compare(first, second);
    }
}
