/*
 * Records a content search. It stores the search text on the shared EventHub's search info and
 * then builds both payloads from that info.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class SearchEvent extends LogEvent {
    public SearchEvent(String searchValue) {
        super("Searched for Content");
        // Must be set before the builders run, since the payloads read searchInfo from the hub,
        // not from a parameter.
        EventHub.getInstance().searchInfo.SearchValue = searchValue;
        setPayload(new EventPayload.Builder("Searched for Content").userInfo().searchInfo().build());
        setRetaPayload(SearchEvent::createRetaPayload);
    }

    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.SEARCHED_FOR_CONTENT).searchInfo().buildRetaPayload();
    }
}
