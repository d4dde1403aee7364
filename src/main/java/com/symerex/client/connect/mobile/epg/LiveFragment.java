/*
 * Shows the live guide tab as a grid of channel rows, with a local-channels row first and the rest
 * loaded through a ProgramBatchSource. The base class inflates the view, asks this class for its
 * layout manager and data source, and starts loads. This class adds reloads on login and logout,
 * deep links, in-home status changes, a return after at least 30 seconds away, and a 30-minute
 * timer. Subscriptions opened in onCreateView and onStart are closed in onDestroyView and onStop.
 * When scrolling stops, the channel id of the first visible program is saved to shared
 * preferences.
 */
package com.symerex.client.connect.mobile.epg;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.browse.ChannelAdapter;
import app.epg.browse.HeaderSpanLookup;
import app.epg.browse.LocalChannelsRowPresenter;
import app.epg.browse.ProgramBatchSource;
import app.epg.browse.ProgramItem;

import app.callback.CallbackDispatcher;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.mobile.home.RecyclerTabFragment;
import com.symerex.client.util.TimeUtils;

import app.connect.component.ConnectComponentImpl;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import modules.PresenterItem;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class LiveFragment extends RecyclerTabFragment<List<ProgramItem>> {

    public static final int FIRST_POSITION = 0;
    /**
     * Shared-preferences key under which the scroll listener stores the channel id of the topmost
     * visible program.
     */
    private static final String PREF_FIRST_VISIBLE_CHANNEL_ID = "pref_first_visible_channel_id";
    private static final String TAG = LiveFragment.class.getSimpleName();
    /**
     * Periodic refresh subscription, created in onStart and disposed and cleared in onStop, so the
     * timer runs only while the fragment is started.
     */
    public Disposable refreshDisposable;
    public Disposable pendingDisposable;
    public ChannelAdapter listAdapter;
    public ProgramBatchSource pageDataSource;
    // Negative value indicates it's uninitialized.
    public int lastVisiblePosition = -1;
    // Negative value indicates it's uninitialized.
    public long lastStopTimeMillis = -1;

    public Disposable inHomeStatusDisposable;
    /**
     * Resolved when the fragment is constructed, so AppManager.appDependencies must already hold a
     * ConnectComponentImpl by then.
     */
    public final LoginController loginController = ((ConnectComponentImpl) AppManager.appDependencies).getLoginController();
    /**
     * Both login and logout go through onTabSelected, so the guide is requested again after either
     * change.
     */
    public LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            LiveFragment.this.onTabSelected();
        }

        @Override
        public void onLoggedOut() {
            LiveFragment.this.onTabSelected();
        }
    };

    @Override
    public final void onDeepLinkReceived(String path) {
        // The path is only logged; every deep link leads to the same reload.
        EventHub.getInstance().debug(TAG, "LiveFragment:navigateToDeepLink Path {} ", path);
        onTabSelected();
    }

    @Override
    public final ProgramBatchSource createDataSource() {
        // The base class calls this each time its view is created, so the field always holds the
        // source of the newest view.
        ProgramBatchSource pageDataSource = new ProgramBatchSource(((ConnectComponentImpl) AppManager.appDependencies).getEpgDmaManager(),
                ((ConnectComponentImpl) AppManager.appDependencies).getLocationProvider());
        this.pageDataSource = pageDataSource;
        return pageDataSource;
    }

    @Override
    public final GridLayoutManager createLayoutManager() {
        int columns = AppManager.isMobile() ? 1 : 3;
        GridLayoutManager lm = new GridLayoutManager(getContext(), columns);
        lm.setSpanSizeLookup(new HeaderSpanLookup());
        return lm;
    }

    @Override
    public final boolean hasContent() {
        // The threshold is more than one because onViewCreated puts a local-channels row into an
        // empty list; that row alone does not count as content, so a load still starts.
        return adapter.getItemCount() > 1;
    }

    @Override
    public final String getPageName() {
        return "Guide";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.addOnScrollListener(scrollListener);
        // Unregistering first clears any registration made by an earlier view before this one is
        // added.
        loginController.unregisterListener(loginListener);
        loginController.registerListener(loginListener);
        if (inHomeStatusDisposable != null) {
            inHomeStatusDisposable.dispose();
            inHomeStatusDisposable = null;
        }
        // The in-home status publisher is turned into an RxJava 3 Observable by the interop
        // library and observed on the main thread, so its callbacks can touch views.
        inHomeStatusDisposable = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().getInHomeStatusChangedPublisher())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CallbackDispatcher(this, 5));
        return v;
    }

    @Override
    public final void onDestroy() {
        loginListener = null;
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (pendingDisposable != null) {
            pendingDisposable.dispose();
        }

        // Pairs with the registration in onCreateView, so login callbacks stop once the fragment
        // has no view.
        loginController.unregisterListener(loginListener);
        if (inHomeStatusDisposable != null) {
            inHomeStatusDisposable.dispose();
            inHomeStatusDisposable = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Needs a recorded stop time (-1 means never stopped) and at least 30000 ms away. Stopped
        // at 100000 and started at 140000 gives 40000, so the tab reloads; started at 120000 gives
        // 20000, so it does not.
        if (isVisible() && (lastStopTimeMillis >= 0) && ((System.currentTimeMillis() - lastStopTimeMillis) >= 30000L)) {
            onTabSelected();
            // onStop writes a fresh stop time before the next onStart, so this reset only marks
            // the gap as used.
            lastStopTimeMillis = 0;
        }

        // Refresh the screen every 30 minutes.
        refreshDisposable = Observable.interval(TimeUtils.getInitialRefreshDelay(), 1800L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DispatchAdapter(this, 5));
    }

    @Override
    public final void onStop() {
        super.onStop();
        lastStopTimeMillis = System.currentTimeMillis();
        lastVisiblePosition = getCurrentPosition();

        // Balances the timer made in each onStart; without this, every restart would add another
        // timer.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // items outlives the view, so the local-channels row is added only once and stays at
        // position 0.
        if (items.isEmpty()) {
            items.add(new PresenterItem(null, new LocalChannelsRowPresenter(getActivity())));
        }
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 0: scrolling has stopped
            if (newState == 0) {
                // -1 means no item is visible or the layout manager is not a LinearLayoutManager.
                int position = getCurrentPosition();
                if (position != -1) {
                    // The local-channels row carries null data, so the instanceof check skips it
                    // and only program rows are stored.
                    Object obj = ((PresenterItem) items.get(position)).data;
                    if (obj instanceof ProgramItem) {
                        // Store the first program (topmost / leftmost visible program)
                        // If device is in Landscape/Portrait view.
                        ProgramItem item = ((ProgramItem) obj);

                        SharedPreferences.Editor editor = AppPreferences.getInstance().prefsEditor;
                        editor.putString(PREF_FIRST_VISIBLE_CHANNEL_ID, item.epgChannel.channelId);
                        // apply() writes in the background, so the scroll callback is not blocked
                        // on disk.
                        editor.apply();
                    }
                }
            }
        }
    };
}
