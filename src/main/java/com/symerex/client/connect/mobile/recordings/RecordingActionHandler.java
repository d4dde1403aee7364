/*
 * Puts the core recording actions on screen for mobile, passing view calls through to a
 * RecordingView delegate. Scheduling opens a deep link. Recording with options shows a post-roll
 * duration fragment, behind a yes/no confirmation when extending. A series recording fetches asset
 * details and shows them in a full-screen overlay. Removal shows an alert with the remaining
 * recording time. A series recording request shows a dialog fragment. clearPending drops the
 * delegate; showDetails checks for null, but hide, showEmpty, showLoading and refresh call the
 * delegate directly, so they need one to be set.
 */
package com.symerex.client.connect.mobile.recordings;

import com.adobe.mobile.Analytics;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.exoplayer.StreamErrorLogger;

import app.connect.component.ConnectComponentImpl;
import app.dialog.AlertBuilder;
import app.dialog.DialogClickListener;
import app.dialog.SimpleAlertDialog;
import app.filter.SeriesRecordingDialogFragment;
import app.ui.FullScreenDialog;
import app.ui.ScreenFragment;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.CallbackAdapter;
import com.symerex.client.connect.core.models.SharedAssetsModel;
import com.symerex.client.connect.core.recording.AdPlaybackSetupTask;
import com.symerex.client.connect.core.recording.PostRollSettingsModel;
import com.symerex.client.connect.core.recording.PostRollUpdateAction;
import com.symerex.client.connect.core.recording.RecordActionDialogListener;
import com.symerex.client.connect.core.recording.RecordingListener;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingView;
import com.symerex.client.connect.core.recording.SeriesRecordingState;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.mobile.util.ContentInfoOverlay;
import dorvanex.DorvaNex;
import dorvanex.RecordingDorvaNex;
import com.symerex.client.util.StringUtils;
import app.deeplink.DeepLinkUrls;
import rx.Subscription;
import rx.internal.operators.NotificationLite;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import blocking.CallbackObserver;
import blocking.QueueSubscriber;

public final class RecordingActionHandler extends com.symerex.client.connect.core.recording.RecordingActionHandler {
    /**
     * Receives the hide, empty, loading and refresh calls and any detail fragments; clearPending
     * sets it to null.
     */
    public RecordingView delegate;

    public RecordingActionHandler(Context context, RecordingView delegate) {
        super(context);
        this.delegate = delegate;
    }

    @Override
    public void clearPending() {
        if(this.delegate != null)
            delegate = null;
    }

    @Override
    public void hide() {
        delegate.hide();
    }

    @Override
    public void showEmpty() {
        delegate.showEmpty();
    }

    @Override
    public void showLoading() {
        delegate.showLoading();
    }

    @Override
    public void refresh() {
        delegate.refresh();
    }

    @Override
    public void showDetails(ScreenFragment fragment) {
        if(this.delegate != null) {
            this.delegate.showDetails(fragment);
        }
    }

    @Override
    public void scheduleRecording(ContentData content, RecordingListener listener) {
        // notifyCancelled runs on the listener first, so the listener hears back before the deep
        // link is opened.
        notifyCancelled(listener);
        // The link is the series-recording-details path for the content's groupKey, followed by a
        // query built from the same content. getMContext must be an Activity for the cast below.
        String uri = DeepLinkUrls.buildPath(DeepLinkUrls.appContext.getString(R.string.path_series_recording_details), content.groupKey);
        String build = DeepLinkUrls.scheduledRecordingQuery(content);
        androidx.appcompat.widget.j_2.openDeepLink((Activity)getMContext(), uri + build);
    }

    @Override
    public void recordWithOptions(ContentData content, boolean extend, PostRollSettingsModel settingsModel, PostRollUpdateAction updateAction) {
        // The fragment is built before the branch so both paths share it. When extending, the
        // confirmation's button listener receives it; otherwise it goes straight to showDetails.
        PostRollDurationFragment fragment = new PostRollDurationFragment();
        fragment.model = settingsModel;
        fragment.onPostRollSelected = updateAction;
        if(extend) {
            SimpleAlertDialog.SimpleAlertBuilder builder = new SimpleAlertDialog.SimpleAlertBuilder();
            builder.titleId = R.string.extend_confirmation_title;
            builder.messageId = R.string.extend_confirmation_message;
            builder.setButtons(R.string.yes, -1, R.string.no);
            builder.hasTitle = true;
            builder.buttonListener = new CallbackAdapter(2, this, fragment);
            builder.showWithoutActivity();
        } else {
            this.showDetails(fragment);
        }

    }

    @Override
    public void recordSeries(ContentData content, RecordingListener listener) {
        ContentInfoOverlay overlay = ContentInfoOverlay.INSTANCE;
        Activity a = (Activity) getMContext();
        View mainLayout = a.findViewById(R.id.main_layout);
        RecordingView recordingView = this.delegate;
        overlay.getClass();
        // fetchDetails fills the model's items and otherItems, which are read only after the
        // stream has ended.
        final SharedAssetsModel assetsModel = new SharedAssetsModel(content);
        rx.Observable<ContentData> detailsStream = assetsModel.fetchDetails();
        CallbackHandler onNext = new CallbackHandler(4);
        StreamErrorLogger onError = new StreamErrorLogger(3);
        CallbackObserver observer = new CallbackObserver(onNext, onError);
        LinkedBlockingQueue queue = new LinkedBlockingQueue<>();
        // The loop waits on the calling thread. It tries poll first so an item that is already
        // waiting does not block, then take. Each notification goes to the observer until
        // NotificationLite.accept reports completion or an error.
        Subscription subscription = detailsStream.subscribe(new QueueSubscriber(queue));
        // Block until the details stream has terminated
        try {
            Object notification;
            do {
                notification = queue.poll();
                if (notification == null) {
                    notification = queue.take();
                }
            } while (!NotificationLite.accept(observer, notification));
        } catch (InterruptedException e) {
            // Restores the interrupt flag and sends the interruption down the observer's error
            // path, so callers can still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            observer.onError(e);
        } finally {
            // Unsubscribing in finally releases the upstream subscription after a normal end and
            // after an interruption alike.
            subscription.unsubscribe();
        }
        ArrayList items = (ArrayList) assetsModel.items;
        ArrayList secondaryItems = (ArrayList) assetsModel.otherItems;
        // When both lists are empty, no dialog is shown and the method returns without using the
        // listener.
        if (StringUtils.isEmpty(items) && StringUtils.isEmpty(secondaryItems)) {
            return;
        }
        DorvaNex dorvaNex = new RecordingDorvaNex(recordingView, listener);
        FullScreenDialog dialog = new FullScreenDialog(a);
        final ViewGroup nav = (ViewGroup) mainLayout;
        // The overlay is inflated with main_layout only as the source of its layout params
        // (attachToRoot is false). The dialog takes it as its content view.
        final View overlayView = LayoutInflater.from(a).inflate(R.layout.assets_options_overlay, nav, false);
        final DorvaNex.Holder holder = new DorvaNex.Holder(overlayView);
        dialog.setContentView(overlayView);
        View.OnClickListener closeListener = new androidx.media3.ui.g_2(overlay, 12);
        holder.closeButton.setOnClickListener(closeListener);
        // Dismissing the dialog, by any means, reaches the listener through DialogClickListener.
        dialog.setOnDismissListener(new DialogClickListener(listener, 3));
        dorvaNex.bind(items, secondaryItems, holder, a);
        overlay.showDialog(dialog);
        // Analytics records this state only after the dialog is shown, never on the early return.
        Analytics.trackState("Recording Program Options", null);
    }

    @Override
    public void removeRecording(functions.AdTask task, RecordingListener listener) {
        // A negative time_available is clamped to 0, so -5 becomes 0 and the alert never shows a
        // negative amount.
        long timeAvailable = Math.max(RecordingManager.getRecordingUsageSummary().time_available, 0L);
        AlertBuilder builder = this.createAlertBuilder(listener);
        builder.titleId = R.string.are_you_sure_alert_title;
        // The message template gets {TIME_AVAILABLE} and {CARRIER_PHONE_NUMBER} filled in; with
        // 120 available, "120" appears in the text.
        builder.message = ((ConnectComponentImpl)AppManager.appDependencies).getNetworkConfig().getStringWithReplacements(R.string.time_available_alert_message, ImmutableMap.ofTwo("{TIME_AVAILABLE}", String.valueOf(timeAvailable), "{CARRIER_PHONE_NUMBER}", ((ConnectComponentImpl)AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.carrier_phone_number)));
        builder.positiveButtonTextId = R.string.rec_alert_continue;
        builder.negativeButtonTextId = R.string.rec_alert_cancel;
        builder.hasTitle = true;
        // Continue and Cancel are handled by RecordActionDialogListener, which holds the listener,
        // this handler and the task to act on.
        builder.buttonListener = new RecordActionDialogListener(listener, this, task);
        builder.showWithoutActivity();
    }

    @Override
    public void startRecordingRequest(SeriesRecordingState seriesRecordingModel, RecordingListener recordModel) {
        // The fragment receives both models and this handler as its action presenter. It is shown
        // through showDetails, which does nothing once clearPending has dropped the delegate.
        SeriesRecordingDialogFragment fragment = new SeriesRecordingDialogFragment();
        fragment.seriesRecordingModel = seriesRecordingModel;
        fragment.recordingModel = recordModel;
        fragment.actionPresenter = this;
        this.showDetails(fragment);
    }
}
