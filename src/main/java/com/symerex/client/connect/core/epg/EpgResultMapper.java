/*
 * Maps one RxJava stream value in one of three ways, chosen by predicate. Mode 0 turns an error
 * into an empty channel list after logging it, so the stream keeps going. Mode 1 takes the first
 * content of a search result. Any other value picks one episode from a list of episodes. Modes 1
 * and the default throw IllegalStateException on empty input, which reaches the stream as an error
 * naming seriesIdOrTitle.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.CollectionUtils;
import app.purchase.ContentPurchaseChecker;
import app.connect.search.SearchResults;
import sorting.ContentOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps the passed entity into another; the mode selects the mapping.
 */
public final class EpgResultMapper implements io.reactivex.rxjava3.functions.Function {

    /**
     * Selects the mapping in apply: 0 for error recovery, 1 for the search-result lookup, and any
     * other value for episode selection.
     */
    public final int predicate;

    public final String seriesIdOrTitle;

    public EpgResultMapper(final String seriesIdOrTitle, final int predicate) {
        this.predicate = predicate;
        this.seriesIdOrTitle = seriesIdOrTitle;
    }

    @Override
    public final Object apply(Object input) {
        switch (predicate) {
            case 0: {
                // The warning format has two placeholders, which are filled by seriesIdOrTitle and
                // the error.
                Throwable error = (Throwable) input;
                EventHub.getInstance().warn(L, WARN_LOAD_FAILED, seriesIdOrTitle, error);
                return new ArrayList<EpgChannel>();
            }
            case 1: {
                List contents = ((SearchResults)input).contents;
                // Both a null and an empty contents list lead to the exception.
                if (!CollectionUtils.isNotEmpty(contents)) {
                    throw new IllegalStateException("No Series available for series id: " + seriesIdOrTitle);
                }
                return (ContentData) contents.get(0);
            }
            default: {
                // Get a list of contents for the selected series
                List<ContentData> episodes = (List<ContentData>)input;
                // Verify the series contains episodes
                if (CollectionUtils.isEmpty(episodes)) {
                    throw new IllegalStateException("No episodes available for series: " + seriesIdOrTitle);
                }
                // Sort episode list with the content order comparator
                Collections.sort(episodes, new ContentOrderComparator());
                // Get the first episode accepted by the purchase check
                for (ContentData episode : episodes) {
                    // This returns the first purchasable episode in sorted order. Example: if the
                    // sorted list is [A, B, C] and only B and C pass the check, B is returned. If
                    // none pass, A is returned by the line below.
                    if (ContentPurchaseChecker.isPurchasable(episode)) {
                        return episode;
                    }
                }
                return episodes.get(0);
            }
        }
    }

    private static final String WARN_LOAD_FAILED = "error during fetch ChannelList for region : {} : {}";

    private static final String L = "f0";

}
