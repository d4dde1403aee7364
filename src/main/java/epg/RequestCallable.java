/*
 * Provides deferred observable sources, picked by the kind given with the payload. Kind 0 builds
 * or reuses the program search request for ProgramBatchLoader and loads its next page. Any other
 * kind loads a data source section, refusing pageable sources while the user is not logged in.
 * Each result is an RxJava 3 flowable converted to an RxJava 1 observable with buffering
 * backpressure.
 */
package epg;

import androidx.appcompat.widget.j_2;

import app.sections.DataSourceSection;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.LiveFilter;
import com.symerex.client.connect.core.epg.LiveFilterManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;

import java.util.concurrent.Callable;

import java.util.ArrayList;

import rx.Observable;
public final class RequestCallable implements Callable, rx.functions.Func0 {
    public final int kind;
    public final Object payload;

    public RequestCallable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                ProgramBatchLoader.WindowFetcher windowFetcher = (ProgramBatchLoader.WindowFetcher) this.payload;
                windowFetcher.getClass();
                EventHub.getInstance().debug("a", "Loading next request...");
                // A new request is built only when none exists yet or the current source has no
                // more pages; otherwise the next page of the same request is loaded.
                if (windowFetcher.request == null || !windowFetcher.request.dataSource.isMoreAvailable()) {
                    SearchRequest searchRequest = new SearchRequest();
                    ProgramBatchLoader loader = windowFetcher.getLoader();
                    searchRequest.setDma(StringUtils.asString(loader.dmaManager.getDma()));
                    searchRequest.setRefType(SearchRequest.RefType.PROGRAM);
                    searchRequest.setSort("start_time", "asc");
                    // Results are limited to programs from nextWindowStart onward, sorted by
                    // ascending start time, over one timeslice.
                    searchRequest.addFilter("start_time", Long.toString(loader.nextWindowStart), false);
                    searchRequest.addFilter("timeslice", Long.toString(ProgramBatchLoader.WindowFetcher.getTimeslice()), false);
                    LiveFilterManager filterManager = loader.filter;
                    LiveFilter selectedFilter = filterManager.selectedFilter;
                    // Category, genre and rating filters are added only when the selected filter
                    // has text for them.
                    if (StringUtils.hasText(selectedFilter.category)) {
                        searchRequest.addFilter("category", selectedFilter.category, false);
                    }
                    if (StringUtils.hasText(selectedFilter.genre_list)) {
                        searchRequest.addFilter("genre_list", selectedFilter.genre_list, false);
                    }
                    if (StringUtils.hasText(selectedFilter.child_protection_rating)) {
                        searchRequest.addFilter("child_protection_rating", selectedFilter.child_protection_rating, false);
                    }
                    // Purchased offer ids are sent only when server-side freemium filtering is on
                    // and the list has items.
                    if (filterManager.filterFreemiumContentServer) {
                        ArrayList offerIds = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds();
                        if (StringUtils.hasItems(offerIds)) {
                            searchRequest.addFilter("offer_ids", StringUtils.join(offerIds), false);
                        }
                    }
                    windowFetcher.request = loader.new WindowRequest(loader.nextWindowStart, searchRequest);
                    long nextWindowStart = loader.nextWindowStart;
                    // The next request starts one timeslice later: with nextWindowStart 36000 and
                    // a timeslice of 10800, this request covers 36000 and the next starts at
                    // 46800.
                    loader.nextWindowStart = ProgramBatchLoader.WindowFetcher.getTimeslice() + nextWindowStart;
                }
                ProgramBatchLoader.WindowRequest request = windowFetcher.request;
                // Loads one page for the current request; the source's own paging state decides
                // which page.
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(request.dataSource.load(request.searchRequest), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER);
            default:
                DataSourceSection section = (DataSourceSection) this.payload;
                // A pageable source with any login status other than LoggedIn gives an error
                // observable instead of loading.
                if (section.source.isPageable() && ((ConnectComponentImpl) AppManager.component).getLoginController().getLoginStatus() != LoginStatus.LoggedIn) {
                    EventHub.getInstance().debug("b", "Section disabled, authentication required for section id = " + section.label);
                    return rx.Observable.error(new Throwable("Section disabled due to authentication"));
                }
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(section.source.load(section.key), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER);
        }
    }
}
