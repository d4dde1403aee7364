/*
 * Turns one page of search details into an Observable of SearchResults. A null response or null
 * hit list gives an empty result at once. Otherwise the hits are filtered, mapped, collected,
 * expanded through the on-demand repository and wrapped with the total and a has-more flag; offset
 * counts the hits before this page.
 */
package app.connect.search;

import androidx.media3.exoplayer.c0_2;

import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.datasources.ResponseMapper;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;

import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableFilter;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.functions.Function;

public final class SearchResultMapper implements Function {
    public final OnDemandRepository ondemandRepository;
    public final int offset;
    public SearchResultMapper(OnDemandRepository ondemandRepository, int offset) {
        this.ondemandRepository = ondemandRepository;
        this.offset = offset;
    }

    @Override
    public final Object apply(Object o) {
        SearchDetailsResponse t = (SearchDetailsResponse) o;
        List<SearchHitDetails> hits = null;
        // t is dereferenced below only when hits is non-null, which can only happen when t was
        // non-null.
        if (t != null) {
            hits = t.hits;
        }
        if (hits != null) {
            // more results remain past the hits of this page
            boolean hasMore = t.total > hits.size() + offset;

            // toList gathers every mapped hit before flatMap continues, so nothing moves on until
            // the hit stream completes.
            Observable contents = new ObservableMap<>(new ObservableFilter<>(ContentStreamSource.of(t), new c0_2(3)), new ResponseMapper(9))
                .toList()
                .toObservable()
                .flatMap(new c0_2(14));
            Observable details = new ObservableMap<>(contents, new DispatchAdapter(ondemandRepository, 9))
                .flatMap(new RecordingSeriesTransform(0, ondemandRepository, t));
            return new ObservableMap<>(details, new SearchResultWrapper(hasMore, t));
        } else {
            return Observable.just(new SearchResults());
        }
    }

    /**
     * Emits each hit in list order; it is only reached once hits is known to be non-null.
     */
    private static final class ContentStreamSource {
        static Observable of(SearchDetailsResponse response) {
            return Observable.fromIterable(response.hits);
        }
    }
}
