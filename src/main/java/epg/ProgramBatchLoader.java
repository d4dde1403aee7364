/*
 * Loads EPG program data in batches and publishes them as EpgWindow objects through windowSubject.
 * loadNextBatch marks the loader busy and starts WindowFetcher.loadWindows, which builds or reuses
 * a search request, loads a page, groups its programs into windows and emits them.
 * nextWindowStart, the fetcher's request and its open window carry over between pages, so the
 * loader and its helpers must be driven in that sequence. A batch repeats requests until at least
 * six windows are out or no data is left, then clears the busy flag and calls onFinished.
 */
package epg;

import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.epg.LiveFilterManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.util.TimeUtils;

import data.DataLoader;

import eas.alerts.TimeProvider;

import java.util.Calendar;
import java.util.Date;

import rx.Subscriber;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public final class ProgramBatchLoader implements DataLoader {
    public static final int DEFAULT_VALUE;
    public final LoaderCallback callback;
    public final Date dayEnd;
    public final Date dayStart;
    public final EpgDmaManager dmaManager;
    public final WindowFetcher fetcher = new WindowFetcher();
    public final LiveFilterManager filter;
    public boolean loading = false;
    public long nextWindowStart;
    /**
     * Fixed at construction from the current time in seconds, passed through
     * roundDownToMinutes(30); windows and the three-day limit are measured from it.
     */
    public final long timesliceStart;
    /**
     * Every emitted window goes to this subject; callers subscribe to it for results.
     */
    public final PublishSubject<EpgWindow> windowSubject;

    static {
        DEFAULT_VALUE = 0;
    }

    public interface LoaderCallback {
        void onFinished();

        void onLoadStart();
    }

    public ProgramBatchLoader(LiveFilterManager liveFilterManager, LoaderCallback loaderCallback, EpgDmaManager dmaManager) {
        this.filter = liveFilterManager;
        this.windowSubject = PublishSubject.create();
        this.timesliceStart = TimeUtils.roundDownToMinutes(30, System.currentTimeMillis() / 1000);
        // The first request starts at the timeslice start; RequestCallable moves this value
        // forward each time it builds a request.
        this.nextWindowStart = this.timesliceStart;
        Calendar calendar = TimeUtils.toCalendar(1000 * this.timesliceStart);
        Date time = calendar.getTime();
        // dayStart and dayEnd come from the same calendar after these field changes, with dayEnd
        // one more step of field 5 after dayStart.
        calendar.add(5, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        this.dayStart = calendar.getTime();
        calendar.add(5, 1);
        this.dayEnd = calendar.getTime();
        this.callback = loaderCallback;
        this.dmaManager = dmaManager;
        EventHub.getInstance().debug("a", "Start Time = " + TimeUtils.format("h:mm a", time));
    }

    // More data while the next window is less than three days (in seconds) ahead, or the source has more pages.
    public final boolean hasMoreData() {
        // On the first call nextWindowStart equals timesliceStart, so the first test is true and
        // the fetcher's request is not read.
        return this.nextWindowStart < this.timesliceStart + 259200 || this.fetcher.request.dataSource.isMoreAvailable();
    }

    public final void loadNextBatch() {
        // A batch already running makes this call return at once, so overlapping calls start only
        // one load.
        if (this.loading) {
            return;
        }
        if (!this.loading && hasMoreData()) {
            this.loading = true;
            // The window count is reset only here, so it adds up across the follow-up requests of
            // one batch.
            this.fetcher.windowCount = 0;
            this.callback.onLoadStart();
            this.fetcher.loadWindows();
            return;
        }
        throw new AssertionError("Requesting more Program data while busy or no additional data available");
    }

    public final class WindowRequest {
        /**
         * A new data source is created for each request, with pages of 100 results.
         */
        public final ContentDataSource<?> dataSource;
        public final SearchRequest searchRequest;
        public final long startTime;

        public WindowRequest(long startTime, SearchRequest searchRequest) {
            this.startTime = startTime;
            this.searchRequest = searchRequest;
            this.dataSource = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SEARCH_RESULT);
            this.dataSource.setPageSize(100);
        }
    }

    public final class WindowFetcher {
        public WindowRequest request;
        public EpgWindow window;
        /**
         * Counts windows emitted in the current batch and is compared with 6 when a request
         * completes.
         */
        public int windowCount;

        public final void loadWindows() {
            // The chain runs on the io scheduler: the request is built or reused, the page is
            // collected into a list, the DMA manager is refreshed, programs are grouped into
            // windows, and each window passes through the TimeProvider step before the subscriber
            // gets it.
            rx.Observable.defer(new RequestCallable(this, 0)).toList().flatMap(new LocationMapper(this, 0)).flatMap(new ContentWindowMapper(this, 0)).map(new TimeProvider(this, 1)).subscribeOn(Schedulers.io()).subscribe(new Subscriber() {
                @Override
                public final void onCompleted() {
                    // A request that emitted only 4 windows leaves the count below 6, so while
                    // data remains another request starts, and the count grows from 4 until it
                    // reaches 6.
                    if (WindowFetcher.this.windowCount < 6 && ProgramBatchLoader.this.hasMoreData()) {
                        EventHub.getInstance().debug("a", new StringBuilder("Only Emitted ").append(WindowFetcher.this.windowCount).append(" windows, continue with next request.").toString());
                        WindowFetcher.this.loadWindows();
                        return;
                    }
                    ProgramBatchLoader.this.loading = false;
                    ProgramBatchLoader.this.callback.onFinished();
                }

                @Override
                public final void onError(Throwable error) {
                    // An error ends the batch the same way as completion, so callers get
                    // onFinished in both cases and can load again.
                    ProgramBatchLoader.this.loading = false;
                    ProgramBatchLoader.this.callback.onFinished();
                    EventHub.getInstance().error("a", "ERROR WHILE LOADING PROGRAM BATCH! : " + error);
                }

                @Override
                public final void onNext(Object obj) {
                    EpgWindow epgWindow = (EpgWindow) obj;
                    EventHub.getInstance().debug("a", "Emitted Window: " + epgWindow);
                    WindowFetcher.this.windowCount = WindowFetcher.this.windowCount + 1;
                    ProgramBatchLoader.this.windowSubject.onNext(epgWindow);
                }
            });
        }

        public static long getTimeslice() {
            String timeslice = ServiceAccessor.getClientConfig().getString("filter_result_timeslice");
            try {
                // An unparseable value, including a null one, throws NumberFormatException and
                // falls back to 10800.
                return Long.parseLong(timeslice);
            } catch (NumberFormatException unused) {
                EventHub.getInstance().error("a", "Error while parsing the filter_result_timeslice config");
                return 10800;
            }
        }

        public final ProgramBatchLoader getLoader() {
            return ProgramBatchLoader.this;
        }
    }
}
