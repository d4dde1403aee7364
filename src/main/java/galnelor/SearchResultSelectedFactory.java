/*
 * Returns the search-result-selected event payload from invoke, for callers that take a Function0
 * producer.
 */
package galnelor;

import kotlin.jvm.functions.Function0;
import com.symerex.client.connect.core.log.event.browse.SearchResultSelectedEvent;

public final class SearchResultSelectedFactory implements Function0 {
    @Override
    public Object invoke() {
        return SearchResultSelectedEvent.createRetaPayload();
    }
}
