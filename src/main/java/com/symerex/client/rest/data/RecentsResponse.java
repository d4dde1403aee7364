package com.symerex.client.rest.data;

import java.util.List;

/**
 * The profile's recently watched items.
 */
public class RecentsResponse {
    public List<RecentsListItem> recentlist_items;
}
