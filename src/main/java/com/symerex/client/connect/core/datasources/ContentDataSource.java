/*
 * An abstract paged source of ContentData. Subclasses supply isPageable and fetchPage, and callers
 * go through load, which checks the request's class, sets loading and wraps the fetch with
 * callbacks. pageIndex and hasNext track paging, and reset returns them to the first page.
 */
package com.symerex.client.connect.core.datasources;

import app.callback.CallbackDispatcher2;
import com.symerex.client.auth.ActionRunnable;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.internal.functions.Functions;

@SuppressWarnings("WeakerAccess")
public abstract class ContentDataSource<RD> {
    /**
     * Starts at 100 through the constructor.
     */
    public int pageSize;
    public int pageIndex;
    public final Type type;
    /**
     * Starts true and is restored by reset; isMoreAvailable reports it.
     */
    public boolean hasNext;
    /**
     * Null accepts any request object; otherwise load rejects anything that is not an instance.
     */
    public final Class<RD> dataClass;
    public boolean loading;

    public ContentDataSource(Type type, Class<RD> dataClass) {
        this.type = type;
        this.pageSize = 100;
        this.hasNext = true;
        this.loading = false;
        this.dataClass = dataClass;
    }

    public abstract boolean isPageable();

    public void reset() {
        this.pageIndex = 0;
        this.hasNext = true;
    }

    public RD getDefaultRequest() {
        return null;
    }

    public abstract Observable<ContentData> fetchPage(RD requestData);

    /**
     * loading is set before the check. On a class mismatch it is cleared, fetchPage is not called
     * and an error Observable is returned.
     */
    public final Observable<ContentData> load(Object requestData) {
        loading = true;
        if (dataClass == null || dataClass.isInstance(requestData)) {
            // ObservableDoOnEach takes onNext, onError, onComplete and onAfterTerminate handlers.
            // Here onNext and onError get dispatchers built the same way, and the last two do
            // nothing.
            io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach withCallbacks = new io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach<>(
                    fetchPage((RD) requestData), new CallbackDispatcher2(this, 1), new CallbackDispatcher2(this, 1), Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
            // ObservableDoOnLifecycle takes an onSubscribe consumer and an onDispose action.
            // Subscription does nothing here, and disposal runs the ActionRunnable.
            return new io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnLifecycle<>(withCallbacks, Functions.emptyConsumer(), new ActionRunnable(this, 1));
        } else {
            loading = false;
            return Observable.error(new SimpleException("RequestData is not an " + dataClass.getSimpleName()));
        }
    }

    public boolean isMoreAvailable() {
        return hasNext;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Declared in the order of ContentDataSourceFactory's ordinal switch. */
    public enum Type {
        NETWORK,
        CHANNEL,
        SERIES,
        CLIP,
        MUSIC,
        MOVIE,
        VOD,
        POPULARITY_RECOMMENDATION,
        PROFILE_RECOMMENDATION,
        POPULARITY_RECOMMENDATION_WITH_FALLBACK,
        PROFILE_RECOMMENDATION_WITH_FALLBACK,
        RECENTLY_WATCHED,
        RELATED_TO_RECENTS,
        CATCHUP,
        EPISODE,
        SPORTS_ON_NOW,
        NEWS_ON_NOW,
        MOVIES_ON_NOW,
        AGGREGATOR_LIST,
        SEARCH_RESULT,
        CHANNEL_SEARCH_RESULT,
        MARKETING,
        RELATED_CONTENT,
        RECENTLY_RECORDED,
        LIVE,
        CAROUSEL,
        SEARCH_NETWORK,
        SEARCH_SHARED,
        SEARCH_SHARED_CHANNEL_WITH_FACET,
        FULL_SEARCH_QUERY,
        CURATED_AGGREGATOR_LIST,
        UNKNOWN,
        OFFER,
        SCHEDULED_RECORDINGS,
        FILTERED_RECORDING,
        SHARED_REF_DETAILS,
        PROGRAM,

    }

}
