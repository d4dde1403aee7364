/*
 * Packs four unrelated UI actions behind one RxJava 1 Action0. Kind selects the action, and target
 * and argument are cast to the types that kind expects. Kind 0 switches profile. Kind 1 runs a
 * location override check on the TV controller and may refresh its content. Kind 2 attaches the
 * inline player's media callback. Every other kind installs a new playback request. A wrong
 * pairing of kind and objects fails with ClassCastException when call runs.
 */
package app.screens.dispatch;

import rx.functions.Action0;

import android.support.v4.media.session.MediaControllerCompat;

import app.flags.FeatureOverrides;

import com.symerex.client.connect.core.DispatchRunnable;
import com.symerex.client.connect.core.location.IpLocationManager;
import com.symerex.client.connect.mobile.profile.ProfileActivity;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.multiview.MultiViewFragment;
import com.symerex.client.connect.tv.playback.ChannelSelector;
import com.symerex.client.connect.tv.playback.InlinePlayerController;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

import hu.akarnokd.rxjava3.interop.RxJavaInterop;

import io.reactivex.rxjava3.internal.functions.Functions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.player2.PlaybackTimingState;

public final class ProfileActionTask implements Action0 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ProfileActionTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void call() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ProfileActivity profileActivity = (ProfileActivity) target;
                String profileId = (String) argument;
                int defaultValue = ProfileActivity.DEFAULT_VALUE;
                profileActivity.switchProfile(profileId);
                return;
            }
            case 1: {
                TvControllerFragment tvControllerHost = (TvControllerFragment) target;
                IpLocationManager locationManager = (IpLocationManager) argument;
                boolean listenerRegistered = TvControllerFragment.androidTvIntegrationActive;
                // getClass null-checks both objects before the override check.
                tvControllerHost.getClass();
                locationManager.getClass();
                FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
                // Nothing happens while multiview is showing. Otherwise, once the channel
                // selector's current content completes, DispatchRunnable kind 9 runs on the main
                // thread, and an error goes to RxJava's missing-error handler.
                if (!(tvControllerHost.fragmentNavigator.currentFragment instanceof MultiViewFragment)) {
                    RxJavaInterop.toV3Completable(ChannelSelector.INSTANCE.getCurrentContent().toCompletable()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DispatchRunnable(tvControllerHost, 9), Functions.ON_ERROR_MISSING);
                }
                return;
            }
            case 2: {
                InlinePlayerController inlinePlayerController = (InlinePlayerController) target;
                ((MediaControllerCompat) argument).registerCallback(inlinePlayerController.callback);
                return;
            }
            default: {
                PlaybackHelper playbackHelper = (PlaybackHelper) target;
                PlaybackTimingState playbackTimingState = (PlaybackTimingState) argument;
                ((TvControllerFragment) playbackHelper.tvController).backgroundPlaybackFragment.resetPlaybackUi();
                playbackHelper.currentRequest = playbackTimingState;
                playbackHelper.currentContent = playbackTimingState.contentData;
                return;
            }
        }
    }
}
