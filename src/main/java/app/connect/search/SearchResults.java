/*
 * Holds one search page: its contents, the overall hit total and whether more pages remain. The
 * no-argument form gives total 0, an empty list and false.
 */
package app.connect.search;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

public final class SearchResults {
    public final List<ContentData> contents;

    public final boolean hasMore;

    public final int total;

    public SearchResults() {
        this(0, (List) new ArrayList<ContentData>(), false);
    }

    public SearchResults(int total, List contents, boolean hasMore) {
        this.contents = contents;
        this.hasMore = hasMore;
        this.total = total;
    }
}
