/*
 * Carries out recording actions on TV screens for the shared RecordingActionHandler flow. Screen
 * changes go through host cast to FragmentNavigator, which pushes episode lists, details, options
 * and overlay fragments. The spinner and input blocking are driven on tvHost cast to
 * TvControllerFragment. Choices that need confirmation go through alert dialogs whose listeners
 * call back into this object, and clearPending drops both hosts.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.content.Context;
import android.view.View;

import app.connect.component.ConnectComponentImpl;
import app.dialog.SimpleAlertDialog;
import app.mainmenu.ActivityHost;
import app.recording.series.BaseRecordingFragment;
import app.recording.series.RecordedEpisodesFragment;
import app.recording.series.ScheduledEpisodesFragment;
import app.ui.ScreenFragment;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.recording.AdPlaybackSetupTask;
import com.symerex.client.connect.core.recording.PostRollSettingsModel;
import com.symerex.client.connect.core.recording.PostRollUpdateAction;
import com.symerex.client.connect.core.recording.RecordActionDialogListener;
import com.symerex.client.connect.core.recording.RecordingActionHandler;
import com.symerex.client.connect.core.recording.RecordingListener;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.recording.SeriesRecordingState;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.util.StringUtils;

import movies2.RecordingDetailsFragment;

public final class TVRecordingManagerImpl extends RecordingActionHandler {

    /**
     * clearPending sets both hosts to null; every screen, spinner or input action below reads them
     * at the moment it is called.
     */
    public ActivityHost host;
    public PlaybackCallbacks tvHost;

    public TVRecordingManagerImpl(Context context, ActivityHost host, PlaybackCallbacks tvHost) {
        super(context);
        this.host = host;
        this.tvHost = tvHost;
    }

    /**
     * Shows the TV host's loading spinner; refresh is the counterpart that hides it.
     */
    @Override
    public final void hide() {
        ((TvControllerFragment) tvHost).showSpinner();
    }

    @Override
    public final void clearPending() {
        if (host != null) {
            host = null;
        }

        if (tvHost != null) {
            tvHost = null;
        }
    }
    @Override
    public final void refresh() {
        ((TvControllerFragment) tvHost).hideSpinner();
    }

    @Override
    public final void showDetails(ScreenFragment dialog) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void scheduleRecording(ContentData data, RecordingListener recordingCallback) {
        // The callback is notified as cancelled first, whichever branch follows.
        RecordingActionHandler.notifyCancelled(recordingCallback);
        ActivityHost fragmentNavigator = host;
        // A program of no series has no episodes: its recording's own page opens, as the recordings manager opens a
        // recording of no series.
        if (StringUtils.isEmptyString(data.groupKey)) {
            RecordingDetailsFragment details = new RecordingDetailsFragment();
            // An item that already carries a recording is used as it is; otherwise a content item
            // is built from the recording found for its program id.
            details.content = data.recording != null ? data : ContentDataFactory.fromRecording(RecordingManager.INSTANCE.findRecordingByProgramId(data.contentId));
            // As the recordings screens hide themselves from accessibility under it, the screen beneath (the player's
            // controls) is hidden while the page stands over it; the page's BACK shows it again.
            ((FragmentNavigator) fragmentNavigator).currentFragment.getView().setVisibility(View.INVISIBLE);
            ((FragmentNavigator) fragmentNavigator).pushFragmentWithTag(details);
            return;
        }
        RecordingUtils.INSTANCE.getClass();
        // A series with no available recordings opens the recorded episodes list, and any other
        // series opens the scheduled episodes list. The chosen screen gets the content before it
        // is pushed.
        boolean nonePurchasedRecordings = StringUtils.isNullOrEmpty(RecordingUtils.getAvailableRecordingsForSeries(data.groupKey));
        BaseRecordingFragment fragment = nonePurchasedRecordings ? new RecordedEpisodesFragment() : new ScheduledEpisodesFragment();
        fragment.applyContentData(data);
        ((FragmentNavigator) fragmentNavigator).pushUIFragment(fragment, true);
    }

    @Override
    public final void startRecordingRequest(SeriesRecordingState data, RecordingListener recordCallback) {
        // The options screen gets the series state and the callback before it is pushed, so both
        // are set when it first shows.
        SeriesRecordOptionsFragment fragment  = new SeriesRecordOptionsFragment();
        fragment.model = data;
        fragment.setRecordActionCallback(recordCallback);
        ((FragmentNavigator) host).pushUIFragment(fragment, true);
    }

    /**
     * Lifts the TV host's input block; showEmpty is the counterpart that sets it.
     */
    @Override
    public final void showLoading() {
        ((TvControllerFragment) tvHost).unblockInput();
    }

    @Override
    public final void removeRecording(functions.AdTask data, RecordingListener recordingActions) {
        RecordingManager.INSTANCE.getClass();
        // Negative available time is shown as 0: a summary of -5 puts "0" into the TIME_AVAILABLE
        // placeholder, while 42 stays "42".
        long available = RecordingManager.getRecordingUsageSummary().time_available;
        long t = Math.max(available, 0);
        SimpleAlertDialog.SimpleAlertBuilder builder = createAlertBuilder(recordingActions);

        builder.titleId = R.string.are_you_sure_alert_title;
        builder.message = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig()
                .getStringWithReplacements(R.string.time_available_alert_message,
                        ImmutableMap.ofTwo("{TIME_AVAILABLE}", String.valueOf(t),
                                "{CARRIER_PHONE_NUMBER}", ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.carrier_phone_number)));
        // The three buttons are continue, cancel and manage recordings. RecordActionDialogListener
        // receives this manager, the task and the callbacks so it can act on the choice.
        builder.setButtons(R.string.rec_alert_continue, R.string.rec_alert_cancel, R.string.manage_recording_button_title);
        builder.hasTitle = true;
        builder.buttonListener = new RecordActionDialogListener(this, data, recordingActions);
        builder.showWithoutActivity();
    }

    @Override
    public final void recordSeries(ContentData data, RecordingListener recordingCallback) {
        RecordingActionHandler.notifyCancelled(recordingCallback);
        if (StringUtils.isEmpty(data.getChildren())) {
            // nothing to do for a series without children
            return;
        }

        // Only a series with children reaches the options overlay, which receives the series as
        // its asset.
        RecordAssetOptionsOverlayFragment fragment = new RecordAssetOptionsOverlayFragment();
        fragment.asset = data;
        ((FragmentNavigator) host).pushUIFragment(fragment, true);
    }

    @Override
    public final void recordWithOptions(ContentData data, boolean startExtraTime, PostRollSettingsModel info, PostRollUpdateAction recordingCallback) {
        // Both branches end at the same extra-time screen. With startExtraTime the user must first
        // confirm, and only the dialog's positive button opens the screen.
        if (startExtraTime) {
            SimpleAlertDialog.SimpleAlertBuilder builder = new SimpleAlertDialog.SimpleAlertBuilder();
            builder.titleId = R.string.extend_confirmation_title;
            builder.messageId = R.string.extend_confirmation_message;
            builder.setButtons(R.string.yes, -1, R.string.no);
            builder.hasTitle = true;
            builder.buttonListener = new TVExtendConfirmationListener(this, data, info, recordingCallback);
            builder.showWithoutActivity();
        } else {
            SeriesExtraTimeFragment.show(data, info, host, tvHost, recordingCallback);
        }
    }

    @Override
    public final void showEmpty() {
        ((TvControllerFragment) tvHost).blockInputWhileLoading();
    }

}
