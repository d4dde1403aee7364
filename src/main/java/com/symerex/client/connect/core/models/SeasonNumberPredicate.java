/*
 * Accepts a content item when its programData.season_number equals seasonNumber ignoring case.
 * Unlike SeasonFilterPredicate, an empty seasonNumber matches only items whose season number is
 * also empty, and a null season number never matches.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;

public final class SeasonNumberPredicate implements io.reactivex.rxjava3.functions.Predicate {
    public final String seasonNumber;

    public SeasonNumberPredicate(String seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    @Override
    public final boolean test(Object object) {
        String episodeSeasonNumber = ((ContentData) object).programData.season_number;
        return seasonNumber.equalsIgnoreCase(episodeSeasonNumber);
    }
}
