/*
 * Shows a recording's detail page with play, record and info buttons, and refreshes the recording
 * state before the buttons are set up. onCreate subscribes to recording updates. onViewCreated
 * shows a spinner and starts a refresh whose result reaches RecordingRefreshSubscriber, which
 * hides the spinner and calls updateButtons. updateButtons decides which buttons show, wires their
 * listeners and picks the view to focus, while focusedViewId carries the chosen or last focused
 * button across onStop and into focusDefaultView. content must be set before the view is created.
 */
package movies2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.callback.CallbackDispatcher;
import app.connect.component.ConnectComponentImpl;
import app.listeners2.MultiFocusListener;
import app.listeners2.RecordingStateListener;
import app.localization.LocalizedStrings;
import app.mainmenu.TvBaseFragment;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.datasources.ResultMapper;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint;
import com.symerex.client.util.StringUtils;

import rx.schedulers.Schedulers;

import rx.Subscription;

public class RecordingDetailsFragment extends TvBaseFragment {

    public static final int DEFAULT_ID = 0;

    public ContentData content;
    public String pageName;

    /**
     * Id of the button to focus; -1 means none has been chosen yet, so updateButtons picks a
     * default.
     */
    public int focusedViewId;
    /**
     * When false, the refresh uses the content already held instead of asking the server.
     */
    public boolean fetchFromServer;
    /**
     * Cleared after the first handled refresh result, so only the first missing-recording result
     * shows an alert.
     */
    public boolean alertOnMissing;

    public AnimatedButton playButton;
    public AnimatedButton recordButton;
    public TextView discontinuityText;
    public AnimatedButton infoButton;

    public Subscription recordingSubscription;
    public Subscription refreshSubscription;
    /**
     * Run, if set, by onRecordingsRefresh just before the page pops; it is not cleared after
     * running.
     */
    public rx.functions.Action0 pendingCallback;
    public final LocalizedStrings strings;

    public RecordingDetailsFragment() {
        focusedViewId = -1;
        fetchFromServer = true;
        alertOnMissing = true;
        ConnectComponentImpl appDependencies = (ConnectComponentImpl) AppManager.appDependencies;
        strings = appDependencies.getNetworkConfig();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rxjava3 stream of recording updates is bridged to an rxjava1 Observable that buffers
        // items the subscriber has not yet requested; the subscription is kept so onDestroy can
        // cancel it.
        recordingSubscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(RecordingManager.recordingUpdates(), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                .subscribe(new DispatchAdapter(this, 7));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_movies_recording_details, container, false);
        if (AppManager.mainController.getUiSettings().isDeferredFocus()) {
            if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
                view.setFocusable(true);
            }
        }
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recordButton = (AnimatedButton) view.findViewById(R.id.movie_recording_details_record_button);
        playButton = (AnimatedButton) view.findViewById(R.id.movie_recording_details_play_button);
        discontinuityText = (TextView) view.findViewById(R.id.discontinuity_recording_text);
        infoButton = (AnimatedButton) view.findViewById(R.id.movie_recording_details_info_button);

        ((TvControllerFragment) tvController).showSpinner();

        // A refresh left over from an earlier view of this fragment is cancelled so its result
        // cannot reach the new buttons.
        if (refreshSubscription != null) {
           refreshSubscription.unsubscribe();
        }

        ContentData data = this.content;
        rx.Single observable;
        // The server path reads data.recording.program_id, so content and its recording must be
        // non-null here.
        if (fetchFromServer) {
            observable = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(RecordingManager.loadProgramRecordingState(data.recording.program_id))
                    .map(new ResultMapper(2)).doOnSuccess(new CallbackDispatcher(this, 7));
        } else {
            observable = rx.Single.just(content);
        }

        // The work runs on the io scheduler, and the result is delivered on the main thread, where
        // the subscriber touches views.
        refreshSubscription = observable.subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RecordingRefreshSubscriber(this));

    }

    @Override
    public final void onRecordingsRefresh() {
        rx.functions.Action0 action0 = pendingCallback;
        if (action0 != null) {
            action0.call();
        }

        ((FragmentNavigator) uiFragmentInterface).doPop(true);
    }

    /**
     * Static and called by RecordingRefreshSubscriber after each refresh, on success or error,
     * using whatever fragment.content holds at that point.
     */
    public static void updateButtons(RecordingDetailsFragment fragment) {
        boolean big = PlaybackEligibility.canPlay(fragment.content);
        LocalizedStrings strings = fragment.strings;

        // When the content cannot play, this method does not change the play button's visibility;
        // its click listener below is set in either case.
        if (big) {
            fragment.playButton.setVisibility(View.VISIBLE);
            // Play takes default focus only if no id is remembered yet, for example one saved by
            // onStop.
            if (fragment.focusedViewId == -1) {
                fragment.focusedViewId = fragment.playButton.getId();
            }

            if (RecordingUtils.isDiscontinuity(fragment.content.recording)) {
                fragment.discontinuityText.setVisibility(View.VISIBLE);
            }

            fragment.playButton.setContentDescription(StringUtils.joinDescription(
                    fragment.playButton.getText(),
                    fragment.content.title,
                    strings.getResolvedString(R.string.accessibility_recording)));

            fragment.playButton.setOnFocusChangeListener(new MultiFocusListener(fragment, 1));
        }

        fragment.playButton.setOnClickListener(new androidx.media3.ui.i_2(fragment, 14));

        fragment.infoButton.setVisibility(View.VISIBLE);
        fragment.infoButton.setContentDescription(StringUtils.joinDescription(
                fragment.infoButton.getText(),
                fragment.content.title,
                strings.getResolvedString(R.string.accessibility_recording)));
        fragment.infoButton.setOnClickListener(new SeriesOptionsClickListener(fragment, 12));

        new TVRecordingEntryPoint(fragment.tvController, fragment.uiFragmentInterface)
                .bind(fragment.recordButton, fragment.content, 3, new RecordingStateListener(fragment, 1));

        // isShown also needs every ancestor to be visible, so record becomes the default whenever
        // play is not on screen and nothing was chosen; for example, a hidden play button and
        // focusedViewId -1 give the record button's id.
        if (!fragment.playButton.isShown() && fragment.focusedViewId == -1) {
            fragment.focusedViewId = fragment.recordButton.getId();
        }

        fragment.recordButton.setContentDescription(StringUtils.joinDescription(
                fragment.recordButton.getText(),
                fragment.content.title,
                strings.getResolvedString(R.string.accessibility_recording)));

        // With deferred focus, the focus step is posted to the main handler instead of running at
        // once.
        if (AppManager.mainController.getUiSettings().isDeferredFocus()) {
            fragment.mainHandler.post(new androidx.media3.exoplayer.hls.n_2(fragment, 13));
        } else {
            fragment.focusDefaultView();
        }
    }

    @Override
    public final boolean handleKeyUp(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // The tag is the index of the top back stack entry, so with three entries the tag
                // looked up is "2"; that fragment's view is made visible and readable again before
                // the back press is handled.
                Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(fragmentManager.getBackStackEntryCount() - 1));
                if (fragment != null) {
                    fragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    fragment.getView().setVisibility(View.VISIBLE);
                }
            }
        }
        return super.handleKeyUp(event);
    }

    public final void focusDefaultView() {

        View view = null;
        View baseView = getView();
        if (baseView == null) {
            return;
        }

        // With focusedViewId at -1 no view is found, so focus falls to the root; a remembered id
        // whose view is not visible does the same.
        view = baseView.findViewById(focusedViewId);

        if (view == null || view.getVisibility() != View.VISIBLE) {
            getView().requestFocus();
        } else {
            view.requestFocus();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Saves the focused button's id so focusDefaultView can restore it when the page shows
        // again.
        View focusView = getView().findFocus();
        if (focusView != null) {
            focusedViewId = focusView.getId();
        }
    }

    @Override
    public final void onDestroy() {
        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
        }

        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    @Override
    public final void onStart() {
        // EventHub is told the current content before the base class starts.
        EventHub.getInstance().currentContent.updateContentData(content);
        super.onStart();
    }

    @Override
    public final String getScreenName() {
        return pageName;
    }
}
