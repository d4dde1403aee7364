/*
 * An RxJava mapping step that wraps a list of mapped search contents into SearchResults, taking
 * the total from the response and the has-more flag computed by the caller.
 */
package app.connect.search;

import com.symerex.client.rest.data.SearchDetailsResponse;

import java.util.List;

import io.reactivex.rxjava3.functions.Function;

public final class SearchResultWrapper implements Function {
    public final boolean hasMore;
    public final SearchDetailsResponse response;

    @Override
    public final Object apply(Object o) {
            List list = (List) o;
            return new SearchResults(
            this.response.total, list, this.hasMore);
    }

    public SearchResultWrapper(boolean hasMore, SearchDetailsResponse response) {
        this.hasMore = hasMore;
        this.response = response;
    }
    
}
