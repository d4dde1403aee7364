/*
 * Holds the filter lists and sort order read by OfferDataSource. The lists start empty, and
 * sortOrder is always 1.
 */
package com.symerex.client.connect.core.datasources;

import java.util.ArrayList;

public final class OfferQuery {

    public final ArrayList catalogNames;
    public final ArrayList purchaseTypes;
    public final ArrayList statuses;
    public final int sortOrder;

    public OfferQuery() {
        super();
        this.purchaseTypes = new ArrayList<>();
        this.statuses = new ArrayList<>();
        this.catalogNames = new ArrayList<>();
        this.sortOrder = 1;
    }
}
