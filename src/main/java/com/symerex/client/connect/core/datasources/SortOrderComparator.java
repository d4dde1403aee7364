package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.util.CreatedTimeComparator;
import com.symerex.client.connect.core.util.DisplayPositionComparator;

import app.refresh.SearchEntry;

import java.util.Comparator;

/**
 * Chooses between two comparators based on the query's sort order.
 */
public final class SortOrderComparator implements Comparator {

    public final OfferQuery params;
    public final Comparator primaryComparator;
    public final Comparator secondaryComparator;

    public SortOrderComparator(OfferQuery arg1, CreatedTimeComparator arg2, DisplayPositionComparator arg3) {
        super();
        this.params = arg1;
        this.primaryComparator = arg2;
        this.secondaryComparator = arg3;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        SearchEntry arg3 = ((SearchEntry) obj);
        SearchEntry arg4 = ((SearchEntry) obj1);
        // Sort order 1, which is the default in the offer query, sorts by created time; any other
        // value sorts by display position.
        if (this.params.sortOrder == 1) {
            return this.primaryComparator.compare(arg3, arg4);
        }

        return this.secondaryComparator.compare(arg3, arg4);
    }
}
