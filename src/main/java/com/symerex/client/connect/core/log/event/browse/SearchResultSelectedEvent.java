/*
 * Records that a search result was selected. The constructor builds a named payload from user and
 * display-content info immediately.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class SearchResultSelectedEvent extends LogEvent {
    public SearchResultSelectedEvent() {
        super("Selected Search Result");
        setPayload(new EventPayload.Builder("Selected Search Result").userInfo().displayContentInfo().build());
        setRetaPayload(SearchResultSelectedEvent::createRetaPayload);
    }

    /**
     * Each call builds a new enum-keyed payload that carries display-content info only.
     */
    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.SELECTED_SEARCH_RESULT).displayContentInfo().buildRetaPayload();
    }
}
