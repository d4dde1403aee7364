/*
 * Shows the upcoming scheduled episodes of one series, with a Stop action in place of deletion.
 * loadSchedule calls recordingStatus.refreshRecordings() while a spinner is shown, and hands
 * results to a DispatchTask built with this fragment; a failure only hides the spinner. One
 * subscription is kept in pendingSubscription, replaced on each load and disposed in onDestroy. A
 * MultiCallback built with this fragment serves as recordingListener and receives the result of
 * stopRecording's removal.
 */
package app.recording.series;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.MultiCallback;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.RecordingActionManager;
import com.symerex.client.connect.core.util.AlertUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;

import app.localization.LocalizedStrings;
import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Fragment that shows list of recording schedule for a series
 */
public class ScheduledEpisodesFragment extends BaseRecordingFragment {

    public static final int INITIAL_STATE = 0;

    public io.reactivex.rxjava3.disposables.Disposable pendingSubscription;
    /**
     * Looked up once in the constructor, so AppManager.appDependencies must already be set when
     * this fragment is created.
     */
    public final LocalizedStrings strings;
    /**
     * Assigned to recordingListener in onCreate; it receives the outcome of recording actions such
     * as the series removal in stopRecording.
     */
    public final MultiCallback reloadListener = new MultiCallback(this, 1);

    public ScheduledEpisodesFragment() {
        strings = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        // On Back, any running recording action is cancelled before the base class handles the
        // key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            RecordingActionManager handler = scheduler;
            if (handler != null) {
                handler.cancel();
            }
        }
        return super.onKeyEvent(event);
    }

    @Override
    public final void setupViews() {
        // The title is only set once the status is known, and it gets no accessibility heading
        // description.
        if (recordingStatus != null) {
            String title = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig()
                    .getStringWithReplacements(
                    R.string.scheduled_episodes_screen_title,
                    ImmutableMap.ofOne("{SERIES_TITLE}", contentTitle));

            titleView.setText(title);
        }
    }

    @Override
    public final void refreshButtons() {
        super.refreshButtons();

        // Hide controls that only apply to recorded episodes
        deleteAllButton.setVisibility(View.GONE);
        hourTitleView.setVisibility(View.GONE);

        // An empty list has no row to focus, so focus moves to Stop. A size of 0 moves focus; 1 or
        // more leaves it where it is.
        if (adapter.size() == 0) {
            stopButton.requestFocus();
        }
    }

    @Override
    public final void stopRecording() {
        // When ClientUtils.isDeviceSupported() returns true, a disaster recovery alert is shown
        // and nothing is removed.
        if (ClientUtils.isDeviceSupported()) {
            AlertUtils.showDisasterRecoveryAlert();
            return;
        }

        // Removes the recording for the whole series content, passes false as the second argument,
        // and reports the result to recordingListener.
        scheduler.removeRecording(recordingStatus.seriesContent, false, recordingListener);
    }

    /**
     * Loads all scheduled episodes of the series
     */
    public final void loadSchedule() {
        // Disposing the earlier refresh first keeps results from an older request off the screen.
        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }

        // Show loading spinner
        ((TvControllerFragment) tvController).showSpinner();

        // No subscribeOn is applied here, so the refresh subscribes on the calling thread, while
        // results and errors are observed on the main thread. An error hides the spinner and shows
        // no alert.
        pendingSubscription = recordingStatus.refreshRecordings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new app.captions.DispatchTask(this, 8),
                        throwable -> ((TvControllerFragment) tvController).hideSpinner()
                );
    }

    @Override
    public final String getScreenName() {
        return "Series Recording Details/Scheduled";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // rowIndex and recordingListener are set before super.onCreate, so they hold these values
        // while the base onCreate runs. This screen uses row 1.
        this.rowIndex = 1;
        this.recordingListener = reloadListener;

        super.onCreate(savedInstanceState);
    }

    @Override
    public final String getFragmentTag() {
        return "e";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The schedule loads only when a flow action is present and its last segment is a valid
        // series id. An invalid id is logged and nothing loads.
        if (flowAction != null) {
            // Check if seriesID from deep link is valid or not
            String seriesId = flowAction.getLastSegment();
            if (StringUtils.isInvalidId(seriesId)) {
                EventHub.getInstance().debug(getFragmentTag(), "series id in deeplink is not valid : {}", flowAction.segments);
            } else {
                loadSchedule();
            }
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        // Disposed before super.onDestroy runs, so a refresh finishing later no longer reaches
        // this fragment.
        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Two separate checks run here. A pending status refreshes the buttons without loading,
        // and an empty list or a pending refresh starts loadSchedule, so one resume can do both.
        if (recordingStatus.pending) {
            refreshButtons();
        }

        if (StringUtils.isEmpty(contents) || pendingRefresh) {
            loadSchedule();
        }
    }

}
