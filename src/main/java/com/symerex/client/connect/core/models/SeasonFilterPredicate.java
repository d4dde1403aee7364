/*
 * Accepts every content item when seasonNumber is empty. Otherwise it accepts only items whose
 * programData.season_number equals seasonNumber ignoring case. For example, "3" accepts season "3"
 * and rejects "4".
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;

public final class SeasonFilterPredicate implements io.reactivex.rxjava3.functions.Predicate {

    public final String seasonNumber;

    public SeasonFilterPredicate(String seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    @Override
    public final boolean test(Object object) {
        ContentData object2 = (ContentData) object;
        String seasonNumber = SeasonFilterPredicate.this.seasonNumber;
        boolean filterSeason = !seasonNumber.isEmpty();
        if (filterSeason) {
            boolean b = seasonNumber.equalsIgnoreCase(
                        object2.programData.season_number);
            return b;
        } else {
            return true;
        }
    }
}
