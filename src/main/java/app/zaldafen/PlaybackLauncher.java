/*
 * Starts playback for a content item. playContent wraps the content in a PlaybackRequest and
 * passes it to checkLoginAndPlay. That method runs a login check whose success and error consumers
 * both receive the request and host objects. resolveAndPlay resolves and verifies the content off
 * the main thread and then hands the result to PlaybackStartAction, or the failure to
 * PlaybackErrorAction, on the main thread. Each of those actions hides the spinner shown before
 * resolution.
 */
package app.zaldafen;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.login.LogConstants;
import app.connect.component.ConnectComponentImpl;
import app.mainmenu.ActivityHost;
import app.playback.PlaybackContentResolver;
import app.playback.PlayableVerifier;
import bratera.LoginPlaybackCheck;
import rx.android.schedulers.AndroidSchedulers;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgTaskConsumer;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.recording.RecordingDispatchRunnable;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.TvControllerFragment;

import rx.schedulers.Schedulers;

public final class PlaybackLauncher {

    /**
     * Static shared state; no method here assigns it.
     */
    public static PlaybackRequest currentRequest;

    /**
     * Returns before the spinner is shown if there is no current fragment or that fragment has no
     * activity, so the spinner is shown only when a start or error action will later hide it.
     */
    public static void resolveAndPlay(PlaybackCallbacks host, ActivityHost hostFragment, PlaybackRequest request) {
        Fragment fragment = ((FragmentNavigator) hostFragment).currentFragment;
        FragmentActivity activity = fragment == null ? null : fragment.getActivity();
        if ( activity == null ) {
            return;
        }

        TvControllerFragment controller = (TvControllerFragment) host;
        controller.showSpinner();

        // subscribeOn(io) keeps resolution and verification off the main thread, and
        // observeOn(mainThread) lets the actions touch views. Verification receives the request's
        // quickStart flag and 0.
        PlaybackContentResolver.resolveTarget(request.content, request.allowCatchup)
                .flatMap(new PlayableVerifier(request.quickStart, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PlaybackStartAction(controller, hostFragment, request),
                        new PlaybackErrorAction(controller, hostFragment));
    }

    /**
     * Builds a playback request for the given content and runs it through the login check.
     */
    public static void playContent(ContentData content, ActivityHost hostFragment, PlaybackCallbacks host, boolean muteFlag){
        PlaybackRequest request = new PlaybackRequest(content);
        // Set before the login check so downstream consumers see the mute choice.
        request.muted = muteFlag;
        checkLoginAndPlay(host, hostFragment, request);
    }

    public static void checkLoginAndPlay(PlaybackCallbacks host, ActivityHost hostFragment, PlaybackRequest request) {
        // Requires the app dependencies object to be a ConnectComponentImpl, or the cast throws.
        LoginController loginController = ((ConnectComponentImpl) AppManager.appDependencies).getLoginController();

        LogConstants log = new LogConstants();
        // Logging is switched on for the wrapped task before it is created.
        log.enabled = true;

        log.wrapTask(new LoginPlaybackCheck(loginController))
                .subscribe(new RecordingDispatchRunnable(2, request, hostFragment, host), new EpgTaskConsumer(3, request, loginController, hostFragment));
    }
}
