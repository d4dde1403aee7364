/*
 * Hosts the program guide grid. On first view creation it derives the grid geometry from the
 * screen width and device class, seeds the repository's load window, then binds the time area and
 * the grid to one shared EpgGridConfig and starts a channel load. Channel lists flow from the
 * loader context through a ChannelFilter into ChannelListLoadCallback on the main thread. Key
 * presses, deep-link arguments and seek calls move config.focusTime and the grid's focused
 * channel. A main-looper Handler reposts refreshRunnable every two seconds while the fragment is
 * resumed, and a lifecycle listener resets the time window when the app returns to the foreground.
 */
package com.symerex.client.connect.core.epg;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.purchase.ContentPurchaseChecker;
import epgwidgets.CallbackRegistry;
import app.callback.InlineInfoPresenter;
import app.callback.InlineCallbacks;
import app.listeners2.LiveEpgModuleBinder;
import com.symerex.client.connect.tv.live.LiveTvFragment;
import epgwidgets.LoaderFunction;
import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import app.localization.LocalizedStrings;
import metrics.PerformanceTrace;
import io.reactivex.rxjava3.core.Single;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.schedulers.Schedulers;

/**
 * Fragment that displays the EPG grid.
 */
public class EpgFragment extends Fragment implements EpgListener, LiveFilterManager.LiveFilterListener {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Main-looper handler created on first view creation; it carries refreshRunnable, and
     * onDestroy clears every callback posted to it.
     */
    public Handler handler;
    public AppLifecycle lifecycle;
    /**
     * The callback used to report EPG events
     */
    public EpgCallback callback;
    /**
     * Repository taken from the main controller; its load window is seeded on first creation, and
     * setupEpgBatches clears its viewport.
     */
    public EpgRepository dataStore;
    /**
     * Grid geometry and time state shared by reference with the time area, the grid and the loader
     * context; it is created only in the first-creation block of onCreateView.
     */
    public EpgGridConfig config;
    /**
     * While true, onCreateView rebuilds the handler, the config and the repository's load window.
     */
    public boolean firstCreate = true;

    // UI
    public ProgramListener timeArea;
    public EpgContent contentView;
    public View separator;
    public View leftArrow;

    /**
     * Resolves the localized toast texts shown when a deep link cannot be honoured.
     */
    public final LocalizedStrings epgRepository = ((ConnectComponentImpl) AppManager.component).getNetworkConfig();
    /**
     * Loader context created by setupEpgBatches; loadEpgData does nothing until it exists, and
     * onDestroyView clears its programs.
     */
    public EpgWithFilterSettings loadContext;
    public LiveFilterManager manager;
    public CallbackRegistry callbackRegistry;
    public final EpgDmaManager dmaManager = ((ConnectComponentImpl) AppManager.component).getEpgDmaManager();
    /**
     * Subscription to recording updates; subscribeRecordings replaces it and onDestroyView
     * releases it.
     */
    public Subscription recordingSubscription;
    /**
     * When set, onForegroundRefresh on TV refocuses the channel of this program.
     */
    public ProgramEntry currentProgram;
    /** Binds the inline info of the selected program; set on TV only. */
    public InlineCallbacks epgLoaderDelegate;
    /** Told when a channel row gains or loses focus; set by the hosting screen. */
    public ChannelFocusCallback channelFocusCallback;

    /**
     * Set by onFavoritesChanged and reloadIfReady just before they call loadEpgData, marking a
     * load that rebuilds the rows.
     */
    public boolean reloadRequested = false;
    /**
     * Registered in onCreate and removed in onDestroy; returning to the foreground resets the time
     * window, while going to the background is ignored.
     */
    public final AppLifecycleListener lifecycleListener = new AppLifecycleListener() {
        @Override
        public void onForeground(boolean animated, boolean fromBackground) {
            onForegroundRefresh();
        }

        @Override
        public void onBackground(boolean animated) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle = AppManager.lifecycle;
        lifecycle.addListener(lifecycleListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup epgLayout = (ViewGroup) inflater.inflate(R.layout.epg_view, container, false);
        // Only the geometry and load window are built once; the listener registration and view
        // lookups below run on every view creation.
        if (firstCreate) {
            handler = new Handler(Looper.getMainLooper());

            manager = LiveFilterManager.getInstance();
            Resources resources = getContext().getResources();
            // Slot width in minutes per device class: 105 on TV, 35 on mobile, 100 otherwise;
            // EpgGridConfig converts it to seconds.
            int timeSlot = AppManager.isTv() ? 105 : (AppManager.isMobile() ? 35 : 100);
            config = new EpgGridConfig(resources, timeSlot);
            Resources res = getResources();
            int screenWidth = res.getDisplayMetrics().widthPixels;
            int channelListWidth = res.getDimensionPixelSize(R.dimen.epg_channel_view_width);
            // The viewport is the screen width minus the layout padding, the channel column margin
            // and the column width; e.g. a 1920 px screen with 40 px padding, a 20 px margin and a
            // 300 px column leaves 1560 px.
            int padding = epgLayout.getPaddingLeft() + epgLayout.getPaddingRight();
            padding += res.getDimensionPixelSize(R.dimen.epg_channel_view_left_margin);
            config.viewportWidth = screenWidth - padding - channelListWidth;
            // With a 105-minute slot (6300 s) over 1560 px, pixelsPerSecondRatio holds about 4.04
            // seconds per pixel and secondsPerPixel about 0.248 pixels per second.
            config.pixelsPerSecondRatio = (float) config.slotSize / (float) config.viewportWidth;
            config.secondsPerPixel = (float) config.viewportWidth / (float) config.slotSize;
            // A half hour in pixels; with the numbers above, round(1800 * 1560 / 6300) gives 446.
            config.itemWidth = config.secondsToPixels(1800L);
            dataStore = AppManager.mainController.getEpgRepository();
            // initial load window of 105 minutes from the start time
            long startTime = config.startTime;
            EpgLoadWindow loadWindow = dataStore.loadWindow;
            loadWindow.startTime = startTime;
            // The end is 6300 s after the start on every device class, even where the slot is 35
            // or 100 minutes.
            loadWindow.endTime = startTime + 6300L;
        }
        // Added on every view creation and removed in onDestroyView, so filter and favorites
        // changes only reach a fragment that has views.
        manager.listeners.add(this);
        timeArea = (ProgramListener) epgLayout.findViewById(R.id.time_area);
        // Declared as EpgContent, but many methods cast it back to EpgContentView, so the layout
        // must supply that class.
        contentView = (EpgContentView) epgLayout.findViewById(R.id.epg_content_view);
        separator = epgLayout.findViewById(R.id.separator);
        leftArrow = epgLayout.findViewById(R.id.tv_epg_directional_arrow_left);
        if (!AppManager.isTv()) {
            leftArrow.setVisibility(View.GONE);
        }
        // setupEpgBatches must come first: it creates loadContext, and without it loadEpgData
        // returns at once.
        setupEpgBatches();
        loadEpgData();

        return epgLayout;
    }

    @Override
    public void onDestroy() {
        // Clearing every handler callback stops the refreshRunnable loop; with callback null,
        // later load-start and load-end notifications are skipped.
        lifecycle.removeListener(lifecycleListener);
        callback = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // An emptied bundle gives DeepLinkParams an empty channel id, so handleDeepLinkArguments
        // returns false if the view is recreated.
        if (getArguments() != null) {
            getArguments().clear();
        }
        manager.listeners.remove(this);
        loadContext.clearPrograms();
        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
            recordingSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Handles key events. Returns true if the event was consumed.
     */
    public final boolean handleKeyEvent(KeyEvent event) {

        // Back is consumed only to close an open inline info panel; otherwise it falls through
        // unconsumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ((EpgContentView) contentView).inlinePresenter.isShowing()) {
            ((EpgContentView) contentView).inlinePresenter.dismiss(true);
            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP) {
            ((EpgContentView) contentView).inlinePresenter.dismiss(true);
            EpgContentView contentView = (EpgContentView) this.contentView;
            // Index of the last attached row; with one row or none nothing scrolls, yet the key is
            // still consumed.
            int endVisibleRow = contentView.getChildCount() - 1;

            if (endVisibleRow > 0) {
                // Adapter position of the bottom visible row; when it is already the last channel,
                // the page does not move.
                final int lastPosition = contentView
                        .getChildViewHolder(contentView.getChildAt(endVisibleRow)).getLayoutPosition();
                if (lastPosition != contentView.getAdapter()
                        .getItemCount() - 1) {
                    // only scroll forward if we didn't hit the end of the
                    // list
                    contentView.scrollBy(0,
                            Math.max(endVisibleRow, 0) * contentView.rowHeight);
                    contentView.reportVisibleChannels();

                    // If this page reaches the end of the list, focus goes to the last attached
                    // row, otherwise to the top one; e.g. with 50 channels, bottom position 44 and
                    // 8 rows, 44 + 8 = 52 ≥ 50, so the last row gets focus.
                    if ((lastPosition
                            + contentView.getChildCount()) >= contentView.getAdapter()
                            .getItemCount()) {
                        contentView.focusedChannelId = contentView.getChannelIdAt(contentView.getChildCount() - 1);
                    } else {
                        contentView.focusedChannelId = contentView.getChannelIdAt(0);
                    }
                    // The flag must be set before tryFocusVisibleRow so the grid moves focus to
                    // focusedChannelId.
                    contentView.focusRequested = true;
                    contentView.tryFocusVisibleRow();
                }
            }

            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            ((EpgContentView) contentView).inlinePresenter.dismiss(true);
            EpgContentView contentView = (EpgContentView) this.contentView;
            // Scrolls back by the same page height with no boundary check, and focus always goes
            // to the top row.
            contentView.scrollBy(0, -Math.max(contentView.getChildCount() - 1, 0) * contentView.rowHeight);
            contentView.reportVisibleChannels();
            contentView.focusedChannelId = contentView.getChannelIdAt(0);
            contentView.focusRequested = true;
            contentView.tryFocusVisibleRow();

            return true;
        }
        return false;
    }

    /**
     * Notifies the program rows of changed program ranges, keyed by channel id.
     */
    public static void applyProgramRangeChanges(EpgFragment fragment, HashMap changes) {
        // Each visible row takes its diff out of the caller's map by channel id, so on return the
        // map holds only channels without an attached row.
        EpgContentView contentView = (EpgContentView) fragment.contentView;
        for (int i = 0; i < contentView.getChildCount(); i++) {
            EpgRowAdapter.RowViewHolder holder = (EpgRowAdapter.RowViewHolder) contentView.getChildViewHolder(contentView.getChildAt(i));
            RecyclerView programList = holder.programRow;
            RecyclerView.Adapter adapter = (ProgramListAdapter) programList.getAdapter();
            EpgUtils.DataDiff change = (EpgUtils.DataDiff) changes.remove(holder.channel.channelId);
            if (change != null && adapter != null) {
                int start = change.startIndex;
                int oldCount = change.itemCount;
                RecyclerView.Adapter observable = adapter;
                // The old range is replaced by remove-then-insert; e.g. startIndex 3, itemCount 4
                // and newSize 6 remove positions 3 to 6 and insert 6 items at 3. Only rows with an
                // attached list get scrollPending set.
                observable.notifyItemRangeRemoved(start, oldCount);
                observable.notifyItemRangeInserted(change.startIndex, change.newSize);
                ((EpgRowManager.RowLayoutManager) programList.getLayoutManager()).scrollPending = true;
            }
        }
        // channels whose rows are not visible
        for (String channelId : (Set<String>) changes.keySet()) {
            // Rows that are not attached are reached through the row adapter's presenter map; a
            // channel with no presenter or no diff is skipped.
            EpgUtils.DataDiff change = (EpgUtils.DataDiff) changes.get(channelId);
            RecyclerView.Adapter adapter = (ProgramListAdapter) contentView.rowAdapter.rowPresenters.get(channelId);
            if (adapter != null && change != null) {
                int start = change.startIndex;
                int oldCount = change.itemCount;
                RecyclerView.Adapter observable = adapter;
                observable.notifyItemRangeRemoved(start, oldCount);
                observable.notifyItemRangeInserted(change.startIndex, change.newSize);
            }
        }
    }

    /**
     * With arrow focus enabled, the left arrow stops taking focus; applyChannelSelection makes it
     * focusable again once focus is back at the window start.
     */
    public final void updateArrowFocus() {
        if (AppManager.mainController.getNavigationConfig()
                .isArrowFocusEnabled()) {
            leftArrow.setFocusable(false);
        }
    }

    public final void shiftTimeBy(long seconds) {
        EpgGridConfig config = this.config;
        // focus time is no longer exactly on the slot start
        // it is still aligned to 30 minute boundary but not to the slots start
        float slots = seconds / 1800.0F;
        // Rounds away from zero to whole half hours; e.g. 2700 s is 1.5 slots, so 3600 s, and
        // -2700 s becomes -3600 s.
        long shift = (long) (slots >= 0.0F ? Math.ceil(slots) : Math.floor(slots)) * 1800L;
        config.focusTime += shift;
        config.focusTime = Math.max(config.startTime, config.focusTime);
        // Keeps a full slot visible before the window end; seekToTime clamps again with the same
        // bounds.
        config.focusTime = Math.min(config.focusTime, config.startTime + config.windowLength - config.slotSize);
        seekToTime(this.config.focusTime);
    }

    public final void scrollVertically(boolean forward) {
        // vertical scroll
        EpgContentView contentView = (EpgContentView) this.contentView;
        // Forward scrolls with FOCUS_UP and backward with FOCUS_DOWN, starting from the last
        // focused row.
        contentView.scrollByDirection(contentView.lastFocusedPosition, forward ? View.FOCUS_UP : View.FOCUS_DOWN);
    }

    /**
     * Clamps the time to [startTime, startTime + windowLength - slotSize], writes it to the shared
     * config, moves the time area and the grid, then pushes the channels now visible to the
     * loader; e.g. with a 86400 s window and 6300 s slots, the latest focus is startTime + 80100.
     */
    public final void seekToTime(long epoch) {
        epoch = Math.max(config.startTime, epoch);
        epoch = Math.min(epoch, (config.windowLength - config.slotSize) + config.startTime);
        config.focusTime = epoch;
        timeArea.setTime(epoch);
        contentView.setTime(epoch);
        applyChannelSelection(((EpgContentView) contentView).buildVisibleChannelWindow());
    }

    public final void scrollToStart() {
        ((EpgContentView) contentView).scrollToPosition(0);
    }

    /**
     * Resets batch load state, rebuilds the batches when they no longer match the regions, then
     * creates a fresh loadContext and binds and inflates both widgets; every call binds and
     * inflates them again.
     */
    public final void setupEpgBatches() {
        EpgRepository loader = dataStore;
        loader.setViewport(null);
        // Reset the load state of every batch
        EpgBatchManager batchManager = EpgBatchManager.getInstance();
        // The stale flags and pending lists are reset under the batch manager's lock.
        synchronized (batchManager) {
            for (EpgBatchManager.BatchGroup batch : (CopyOnWriteArrayList<EpgBatchManager.BatchGroup>) batchManager.batches) {
                Iterator iterator = batch.regionBatches.iterator();
                while (iterator.hasNext()) {
                    ((EpgBatch) iterator.next()).stale = false;
                }
                // A non-empty pending list is replaced by a new empty one; an empty list is left
                // as it is.
                if (StringUtils.hasElements(batch.pendingBatches)) {
                    batch.pendingBatches = new ArrayList<>();
                }
            }
        }

        // Validate loaded content batches. Re-builds them if need be
        if (EpgBatchManager.getInstance().needsRebuild(loader.getRegionIds())) {
            EventHub.getInstance().warn("f0", "InitEpgDataLoader: Validate batches - Batch start time needs recalculation, pausing loading and calling initBatches()");
            // Loading is paused around initBatches so the repository does not load against batches
            // that are being rebuilt.
            loader.pauseLoading();
            EpgBatchManager.getInstance().initBatches();
            loader.resumeLoading();
        }

        // A new context on each call, built from the current config, repository, filter manager
        // and DMA manager.
        loadContext = new EpgWithFilterSettings(config, dataStore, manager, dmaManager);
        LayoutInflater inflater = getLayoutInflater();
        // Each widget is bound to this fragment and the config before its inflateViews call below.
        timeArea.bind(this, config);
        // On TV the live guide screen shows the inline info of a program, through the guide's binder.
        if (epgLoaderDelegate == null && getParentFragment() instanceof LiveTvFragment) {
            LiveTvFragment host = (LiveTvFragment) getParentFragment();
            epgLoaderDelegate = new LiveEpgModuleBinder(host, host.uiFragmentInterface, host.tvController);
        }
        contentView.bind(this, config);
        // OK on a program reaches the live guide screen, which opens the program's inline info.
        if (getParentFragment() instanceof LiveTvFragment) {
            ((EpgContentView) contentView).programClickHandler = (LiveTvFragment) getParentFragment();
        }
        timeArea.inflateViews(inflater);
        contentView.inflateViews(inflater);
        // On Fire TV the arrow focus rule is applied as soon as the views are bound.
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            updateArrowFocus();
        }
    }

    @Override
    public final void onFilterChanged() {
        // Filter changes reload the channels without the row-rebuild flag.
        loadEpgData();
    }

    @Override
    public final void onFavoritesChanged() {
        reloadRequested = true;
        loadEpgData();
        // onLoadFinished is called as soon as the load is subscribed, not when its result arrives.
        if (callback != null) {
            callback.onLoadFinished();
        }
    }

    public final void loadEpgData() {
        if (loadContext == null) {
            return;
        }
        if (callback != null) {
            callback.onLoadStarted();
        }
        EpgWithFilterSettings context = loadContext;
        LiveFilterManager filterManager = context.getFilterSettings();
        // The filter state is read once per call and captured in the ChannelFilter below.
        boolean subscriptionsOnly = filterManager.subscriptionsOnly;
        EpgDmaManager contextDmaManager = context.dmaManager;
        PerformanceTrace.EpgLoad.start();
        boolean filterActive = filterManager.isFavoritesOnly();
        Single channelSource;
        // Cached channels skip the source: the DMA data is refreshed and the list is mapped
        // directly. Otherwise only the first emission of the program source is used, subscribed on
        // the io scheduler; a source that completes empty ends in an error.
        if (StringUtils.hasElements(context.channels)) {
            contextDmaManager.refresh();
            context.log.debug("EPG", "All Channels already loaded.", new Object[0]);
            channelSource = new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(Single.just(context.channels), new LoaderFunction(context, 6));
        } else {
            SingleSubscribeOn loaded = new SingleSubscribeOn<>(context.dataSource.getProgramSource().firstOrError(), io.reactivex.rxjava3.schedulers.Schedulers.io());
            channelSource = new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(loaded, new LoaderFunction(context, 6));
        }
        ChannelFilter filter = new ChannelFilter<>(filterActive, context, subscriptionsOnly);
        // The RxJava 3 chain is bridged to an RxJava 1 Single so the filtered list reaches
        // ChannelListLoadCallback, and any error reaches CallbackHandler, on the main thread.
        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(channelSource, filter))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ChannelListLoadCallback(this), new CallbackHandler(0));
    }

    public final void onForegroundRefresh() {
        // config exists only after the first view creation, so a foreground event before that does
        // nothing.
        if (config == null) {
            return;
        }
        // Moves the start and focus time to the current slot and recomputes the window length;
        // seekToTime then reapplies the clamped focus to both widgets.
        config.resetWindow();
        timeArea.refresh2();
        seekToTime(config.focusTime);
        timeArea.refresh();
        contentView.refresh();
        if (AppManager.isTv()) {
            if (currentProgram != null) {
                focusChannelById(currentProgram.program.channelId);
            }
        }
        // Dropping the pending runnable first keeps a single refresh loop running.
        handler.removeCallbacks(refreshRunnable);
        // A fragment that is not resumed posts none: its onResume starts the loop.
        if (isResumed()) {
            // A fragment that is not resumed posts nothing here; its onResume starts the loop.
            scheduleRefresh(0);
        }
    }

    public final void reloadIfReady() {
        // Needs both the loader context and a view; before onCreateView or after the view is gone
        // this does nothing.
        if (loadContext != null && getView() != null) {
            setupEpgBatches();
            // The rows are rebuilt in a new adapter, so the next channel load restores focus and reports the rows shown.
            reloadRequested = true;
            loadEpgData();
        }
    }

    public final void refreshProgramGrid() {
        ((EpgContentView) contentView).tryFocusVisibleRow();
    }

    public final void focusChannel(EpgChannel channel) {
        // Resets the grid to the window start before focusing the channel.
        seekToTime(config.startTime);
        ((EpgContentView) contentView).focusChannel(channel.channelId, true);
    }

    public final void focusChannelById(String channelId) {
        ((EpgContentView) contentView).focusChannel(channelId, false);
    }

    public final void restoreFocus(List<ChannelInfo> channels, boolean isTvMode) {
        String channelId = null;
        // On TV a deep link takes priority, then the grid's focused channel, then the last channel
        // used; on other devices only the first visible channel saved by applyChannelSelection is
        // tried.
        if (AppManager.isTv()) {
            if (handleDeepLinkArguments()) {
                return;
            }
            channelId = ((EpgContentView) contentView).focusedChannelId;
            if (channelId == null) {
                channelId = ClientUtils.getLastChannelId();
            }
        } else if (StringUtils.isNotEmpty(AppPreferences.getInstance().prefs
                .getString("pref_first_visible_channel_id", ""))) {
            channelId = AppPreferences.getInstance().prefs.getString("pref_first_visible_channel_id", "");
        }
        if (!StringUtils.isEmpty(channelId)) {
            boolean contains = false;
            if (!StringUtils.isEmpty(channelId)) {
                for (ChannelInfo channel : channels) {
                    if (channelId.equals(channel.channel.channelId)) {
                        contains = true;
                        break;
                    }
                }
            }

            // A remembered id is used only if the loaded list contains it; otherwise focus falls
            // back to the first channel.
            if (contains) {
                ((EpgContentView) contentView).focusChannel(channelId, isTvMode);
                return;
            }
        }

        // With an empty list, channelId is passed on unchanged and may be null.
        if (StringUtils.hasItems(channels)) {
            channelId = channels.get(0).getChannelId();
        }
        ((EpgContentView) contentView).focusChannel(channelId, isTvMode);
    }

    /**
     * Subscribes to recording updates from {@link RecordingManager} and
     * handles them on the main thread.
     */
    public final void subscribeRecordings() {
        // Releasing the old subscription first keeps at most one subscription alive across
        // repeated calls.
        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
            recordingSubscription = null;
        }

        // Updates are buffered during the bridge to RxJava 1, subscribed on io and handled on the
        // main thread; EpgActionHandler gets each update and the second action gets errors.
        recordingSubscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(RecordingManager.recordingUpdates(), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new EpgActionHandler(this, 0), (rx.functions.Action1) new androidx.media3.exoplayer.b0_2(this, 1));
    }

    public final void restartIdleTimer() {
        if (contentView != null) {
            EpgContentView contentView = (EpgContentView) this.contentView;
            // Only while inline info shows: the pending load is cancelled and retryLoadTask is
            // reposted 300 ms later. Repeated calls keep pushing it back, so it runs 300 ms after
            // the last call.
            if (contentView.inlinePresenter.isShowing()) {
                InlineInfoPresenter renderer = contentView.inlinePresenter;
                Subscription idleSubscription = renderer.loadSubscription;
                if (idleSubscription != null) {
                    idleSubscription.unsubscribe();
                    renderer.loadSubscription = null;
                }
                Handler rendererHandler = renderer.handler;
                Runnable idleRunnable = renderer.retryLoadTask;
                rendererHandler.removeCallbacks(idleRunnable);
                rendererHandler.postDelayed(idleRunnable, 300L);
            }
        }
    }

    public final void dismissFocusOverlay() {
        if (contentView != null) {
            EpgContentView contentView = (EpgContentView) this.contentView;
            if (contentView.inlinePresenter.isShowing()) {
                // dismiss the focus overlay (without any transition)
                contentView.inlinePresenter.dismiss(true);
            }
        }
    }

    /** Reloads the guide, e.g. after a recording changed. */
    public final void refresh() {
        reloadIfReady();
    }

    /** A transition overlay over the guide went away: focus returns to the program grid. */
    public final void onOverlayDismissed() {
        if (contentView != null) {
            refreshProgramGrid();
        }
    }

    /** Loading the guide failed: the loading state the callback was told of ends. */
    public final void onLoadFailed() {
        if (callback != null) {
            callback.onLoadFinished();
        }
    }

    /**
     * Determines whether or not a deep link should be handled, and if so
     * handles it.
     *
     * @return true if the deep link was successfully handled and no further handling is required, false
     * if the caller should further configure the display.
     */
    public final boolean handleDeepLinkArguments() {
        // Without arguments, params stays null and the method returns false.
        Bundle arguments = getArguments();
        DeepLinkParams params = null;
        if (arguments != null) {
            params = new DeepLinkParams(arguments);
        }
        if (params != null && !StringUtils.isEmpty(params.channelId)) {
            // deep link if there is a valid channel id
            EpgChannel channel = dataStore.getChannelById(params.channelId);

            // When the repository has no such channel, null is passed to the purchase check.
            if (!ContentPurchaseChecker.isPurchasable(channel != null ? com.symerex.client.connect.core.datasources.ContentDataFactory.fromChannel(channel) : null)) {
                // This customer does not have access to the embedded asset.
                ToastHelper.show(requireContext(), epgRepository.getResolvedString(R.string.alert_google_channel_message), ToastHelper.Duration.LONG);
                // False lets restoreFocus go on with its normal focus choice.
                return false;
            }
            ((EpgContentView) contentView).focusChannel(params.channelId, false);

            // A time is used only when positive and inside [startTime, startTime + windowLength],
            // both ends included; seekToTime may still pull it back by up to one slot.
            if (params.timeSeconds > 0) {
                if ((config.startTime <= params.timeSeconds) && (params.timeSeconds <= config.startTime + config.windowLength)) {
                    seekToTime(TimeUtils.alignToSlot(params.timeSeconds));
                } else {
                    // This customer does not have access to the embedded asset at this point in time
                    ToastHelper.show(requireContext(), epgRepository.getResolvedString(R.string.alert_google_time_message), ToastHelper.Duration.LONG);
                }
            }
            // Returns true even when the time was rejected with a toast, since the channel has
            // already been focused.
            return true;
        } else {
            return false;
        }
    }

    /** Receives the focus changes of the guide's channel rows. */
    public interface ChannelFocusCallback {
        void onChannelFocusChanged(EpgChannel channel, boolean hasFocus);
    }

    /**
     * A callback used to report EPG events.
     */
    public interface EpgCallback {

        void onEntryFocused(EpgChannel channelInfo);

        void onEntryChanged(EpgChannel channel, boolean animate);

        boolean isFocusActive();

        void onProgramSelected(ProgramEntry aPrimaryProgramEntry);

        void onChannelsLoaded(ArrayList channels);

        void onLoadStarted();

        void onLoadFinished();
    }

    /**
     * Forwards the visible channels to the loader, saves the first one for restoreFocus, and sets
     * the left arrow's focusability from the focus time.
     */
    public final void applyChannelSelection(ChannelSelection selection) {
        loadContext.applySelection(selection);
        List<String> channelIds = selection.channelIds;
        if (StringUtils.hasItems(channelIds)) {
            AppPreferences preferences = AppPreferences.getInstance();
            String firstChannelId = channelIds.get(0);
            SharedPreferences.Editor editor = preferences.prefsEditor;
            // apply writes the preference asynchronously.
            editor.putString("pref_first_visible_channel_id", firstChannelId);
            editor.apply();
        }
        if (AppManager.mainController.getNavigationConfig()
                .isArrowFocusEnabled()) {
            // Off the window start the arrow is made unfocusable; at the start it is made
            // focusable.
            if (config.focusTime != config.startTime) {
                updateArrowFocus();
            } else if (AppManager.mainController.getNavigationConfig()
                    .isArrowFocusEnabled()) {
                leftArrow.setFocusable(true);
            }
        }
    }

    public final void scheduleRefresh(long delay) {
        // A zero delay posts the refresh for the next main-loop turn; any other value is a delay
        // in milliseconds.
        if (delay == 0) {
            handler.post(refreshRunnable);
        } else {
            handler.postDelayed(refreshRunnable, delay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh loop, which onPause stops.
        scheduleRefresh(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding closes the inline info panel; showing again refocuses the grid only when the
        // user-visible hint is set.
        if (hidden) {
            EpgContentView contentView = (EpgContentView) this.contentView;
            contentView.inlinePresenter.dismiss(true);
        } else {
            if (getUserVisibleHint()) {
                refreshProgramGrid();
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Refreshes the time area on each tick and the grid only when the minute changes, then reposts
     * itself every 2000 ms. The loop runs until onPause, onDestroy or onForegroundRefresh removes
     * it.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            EpgFragment.this.timeArea.refresh2();
            timeArea.refresh();
            EpgContentView contentView = (EpgContentView) EpgFragment.this.contentView;
            // refresh the grid only once the minute has changed
            if (contentView.currentMinute != Calendar.getInstance().get(Calendar.MINUTE)) {
                contentView.refresh();
            }
            scheduleRefresh(2000);

        }
    };

    public static final class DeepLinkParams {
        /**
         * An empty channel id and a time of -1 mean no deep-link channel and no deep-link time.
         */
        public String channelId = "";
        public long timeSeconds = -1;

        public DeepLinkParams(Bundle bundle) {
            channelId = bundle.getString("channel_id", "");
            String timeString = bundle.getString("time");
            // A missing or non-numeric time leaves -1, and "0" parses to 0;
            // handleDeepLinkArguments ignores any time that is not positive.
            if (timeString != null) {
                try {
                    timeSeconds = Long.parseLong(timeString);
                } catch (NumberFormatException e) {
                    EventHub.getInstance().debug("l0", "Invalid long for focus time for epg deeplink: " + timeString);
                }
            }
        }
    }

}
