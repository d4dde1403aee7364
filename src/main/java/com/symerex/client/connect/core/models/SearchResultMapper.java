/*
 * The kind field chooses the mapping, and the object passed in must match the type that kind casts
 * to. Kind 0 builds the season list from the first navigator of a search response. Kinds 1 and 2
 * unwrap or convert a single item. Any other kind returns the recents list itself.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.NavigatorEntry;
import com.symerex.client.rest.data.RecentsResponse;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.util.StringUtils;

import tilelist.ContentItem;
import app.recents.RecentsRepositoryImpl;

import java.util.ArrayList;

import org.slf4j.Logger;

/**
 * Maps search details into season items, typed content into its content,
 * tiles into content data and recents responses into their items.
 */
public final class SearchResultMapper implements rx.functions.Func1 {
    public final int kind;

    public SearchResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object call(Object object) {
        switch (kind) {
            case 0:
                SearchDetailsResponse searchDetailsResponse = (SearchDetailsResponse) object;
                ArrayList episodes = new ArrayList();
                // Only the first navigator is read; with no navigators the result is an empty
                // list.
                if (StringUtils.hasItems(searchDetailsResponse.navigators)) {
                    Navigator navigator = searchDetailsResponse.navigators.get(0);
                    if (StringUtils.hasItems(navigator.entries)) {
                        // Each navigator entry becomes one named ContentItem carrying its name and
                        // count.
                        for (NavigatorEntry elem : navigator.entries) {
                            episodes.add(new ContentItem(elem.name, elem.count, true));
                        }
                    } else {
                        // Without entries, the hits collapse into a single unnamed item whose
                        // count is the hit total. For example, 12 hits give one item with count 12
                        // and hasName false. With no hits the list stays empty.
                        if (StringUtils.hasItems(searchDetailsResponse.hits)) {
                            ContentItem contentItem = new ContentItem(
                                    "", searchDetailsResponse.hits.size(), true);
                            contentItem.setHasName(false);
                            episodes.add(contentItem);
                        }
                    }
                }
                return episodes;
            case 1:
                return ((PostrollContentModel.TypedContent) object).content;
            case 2:
                return ContentDataFactory.fromTile((Tile) object);
            default:
                RecentsResponse recentsResponse = (RecentsResponse) object;
                Logger log = RecentsRepositoryImpl.log;
                // The response's list object is returned as is, not copied.
                return recentsResponse.recentlist_items;
        }
    }

}
