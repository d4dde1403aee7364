/*
 * Multi-role callback whose mode picks its behaviour. As an RxJava 1 Action1 it logs a Throwable
 * under a mode-specific tag. As an RxJava 3 Predicate it filters content or guide items. As a
 * Function it maps a search response to SearchResults, with mode as the offset.
 */
package app.callback;

import app.connect.search.SearchResults;
import app.epg.browse.ProgramBatchSource;
import app.epg.browse.ProgramItem;
import app.tvdetails.ContentRowsFragment;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.RemoteLoggerAppender;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.functions.Function;
import rx.functions.Action1;

public final class SearchCallbacks implements Action1, Predicate, Function {
    // Selects the callback behaviour; apply() also uses it as the result offset
    public final int mode;

    public SearchCallbacks(int i) {
        this.mode = i;
    }

    @Override
    public Object apply(Object obj) {
        SearchDetailsResponse searchDetailsResponse = (SearchDetailsResponse) obj;
        // A missing response or hit list yields an empty SearchResults rather than an error.
        if (searchDetailsResponse == null || searchDetailsResponse.hits == null) {
            return new SearchResults();
        }
        // Example: offset 20, 10 hits, total 35 gives 35 > 30, so hasMore is true. A total of 30
        // gives false.
        boolean hasMore = searchDetailsResponse.total > searchDetailsResponse.hits.size() + this.mode;
        ArrayList arrayList = new ArrayList();
        Iterator<SearchHitDetails> it = searchDetailsResponse.hits.iterator();
        while (it.hasNext()) {
            SearchHitDetails next = it.next();
            // Null hits or hits without a result are skipped, so the list can be shorter than
            // hits.size(), which hasMore still uses.
            if (!(next == null || next.result == null)) {
                arrayList.add(ContentDataFactory.fromSearchResult(next.result));
            }
        }
        return new SearchResults(searchDetailsResponse.total, arrayList, hasMore);
    }

    @Override
    public void call(Object obj) {
        // Modes 0, 1 and 2 each log the error under their own tag and message. Every other mode
        // logs it as a loadData() failure.
        switch (this.mode) {
            case 0: {
                Throwable throwable = (Throwable) obj;
                EventHub eventHub = EventHub.getInstance();
                eventHub.error("d", "Failed to load inline view {}", throwable.getMessage());
                return;
            }
            case 1: {
                Throwable throwable = (Throwable) obj;
                EventHub.getInstance().error(RemoteLoggerAppender.TAG,
                        "Error while forcing an upload of all log messages that have not yet been uploaded. : {}",
                        new Object[]{throwable});
                return;
            }
            case 2: {
                Throwable throwable = (Throwable) obj;
                EventHub.getInstance().error("RetryOptionUIHandler", "Error in retrying APi " + throwable.getMessage());
                return;
            }
            default: {
                Throwable throwable = (Throwable) obj;
                EventHub.getInstance().error("b", "Error occurs during loadData() : {}", throwable);
                return;
            }
        }
    }

    @Override
    public boolean test(Object obj) {
        // Mode 0 keeps only content that ContentDataUtils reports as not expired.
        switch (this.mode) {
            case 0:
                return ContentDataUtils.isNotExpired((ContentData) obj);
            // Every other mode keeps a guide item only when it has content, that content is airing
            // now, and its channel is purchased. Null content is rejected before the other checks
            // run.
            default: {
                ProgramItem programItem = (ProgramItem) obj;
                int offset = ProgramBatchSource.INITIAL_OFFSET;
                return programItem.content != null && programItem.content.isAiringNow() && ClientUtils.isPurchased(programItem.epgChannel);
            }
        }
    }
}
