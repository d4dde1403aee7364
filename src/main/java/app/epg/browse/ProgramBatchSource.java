/*
 * Loads every guide program for the current time window by paging through a search service, and
 * returns them as one list. load builds an Rx pipeline over a BatchLoader's PublishSubject: each
 * page response is flattened into hits, which are mapped, filtered, collected into a list and
 * turned into ProgramItems, then converted to an RxJava 1 Single. BatchLoader fetches pages one
 * after another and pushes each response into the subject. It completes the subject after the last
 * page, and that completion is what lets the list collection finish.
 */
package app.epg.browse;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.location.IpLocationManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.modules.models.Loadable;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import app.callback.CallbackDispatcher;
import app.callback.SearchCallbacks;
import app.flags.FeatureOverrides;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import playback3.SessionModelMapper;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnLifecycle;
import io.reactivex.rxjava3.internal.operators.observable.ObservableToListSingle;
import io.reactivex.rxjava3.internal.operators.observable.ObservableFilter;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import rx.Single;

public final class ProgramBatchSource implements Loadable<List<ProgramItem>> {
    public static final int INITIAL_OFFSET;

    public final EpgDmaManager epgManager;

    public List<ProgramItem> items;

    static {
        INITIAL_OFFSET = 0;
    }

    public ProgramBatchSource(EpgDmaManager epgManager, IpLocationManager ipLocManager) {
        this.epgManager = epgManager;
        // getClass() on a null argument throws NullPointerException, so construction fails at
        // once; the location manager itself is not kept.
        ipLocManager.getClass();
        FeatureOverrides.LocationConfig.checkLocationOverride();
    }

    @Override
    public final Single<List<ProgramItem>> load() {
        epgManager.getClass();
        FeatureOverrides.LocationConfig.checkLocationOverride();
        // Each load call makes a new BatchLoader, with its own subject and an offset of zero, so
        // separate loads do not share paging state.
        BatchLoader batchLoader = new BatchLoader();
        // The dispatcher is installed as the subscribe hook on the subject, so it runs when the
        // downstream pipeline subscribes.
        CallbackDispatcher onSubscribe = new CallbackDispatcher(batchLoader, 6);
        io.reactivex.rxjava3.functions.Action onDispose = Functions.EMPTY_ACTION;
        PublishSubject results = batchLoader.results;
        results.getClass();
        Observable hits = new ObservableDoOnLifecycle<>(results, onSubscribe, onDispose).flatMap(new CallbackHandler(14));
        ContentMapper contentMapper = new ContentMapper(16);
        hits.getClass();
        ObservableMap mapped = new ObservableMap<>(hits, contentMapper);
        SearchCallbacks filter = new SearchCallbacks(1);
        // The list is emitted only after the subject completes, so the Single waits for all pages,
        // and an error from any page fails the whole Single. The 16 is only the list's initial
        // capacity.
        ObservableToListSingle collected = new ObservableToListSingle<>(new ObservableFilter<>(mapped, filter), 16);
        SessionModelMapper toItems = new SessionModelMapper(this, 2);
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(new SingleMap<>(collected, toItems));
    }

    // Requests pages of programs one after another until the reported total is reached.
    public final class BatchLoader {

        public final PublishSubject<SearchDetailsResponse> results = PublishSubject.create();
        public boolean hasMore = true;
        public int offset = 0;

        public final void loadNextBatch() {
            int initialOffset = INITIAL_OFFSET;
            EventHub.getInstance().debug("f", "Loading next program batch.");
            SearchRequest request = new SearchRequest();
            request.addParam("ref_types", "program", false);
            request.setSort("linked_channel_number", "asc");
            // Each page holds up to 100 programs and starts at the count already received.
            request.setRange(offset, 100);
            request.addParam("start_time", Long.toString(TimeUtils.roundDown(5, TimeUtils.currentTime())), false);
            request.addParam("timeslice", Long.toString(3600L), false);
            request.addParam("regions", StringUtils.join(epgManager.getRegions()), false);
            // The request runs on the io scheduler, so responses arrive off the caller's thread.
            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(AppManager.component.getMobiRestConnector().getGuideServices()
                    .searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, request.params).toSingle())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DisposableSingleObserver() {
                        @Override
                        public final void onError(Throwable th) {
                            int initialOffset = INITIAL_OFFSET;
                            EventHub.getInstance().error("f", "Failed to load program batch: " + th);
                            // Forwarding the error ends the subject, so no further batches are
                            // requested and the collected list is never produced.
                            results.onError(th);
                            th.printStackTrace();
                        }

                        @Override
                        public final void onSuccess(Object result) {
                            SearchDetailsResponse res = (SearchDetailsResponse) result;
                            results.onNext(res);
                            // The offset advances by the actual number of hits rather than by 100,
                            // which handles a short page. For example, a total of 250 gives pages
                            // of 100, 100 and 50. The offset goes 100, 200, 250, and hasMore is
                            // true, true, then false, so the third response completes the subject.
                            offset += res.hits.size();
                            // If a page returns no hits while total is still higher, offset cannot
                            // advance, so loading stops there.
                            hasMore = res.total > offset && !res.hits.isEmpty();
                            int initialOffset = INITIAL_OFFSET;
                            EventHub.getInstance().debug("f", "Program Batch loaded. Loaded " + offset + " / " + res.total);
                            if (hasMore) {
                                // The next page is requested only from this success callback, so
                                // pages are fetched strictly in sequence and reach the subject in
                                // order.
                                loadNextBatch();
                            } else {
                                results.onComplete();
                            }
                        }
                    });
        }
    }
}
