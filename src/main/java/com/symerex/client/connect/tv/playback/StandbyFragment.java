/*
 * Standby screen shown over paused playback. On start it connects a MediaControllerCompat to the
 * current media session and binds the playing program's header. On resume it pauses playback and
 * arms a timeout handled by StandbyTimeoutSubscriber. On destroy it cancels the timer and, unless
 * it was hidden for backgrounding or multi-view is current, resumes playback. It resumes through
 * the controller when the session is active and otherwise retunes the previous channel.
 */
package com.symerex.client.connect.tv.playback;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.multiview.MultiViewFragment;

import java.util.concurrent.TimeUnit;

import app.session.MediaSession;
import app.session.SessionStateManager;
import app.captions.MediaSessionHolder;
import playback3.PlaybackSessionModel;
import app.flags.FeatureOverrides;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import app.mainmenu.TvBaseFragment;

/**
 * Fragment which presents the Standby UI.
 */
public class StandbyFragment extends TvBaseFragment {
    /************************************************************************************************
     * Constants
     ***********************************************************************************************/

    public static final int DEFAULT_VALUE = 0;

    /************************************************************************************************
     * Class Members
     ***********************************************************************************************/

    public Button resumeButton;
    /**
     * Created in onStart only when a session token exists; it can stay null, and each use in this
     * class checks for null first.
     */
    public MediaControllerCompat mediaController;
    /**
     * Not assigned in this class; StandbyTimeoutSubscriber reads it and casts it to
     * BackgroundPlaybackFragment.
     */
    public DataSourceFactory playbackPresenter;
    /**
     * Set when onStart finds the app in the background; it makes onDestroy skip resuming playback.
     */
    public boolean hiddenByForeground = false;
    /**
     * Replaced on each resume and cancelled in onDestroy.
     */
    public Subscription standbyTimer;
    public ContentInfoHolder standbyView;
    public PlaybackHeaderViewBinder headerBinder;

    /************************************************************************************************
     * Public Methods
     ***********************************************************************************************/

    @Override
    public final boolean isPlaybackScreen() {
        return true;
    }

    @Override
    public final String getTitle() {
        return "Stand by";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.standby_layout, container, false);

        standbyView = new ContentInfoHolder(view);
        headerBinder = new PlaybackHeaderViewBinder();
        resumeButton = (Button) view.findViewById(R.id.resumeButton);
        // Pressing resume only pops this fragment; playback restarts in onDestroy, not here.
        resumeButton.setOnClickListener(v -> ((FragmentNavigator) uiFragmentInterface).popAndShowUIFragment());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        EventHub.getInstance().debug("k0", "onResume");

        /** Standby screen preference overrides. */
        FeatureOverrides.checkKey(R.string.pref_standby_screen_overrides_enabled);
        if (Boolean.TRUE.equals(null)) {
            FeatureOverrides.requireKey(R.string.pref_standby_ui_timeout_sec);
        }

        // The timeout is read from client config in seconds; a value of 0 makes the timer fire
        // right after subscription.
        long standbyTimeoutInSec = ServiceAccessor.getClientConfig().getLong("standby_ui_timeout_sec");
        // Cancelling the earlier timer keeps only one pending timeout, so each resume restarts the
        // full countdown.
        if (standbyTimer != null) {
            standbyTimer.unsubscribe();
        }
        // timer emits a single 0L, and toSingle turns that into one onSuccess call to
        // StandbyTimeoutSubscriber on the main thread.
        standbyTimer = Observable.timer(standbyTimeoutInSec, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()) //Run on a background thread
                .observeOn(AndroidSchedulers.mainThread()) //Be notified on the main thread
                .toSingle().subscribe(new StandbyTimeoutSubscriber(this));

        if (mediaController != null) {
            // onStart runs before onResume, so this normally uses the controller made there. If no
            // controller was ever made, nothing is paused.
            mediaController.getTransportControls().pause();
        }

        // Focus goes to the resume button so one select press leaves standby.
        resumeButton.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();

        EventHub.getInstance().debug("k0", "onStart");

        /** The UI fragment interface may not be set yet. */
        if (null == uiFragmentInterface) {
            EventHub.getInstance().debug("k0", "mUIFragmentInterface is null.");
            // Returning early skips creating the controller and binding the header for this start.
            return;
        }

        /** If the app is in the background, hide the Standby UI. */
        if (AppLifecycle.State.BACKGROUND.equals(AppManager.lifecycle.getState())) {
            // With this flag set, the destroy that follows the pop does not resume playback.
            hiddenByForeground = true;
            ((FragmentNavigator) uiFragmentInterface).popToFirstAndHideUI();

            EventHub.getInstance().debug("k0", "Hide Standby fragment when user foregrounded.");
            return;
        }

        // get the media session token
        MediaSession mediaSession = MediaSessionHolder.getInstance().getSession();
        // A missing session or token leaves mediaController as it was, and the method goes on to
        // header binding.
        MediaSessionCompat.Token token = (mediaSession == null) ? null : mediaSession.getMediaSessionToken();
        if (token != null) {
            try {
                mediaController = new MediaControllerCompat(getContext(), token);
            }
            catch (Exception e) {
                // Any failure building the controller is rethrown as IllegalStateException, which
                // propagates out of onStart instead of continuing without a controller.
                throw new IllegalStateException("Media session is unavailable!", e);
            }
        }

        if (uiFragmentInterface != null) {
            PlaybackSessionModel sessionInfo = MediaSessionHolder.getInstance().getCurrentSessionInfo();
            // The header is bound only when session info, primary content and live content are all
            // present; each missing piece is logged and the header is left unbound.
            if (null == sessionInfo) {
                return;
            }

            ContentData primaryContent = sessionInfo.primaryContent;
            if (null == primaryContent) {
                EventHub.getInstance().debug("k0", "Alert: Current playing contentData is null");
                return;
            }

            if (null == sessionInfo.liveContent) {
                EventHub.getInstance().debug("k0", "Alert: Current playing program is null");
                return;
            }

            headerBinder.bind(primaryContent, standbyView);
            headerBinder.announceHeader(standbyView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // headerBinder is created in onCreateView, so the view must have been created before stop.
        // The field is nulled after unsubscribing so a later stop does not unsubscribe again.
        PlaybackHeaderViewBinder binder = headerBinder;
        Subscription subscription = binder.programSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        binder.programSubscription = null;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so StandbyTimeoutSubscriber cannot act on a fragment that
        // is being destroyed.
        if (standbyTimer != null) {
            standbyTimer.unsubscribe();
            standbyTimer = null;
        }

        // The cast requires uiFragmentInterface to be a FragmentNavigator. Playback resumes only
        // when standby was not hidden by backgrounding and the navigator's current fragment is not
        // a MultiViewFragment.
        if (!hiddenByForeground
                && !(((FragmentNavigator) uiFragmentInterface).currentFragment instanceof MultiViewFragment)) {
            // Keep the current playback while the media session is not stopped.
            MediaSession session = MediaSessionHolder.getInstance().getSession();
            if (session != null) {
                SessionStateManager stateMachine = session.stateMachine;
                // A session counts as active when its state machine exists and is in any state
                // other than STOPPED.
                boolean isMediaSessionActive = (stateMachine != null) && (stateMachine.state != State.STOPPED);

                // An active session is resumed with play(), and the early return means the
                // previous channel is not retuned.
                if (isMediaSessionActive) {
                    if (mediaController != null) {
                        mediaController.getTransportControls().play();
                    }
                    super.onDestroy();
                    return;
                }
            }

            // With no session, or a stopped one, a fresh PlaybackHelper retunes the previous
            // channel instead.
            PlaybackHelper playbackHelper = new PlaybackHelper(tvController, uiFragmentInterface);
            playbackHelper.resumePreviousChannel();
        }

        super.onDestroy();
    }
}
