/*
 * Drives an inline info row in the programme guide. loadInlineInfo opens it: it loads the program
 * block, stores the row, anchor, key and id, then focuses the row or posts loadInfoTask to fetch
 * the info model. onProgramSelected handles later selections. It turns each into a ProgramKey,
 * directly for an in-range TBA entry or through InlineInfoSubscriber otherwise, and passes it to
 * selectProgram, which moves the anchor and schedules retryLoadTask after 300 ms. Results are
 * observed and tasks posted on the main thread, where they share the selection fields. dismiss
 * cancels every request and resets those fields.
 */
package app.callback;

import com.adobe.mobile.Analytics;
import android.os.Looper;
import android.view.View;

import androidx.media3.exoplayer.StreamErrorLogger;

import app.listeners2.InlineModuleBinder;
import app.tasks3.ContentClickContext;
import app.support.utils.TimeFormatter;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.epg.ProgramEntry;
import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import java.util.List;

import performance.PerformanceTask;
import rx.Single;
import rx.schedulers.Schedulers;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public final class InlineInfoPresenter {
    public static final int logLevel;
    /**
     * Set by loadInlineInfo's result and cleared by dismiss only while the row is visible.
     */
    public GuideRowView guideView;
    public final InlineCallbacks listener;
    public final InlineInfoHost host;
    /**
     * selectProgram compares against this key to tell a new program from the same program reached
     * through another view.
     */
    public ProgramKey selection;
    public View anchorView;
    /**
     * Asynchronous results compare their captured program id with this one. They are dropped when
     * it has changed or been cleared by dismiss.
     */
    public String currentId;
    public final android.os.Handler handler;
    /**
     * Reads selection when it runs, so it loads info for the latest selection, not the one that
     * posted it. It keeps the request in loadSubscription so a newer selection or dismiss can
     * cancel it. It does nothing when the row, selection or program data is missing, or when
     * InfoModelLoader returns null.
     */
    public final Runnable retryLoadTask = new Runnable() {
        @Override
        public final void run() {
            if (InlineInfoPresenter.this.guideView != null) {
                ProgramKey programKey = InlineInfoPresenter.this.selection;
                if (programKey != null) {
                    ProgramData programData = programKey.program;
                    if (programData != null) {
                        Single<PlaybackSource> createInfoObservable = InfoModelLoader.createInfoObservable(ContentDataFactory.fromProgram(programData), buildProviderFilter(InlineInfoPresenter.this, InlineInfoPresenter.this.selection));
                        if (createInfoObservable != null) {
                            InlineInfoPresenter.this.loadSubscription = createInfoObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new CallbackDispatcher2(InlineInfoPresenter.this, 0), new StreamErrorLogger(1));
                        }
                    }
                }
            }
        }
    };
    /**
     * One slot per request type, each unsubscribed before replacement and in dismiss, so a late
     * result cannot act on a newer selection.
     */
    public Subscription detailSubscription;
    public Subscription epgSubscription;
    public Subscription loadSubscription;
    /**
     * Same steps as retryLoadTask with different subscribers. SearchCallbacks(0) logs a failed
     * inline-view load.
     */
    public final Runnable loadInfoTask = new Runnable() {
        @Override
        public final void run() {
            if (InlineInfoPresenter.this.guideView != null) {
                ProgramKey programKey = InlineInfoPresenter.this.selection;
                if (programKey != null) {
                    ProgramData programData = programKey.program;
                    if (programData != null) {
                        Single<PlaybackSource> createInfoObservable = InfoModelLoader.createInfoObservable(ContentDataFactory.fromProgram(programData), buildProviderFilter(InlineInfoPresenter.this, InlineInfoPresenter.this.selection));
                        if (createInfoObservable != null) {
                            InlineInfoPresenter.this.loadSubscription = createInfoObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new CallbackDispatcher(InlineInfoPresenter.this, 0), new SearchCallbacks(0));
                        }
                    }
                }
            }
        }
    };

    static {
        logLevel = 0;
    }

    public InlineInfoPresenter(InlineCallbacks filterGroup, InlineInfoHost inlineInfoHost) {
        this.listener = filterGroup;
        this.host = inlineInfoHost;
        this.handler = new android.os.Handler(Looper.getMainLooper());
    }

    /**
     * The provider network is set only when the program lists exactly one: ["n1"] gives "n1",
     * while an empty list or two entries give null. Filtering is always enabled.
     */
    public static ContentClickContext buildProviderFilter(InlineInfoPresenter inlineInfoPresenter, ProgramKey programKey) {
        String providerNetwork;
        List<String> providerNetworks = programKey.program.provider_networks;
        if (StringUtils.isNotEmpty(providerNetworks) && providerNetworks.size() == 1) {
            providerNetwork = providerNetworks.get(0);
        } else {
            providerNetwork = null;
        }
        ContentClickContext contentClickContext = new ContentClickContext(2);
        contentClickContext.providerNetwork = providerNetwork;
        contentClickContext.filterEnabled = true;
        return contentClickContext;
    }

    /**
     * A new key moves the selected mark to view, marks the row pending and cancels any running
     * info load. The same key on another view only moves the anchor and focus-up target and ends
     * the performance task. The same key on the same view does nothing.
     */
    public final void selectProgram(View view, ProgramKey programKey, PerformanceTask performanceTask) {
        if (!programKey.equals(this.selection)) {
            if (programKey.program.id.startsWith("_tba_")) {
                view.requestFocus();
            }
            this.selection = programKey;
            setAnchorSelected(false);
            this.anchorView = view;
            setAnchorSelected(true);
            this.guideView.setPendingUpdate(true);
            Subscription subscription = this.loadSubscription;
            if (subscription != null) {
                subscription.unsubscribe();
                this.loadSubscription = null;
            }
            // Removing before posting leaves one pending load. With selections 100 ms apart, each
            // restarts the 300 ms wait and only the last one loads.
            this.handler.removeCallbacks(this.retryLoadTask);
            this.handler.postDelayed(this.retryLoadTask, 300);
        } else if (view != this.anchorView) {
            setAnchorSelected(false);
            this.anchorView = view;
            setAnchorSelected(true);
            this.guideView.setFocusUpView(this.anchorView);
            performanceTask.recordEnd();
        }
    }

    /**
     * The requests are cancelled in all cases, but teardown runs only for a visible row. Without
     * restoreFocus, the current content data is also reset to null.
     */
    public final void dismiss(boolean restoreFocus) {
        Subscription subscription = this.loadSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
            this.loadSubscription = null;
        }
        Subscription subscription2 = this.detailSubscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
            this.detailSubscription = null;
        }
        Subscription subscription3 = this.epgSubscription;
        if (subscription3 != null) {
            subscription3.unsubscribe();
            this.epgSubscription = null;
        }
        if (isShowing()) {
            setAnchorSelected(false);
            // Read before the focus moves: the channel column losing it dismisses this row already
            // (EpgFocusListener), which clears the field.
            GuideRowView guideRowView = this.guideView;
            if (restoreFocus) {
                this.anchorView.requestFocus();
            }
            ((InlineModuleBinder) this.listener).unbind(guideRowView);
            this.host.removeView(guideRowView);
            this.guideView = null;
            this.anchorView = null;
            this.selection = null;
            this.currentId = null;
            if (!restoreFocus) {
                EventHub.getInstance().currentContent.updateContentData(null);
            }
            Analytics.trackState("Guide", null);
        }
    }

    public final boolean isShowing() {
        GuideRowView guideRowView = this.guideView;
        if (guideRowView == null || !guideRowView.isVisible()) {
            return false;
        }
        return true;
    }

    /**
     * A different program id first dismisses the row and clears or keeps a non-matching currentId.
     * The id checks further down then fail, so no selection is applied for that id.
     */
    public final void onProgramSelected(View view, ProgramEntry programEntry, PerformanceTask performanceTask, String programId) {
        ProgramKey programKey = this.selection;
        // A TBA selection whose row has children but no height yet is still being laid out
        boolean pendingLayout = programKey != null && programKey.program.id.startsWith("_tba_")
                && this.guideView.getView().getChildCount() > 0 && this.guideView.getView().getHeight() == 0;
        if (!pendingLayout && !isShowing()) {
            return;
        }
        String currentId = this.currentId;
        if (currentId == null || !currentId.equals(programId)) {
            dismiss(false);
        }
        performanceTask.recordStart();
        // TBA entries resolve locally with no load. If now is in range, a key is built from the
        // entry and applied at once. Otherwise the row closes and the task ends.
        if (programEntry.isTba()) {
            long now = TimeUtils.now();
            LiteProgramData program = programEntry.program;
            if (TimeFormatter.isInRange(now, program.startTime, program.endTime)) {
                ProgramKey programKey2 = new ProgramKey(program.startTime, program.name, programEntry.getDuration(), programId);
                String selectedId = this.currentId;
                if (selectedId != null && selectedId.equals(programId)) {
                    selectProgram(view, programKey2, performanceTask);
                }
            } else {
                dismiss(false);
                performanceTask.recordEnd();
            }
        } else {
            Subscription subscription = this.epgSubscription;
            if (subscription != null) {
                subscription.unsubscribe();
                this.epgSubscription = null;
            }
            // The earlier block request is cancelled so only this selection's result reaches
            // InlineInfoSubscriber.
            this.epgSubscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(EpgUtils.loadProgramBlock(programEntry)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new InlineInfoSubscriber(this, programId, view, performanceTask));
        }
    }

    /**
     * Errors are only logged and leave the shared fields unchanged.
     */
    public final void loadInlineInfo(final GuideRowView guideRowView, final View view, final ProgramEntry programEntry, final String programId) {
        Subscription subscription = this.detailSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
            this.detailSubscription = null;
        }
        this.detailSubscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(EpgUtils.loadProgramBlock(programEntry)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleSubscriber() {
            @Override
            public final void onSuccess(Object obj) {
                ProgramKey programKey = (ProgramKey) obj;
                if (InlineInfoPresenter.this.isShowing()) {
                    if (guideRowView.canFocus()) {
                        guideRowView.focus();
                    }
                } else {
                    // Posting, even with zero delay, runs loadInfoTask after this callback returns
                    // on the main thread, once guideView and selection below are set. Run
                    // directly, it would find guideView null or an old selection.
                    Subscription subscription = InlineInfoPresenter.this.loadSubscription;
                    if (subscription != null) {
                        subscription.unsubscribe();
                        InlineInfoPresenter.this.loadSubscription = null;
                    }
                    InlineInfoPresenter.this.handler.removeCallbacks(InlineInfoPresenter.this.loadInfoTask);
                    InlineInfoPresenter.this.handler.postDelayed(InlineInfoPresenter.this.loadInfoTask, 0);
                }
                // A TBA key is rebuilt with the caller's programId, so the stored key carries the
                // same id as currentId.
                if (programKey.program.id.startsWith("_tba_")) {
                    programKey = new ProgramKey(programKey.program.start_time, programKey.program.name, programKey.program.duration, programId);
                }
                InlineInfoPresenter.this.guideView = guideRowView;
                InlineInfoPresenter.this.anchorView = view;
                InlineInfoPresenter.this.selection = programKey;
                InlineInfoPresenter.this.currentId = programId;
            }

            @Override
            public final void onError(Throwable throwable) {
                EventHub instance = EventHub.getInstance();
                int level = InlineInfoPresenter.logLevel;
                instance.error("d", "Error while rendering Inline info for Program id {}", programEntry.program.id);
            }
        });
    }

    public final void setAnchorSelected(boolean selected) {
        // No program has been selected yet (selectProgram clears the old anchor before it sets the
        // first one, and the guide saves its state before any selection): there is no anchor to mark.
        if (this.anchorView == null) return;
        this.anchorView.setSelected(selected);
    }
}
