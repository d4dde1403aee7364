package com.symerex.client.rest.data;

import java.util.List;

/**
 * Body that adds items to the profile's recents.
 */
public class RecentsPostData {
    public List<RecentsListItem> recentlist_items;

    public RecentsPostData(List<RecentsListItem> items) {
        this.recentlist_items = items;
    }
}
