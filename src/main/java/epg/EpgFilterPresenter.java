package epg;

import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.epg.LiveFilterManager;

import rx.Observable;

/**
 * Pages the programs of the selected live filter into time windows for the filter list screen.
 * The window stream completes once no more data is available.
 */
public final class EpgFilterPresenter implements ProgramBatchLoader.LoaderCallback {

    /** The screen that shows the windows. */
    public interface FilterView {
        void onDataChanged();

        void onDataCleared();
    }

    public final ProgramBatchLoader loader;
    public final FilterView view;
    public final Observable<EpgWindow> observable;

    public EpgFilterPresenter(LiveFilterManager filterManager, FilterView view, EpgDmaManager dmaManager) {
        this.view = view;
        this.loader = new ProgramBatchLoader(filterManager, this, dmaManager);
        this.observable = loader.windowSubject.asObservable();
    }

    /** Requests the next batch of windows, unless one is loading or nothing is left. */
    public void loadPage() {
        if (!loader.loading && loader.hasMoreData()) {
            loader.loadNextBatch();
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onFinished() {
        view.onDataChanged();
        if (!loader.loading && !loader.hasMoreData()) {
            loader.windowSubject.onCompleted();
        }
    }
}
