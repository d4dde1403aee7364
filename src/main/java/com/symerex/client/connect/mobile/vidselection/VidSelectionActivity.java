/*
 * Screen that loads the Vids for the configured product group and closes itself when a
 * download-completed local broadcast arrives. onCreate shows the progress bar, registers the
 * receiver and subscribes an observer to a Single that fetches on the io scheduler and delivers on
 * the main thread. The observer is stored so onDestroy can dispose it if the fetch is still
 * pending. onResume and onPause pair an AlertManager subscription, and announceVidList switches
 * the screen to its empty-message state and reads it aloud.
 */
package com.symerex.client.connect.mobile.vidselection;

import com.adobe.mobile.Analytics;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.j_2;
import androidx.media3.exoplayer.b0_2;
import androidx.media3.exoplayer.m0_2;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.dialog.AlertManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import listeners.VidListUpdateListener;
import io.reactivex.rxjava3.core.Single;
import app.resources.VidManager;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CallbackDispatcher;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.ui.ScrollOnFocusRecyclerView;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.rest.data.Vid;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;

import java.util.ArrayList;
import java.util.Collections;

public class VidSelectionActivity extends Activity {
    public static final int defaultCode = 0;
    public ArrayList vids;
    public ScrollOnFocusRecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyMessageView;
    /**
     * Non-null only while registered; onReceive and onDestroy each null it after unregistering, so
     * it is unregistered at most once.
     */
    public DownloadCompleteReceiver downloadReceiver;
    /**
     * Non-null only between onResume and the following onPause.
     */
    public VidListUpdateListener subscription;
    public ConsumerSingleObserver observer;
    public final b0_2 retryAction =
            new b0_2(this, 15);

    public final class DownloadCompleteReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself before finish, so the onDestroy that follows finds
            // the field null and skips unregistering.
            VidSelectionActivity.this.progressBar.setVisibility(View.GONE);
            if (VidSelectionActivity.this.downloadReceiver != null) {
                LocalBroadcastManager.getInstance(VidSelectionActivity.this.getApplicationContext()).unregisterReceiver(
                        VidSelectionActivity.this.downloadReceiver);
                VidSelectionActivity.this.downloadReceiver = null;
            }
            VidSelectionActivity.this.finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_provider);
        this.emptyMessageView = findViewById(R.id.txt_empty_vid_list_msg);
        progressBar = findViewById(R.id.vid_selection_progress_bar);
        this.downloadReceiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one the sender broadcasts exactly, or this screen never
        // closes on completion.
        intentFilter.addAction("action-download-task-completed");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, intentFilter);
        Analytics.trackState("VID Selection", null);
        EventHub.getInstance().publish(new ViewedScreenEvent("VID Selection"));
        recyclerView = findViewById(R.id.vid_selection_recycler_view);
        recyclerView.setContentDescription(((ConnectComponentImpl) AppManager.component)
                .getNetworkConfig().getResolvedString(R.string.accessibility_vid_hint));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        vids = new ArrayList<Vid>();
        String productGroupId = getString(R.string.default_config_product_group);
        this.progressBar.setVisibility(View.VISIBLE);
        VidManager.getInstance();
        // RxJavaInterop converts the Single returned by the core services into an RxJava 3 Single
        // so the RxJava 3 operators below can be applied.
        Single vidSource = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(AppManager.mainController.getRestConnector().getCoreServices()
                .getVidsForProductGroup(productGroupId));
        // Without a source the list is empty.
        Single vidsSingle;
        // A null source becomes a Single of an empty list, so the observer still receives a value
        // instead of the chain failing.
        if (vidSource == null) {
            vidsSingle = Single.just(Collections.emptyList());
        } else {
            // SingleMap applies the CallbackHandler as the mapping function to the fetched value
            // before it reaches the observer.
            vidsSingle = new SingleMap<>(vidSource, new CallbackHandler(13));
        }
        // subscribeOn keeps the network call off the main thread; observeOn brings the result back
        // to the main thread so the consumers can touch views.
        Single scheduledVids = vidsSingle
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(AndroidSchedulers.mainThread());
        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(
                new CallbackDispatcher(this, 6),
                new m0_2(this, 8)
        );
        // Subscribing starts the fetch at once; the observer is stored afterwards for disposal in
        // onDestroy.
        scheduledVids.subscribe(observer);
        this.observer = observer;
    }

    /**
     * Hides the progress bar and the list and shows the empty message. On Fire TV it speaks the
     * hint and the message joined by a comma straight away; elsewhere it speaks only the message
     * after a 2000 ms delay.
     */
    public void announceVidList() {
        this.progressBar.setVisibility(View.GONE);
        this.emptyMessageView.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            AppManager.mainController.getVoiceOver()
                    .announce(StringUtils.concat(
                            ((ConnectComponentImpl) AppManager.component).getNetworkConfig()
                                    .getResolvedString(R.string.accessibility_vid_hint),
                            ",",
                            this.emptyMessageView.getText()
                    ));
        } else {
            AppManager.mainController.getVoiceOver()
                    .announceDelayed(2000L, this.emptyMessageView.getText().toString());
        }
    }

    public void onDestroy() {
        if (this.downloadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        ConsumerSingleObserver observer = this.observer;
        // Disposes only when an observer exists and is not yet disposed; disposing cancels the
        // pending fetch so neither consumer runs on a destroyed activity.
        if (!(observer == null || observer.isDisposed())) {
            observer = this.observer;
            DisposableHelper.dispose(observer);
            this.observer = null;
        }
        super.onDestroy();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; its key-up returns true without calling
        // super.onKeyUp, while all other keys go to the default handling.
        return 4 == keyCode || super.onKeyUp(keyCode, event);
    }

    public void onPause() {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // A new listener is created on every resume and released in onPause. The hint is spoken on
        // resume only on devices other than Fire TV; on Fire TV it is spoken as part of
        // announceVidList.
        this.subscription = new VidListUpdateListener(this);
        AlertManager.getInstance().subscribe(this.subscription);
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            AppManager.mainController.getVoiceOver()
                    .announce(((ConnectComponentImpl) AppManager.component).getNetworkConfig()
                            .getResolvedString(R.string.accessibility_vid_hint));
        }
    }
}
