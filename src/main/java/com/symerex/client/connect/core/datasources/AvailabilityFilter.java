package com.symerex.client.connect.core.datasources;

import com.symerex.client.util.ServerClock;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.functions.Predicate;
import app.refresh.SearchEntry;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Predicate over search entries; an entry must pass the expiry check and then every filter that is
 * switched on.
 */
public final class AvailabilityFilter implements Predicate {

    public final List catalogNames;
    public final boolean filterByCatalog;
    public final boolean filterByPurchase;
    public final boolean filterByStatus;
    public final List purchaseTypes;
    public final List statuses;

    public AvailabilityFilter(boolean arg1, ArrayList arg2, boolean arg3, ArrayList arg4, boolean arg5, ArrayList arg6) {
        super();
        this.filterByCatalog = arg1;
        this.catalogNames = arg2;
        this.filterByPurchase = arg3;
        this.purchaseTypes = arg4;
        this.filterByStatus = arg5;
        this.statuses = arg6;
    }

    @Override
    public final boolean test(Object obj) {
        SearchEntry arg4 = ((SearchEntry) obj);
        Date date = null;
        // An end date that is blank or cannot be parsed leaves the date null, and the entry is
        // then treated as not expired.
        String date_string = arg4.details.offer.availability_end_date;

        if (StringUtils.isNotBlank(date_string)) {
            try {
                date = arg4.details.dateFormat.parse(date_string);
            } catch (ParseException unused) {
            }
        }
        // Expired entries pass only when they are on demand or live.
        if ((date != null && date.getTime() <= ServerClock.getInstance().now())  && !arg4.isOnDemand()
        && !arg4.isLive()) {
            return false;
        }
        // A filter that is switched off is skipped, so its list is never read and may be empty.
        if (this.filterByCatalog && (!this.catalogNames
                .contains(arg4.details.offer.thirdparty_catalog_name))) {
            return false;
        }
        if (this.filterByPurchase && (!this.purchaseTypes.contains(arg4.details.offer.purchase_type))) {
            return false;
        }
        // Status is matched by the enum constant name of the entry's search type.
        if (this.filterByStatus && (!this.statuses.contains(arg4.getSearchType().name()))) {
            return false;
        }
        return true;
    }
}
