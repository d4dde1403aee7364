/*
 * Decides whether a search entry stays in an offer list. An entry whose availability end date has
 * passed is dropped unless it is on demand or live. After that, each enabled filter requires the
 * entry's catalog name, purchase type or search type name to appear in that filter's list. The
 * flags and lists are set once at construction, so one instance can test any number of entries.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.util.ServerClock;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.functions.Predicate;
import app.refresh.SearchEntry;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AvailabilityFilter implements Predicate {

    public final List catalogNames;
    public final boolean filterByCatalog;
    public final boolean filterByPurchase;
    public final boolean filterByStatus;
    public final List purchaseTypes;
    public final List statuses;

    /**
     * A list is read only when its flag is true, so a list whose filter is off is never consulted.
     */
    public AvailabilityFilter(boolean filterByCatalog, ArrayList catalogNames, boolean filterByPurchase, ArrayList purchaseTypes, boolean filterByStatus, ArrayList statuses) {
        super();
        this.filterByCatalog = filterByCatalog;
        this.catalogNames = catalogNames;
        this.filterByPurchase = filterByPurchase;
        this.purchaseTypes = purchaseTypes;
        this.filterByStatus = filterByStatus;
        this.statuses = statuses;
    }

    @Override
    public final boolean test(Object obj) {
        SearchEntry entry = ((SearchEntry) obj);
        Date date = null;
        // Reads through details and offer with no null checks, so every entry tested must carry
        // both.
        String date_string = entry.details.offer.availability_end_date;

        if (StringUtils.isNotBlank(date_string)) {
            try {
                // An unparseable date is swallowed and leaves date null, and a null date never
                // counts as expired.
                date = entry.details.dateFormat.parse(date_string);
            } catch (ParseException unused) {
            }
        }
        // Expired entries pass only when they are on demand or live.
        if ((date != null && date.getTime() <= ServerClock.getInstance().now())  && !entry.isOnDemand()
        && !entry.isLive()) {
            // Reached when the end time is at or before ServerClock's now; an end time exactly
            // equal to now already counts as expired.
            return false;
        }
        if (this.filterByCatalog && (!this.catalogNames
                .contains(entry.details.offer.thirdparty_catalog_name))) {
            return false;
        }
        if (this.filterByPurchase && (!this.purchaseTypes.contains(entry.details.offer.purchase_type))) {
            return false;
        }
        // Matches on the enum constant's name, so the statuses list must hold names spelled
        // exactly as the constants are declared.
        if (this.filterByStatus && (!this.statuses.contains(entry.getSearchType().name()))) {
            return false;
        }
        return true;
    }
}
