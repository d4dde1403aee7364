/*
 * Shows the episodes already recorded for one series and lets the user delete them all.
 * loadRecording fetches the list through recordingStatus.recordSeries() while a spinner is shown,
 * and hands the result to a DispatchRunnable built with this fragment. On failure it hides the
 * spinner and offers a retry alert whose choices go to RetryCancelListener. updateEpisodeList
 * turns the current contents into adapter rows, or shows an empty-state message. One load is
 * tracked in pendingSubscription; it is replaced on each load and disposed when the view is
 * destroyed, and RecordedReloadListener is installed as recordingListener so action results can
 * trigger a reload.
 */
package app.recording.series;

import android.view.accessibility.AccessibilityEvent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.RecordingActionManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;

import app.localization.LocalizedStrings;
import app.connect.component.ConnectComponentImpl;
import app.tv.browse2.ContentDataItem;
import ui.alert.ErrorAlert;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Fragment that shows list of recorded episodes for series recording
 */
public class RecordedEpisodesFragment extends BaseRecordingFragment {

    public static final int INITIAL_STATE = 0;

    /**
     * Assigned to recordingListener in onCreate, so recording actions that report an immediate
     * request make this fragment call loadRecording.
     */
    public final RecordedReloadListener reloadListener = new RecordedReloadListener(this);

    /**
     * Holds the in-flight load of recorded episodes. loadRecording disposes any earlier one before
     * starting another, and onDestroyView disposes it.
     */
    public io.reactivex.rxjava3.disposables.Disposable pendingSubscription;

    @Override
    public final void onRecordingsRefresh() {
        // A refresh notice refetches the whole episode list instead of changing single rows.
        loadRecording();
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        // On Back, any action running on the recording action manager is cancelled first; whether
        // the key is consumed is still decided by the base class.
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

        // The title is only set once the recording status is known; otherwise the title view keeps
        // its current text.
        if (recordingStatus != null) {
            LocalizedStrings strings = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
            // {SERIES_TITLE} in the localized template is replaced by contentTitle, so with
            // contentTitle "News" the placeholder becomes "News".
            String title = strings.getStringWithReplacements(
                    R.string.recorded_episode_screen_title,
                    ImmutableMap.ofOne("{SERIES_TITLE}", contentTitle));

            titleView.setText(title);

            // Announce the title as a heading for accessibility
            titleView.setContentDescription(StringUtils.combine(
                    title, strings.getResolvedString(R.string.accessibility_heading)));
        }
    }

    /**
     * Loads all recorded episodes of the series
     */
    public final void loadRecording() {
        // Disposing first means a second call during a load drops the earlier result, so only the
        // latest load can update the screen. The query then runs on the io scheduler and its
        // result comes back on the main thread, where the views can be changed.
        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }

        // Show loading spinner
        ((TvControllerFragment) tvController).showSpinner();

        // get all recorded episodes for the series content
        pendingSubscription = recordingStatus.recordSeries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new com.symerex.client.connect.core.profile.DispatchRunnable(this, 8),
                        throwable -> {
                            ((TvControllerFragment) tvController).hideSpinner();
                            // The spinner is hidden before the alert appears. Retry calls
                            // loadRecording again, and Cancel pops this screen.
                            showRetryAlert(new RetryCancelListener(this));
                        }
                );
    }

    @Override
    public final String getScreenName() {
        return "Series Recording Details/Recorded";
    }

    /** Shows the load error; retry and cancel go to the listener. */
    public final void showRetryAlert(ErrorAlert.RetryListener listener) {
        ErrorAlert.Builder builder = new ErrorAlert.Builder("Load recorded episodes error");
        builder.setRetryListener(listener);
        builder.checkNetworkError(getContext());
        builder.showWithoutActivity();
    }

    /** Asks before deleting every recorded episode of the series; the result goes to recordingListener. */
    public final void deleteAllRecording() {
        // The action manager shows the confirmation and does the deletion; its outcome reaches
        // reloadListener, which reloads the list only when asked to request immediately.
        scheduler.showDeleteAllDialog(recordingStatus, recordingListener);
    }

    /**
     * Update series episode list.
     */
    public final void updateEpisodeList() {
        // The adapter is rebuilt from scratch so removed episodes disappear; for example, three
        // contents give three ContentDataItem rows.
        if (StringUtils.isNotEmpty(contents)) {
            adapter.clear();

            for (ContentData item : contents) {
                adapter.add(new ContentDataItem(item));
            }

            super.refreshButtons();

            deleteAllButton.setVisibility(
                    StringUtils.isNotEmpty(contents) ? View.VISIBLE : View.GONE);

            // setOnClickListener replaces the earlier handler, so repeated updates do not stack
            // clicks.
            deleteAllButton.setOnClickListener(v -> deleteAllRecording());

        } else {
            // Without episodes, old rows are cleared, a message naming the series is shown, and
            // the divider and Delete All are hidden.
            adapter.clear();

            noResultView.setText(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig()
                    .getStringWithReplacements(
                            R.string.recorded_episode_empty_state_message,
                            ImmutableMap.ofOne("{SERIES_TITLE}", contentTitle)));

            setNoResultVisible(true);

            divider.setVisibility(View.GONE);

            deleteAllButton.setVisibility(View.GONE);

            // A focus event is sent only when voice-over announcements are enabled, so a screen
            // reader reads the empty message.
            if (AppManager.mainController.getVoiceOver().isAnnounceEnabled()) {
                noResultView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // rowIndex and recordingListener are assigned before super.onCreate, so they already hold
        // these values while the base onCreate runs. This screen uses row 2.
        this.rowIndex = 2;
        this.recordingListener = reloadListener;

        super.onCreate(savedInstanceState);
    }

    @Override
    public final String getFragmentTag() {
        return "c";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A load starts here only when a flow action is present and its last segment is a valid
        // series id. With an invalid id the segments are logged and no load starts.
        if (flowAction != null) {
            // Check if seriesID from deep link is valid or not
            String seriesId = flowAction.getLastSegment();
            if (StringUtils.isInvalidId(seriesId)) {
                EventHub.getInstance().debug(getFragmentTag(), "series id in deeplink is not valid : {}", flowAction.segments);
            } else {
                loadRecording();
            }
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // This runs after the base teardown, and disposal stops a load that finishes later from
        // reaching this fragment's callbacks.
        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // With no pending refresh and a status that is missing or pending, the cached contents are
        // drawn again without a fetch. If pendingRefresh is true, loadRecording refetches the
        // list.
        if (!pendingRefresh && (recordingStatus == null || recordingStatus.pending)) {
            updateEpisodeList();
        } else {
            loadRecording();
        }
    }

}
