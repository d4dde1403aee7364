/*
 * Error action for the playback start chain. PlaybackExceptions are shown as media alerts, except
 * the out-of-home case for error code 15, which is only given a cause. Every other Throwable is
 * logged and handed to PlaybackHelper.showError.
 */
package com.symerex.client.connect.tv.playback;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.connect.component.ConnectComponentImpl;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.MediaAlertHelper;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

import app.player2.PlaybackTimingState;
import rx.functions.Action1;

/**
 * Handles errors in the playback start sequence.
 */
public final class PlaybackErrorHandler implements Action1<Throwable> {
    public final Activity activity;
    public final PlaybackHelper owner;
    public final PlaybackTimingState timingState;

    public PlaybackErrorHandler(PlaybackHelper owner, PlaybackTimingState timingState, FragmentActivity activity) {
        this.owner = owner;
        this.timingState = timingState;
        this.activity = activity;
    }

    @Override
    public void call(Throwable throwable) {
        if (throwable instanceof PlaybackException) {
            // No alert is shown when all three hold: the profile manager reports the user is not
            // in home, the error code is 15, and the timing state is not released.
            if (!((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().isUserInHome() && ((PlaybackException) throwable).getErrorCode() == 15
                    && !timingState.released) {
                // Throwable.initCause throws IllegalStateException if a cause is already set, so
                // this step needs a PlaybackException that was created without one.
                throwable.initCause(new Throwable("Cannot play In-Home specific content while traveling."));
                return;
            }

            MediaAlertHelper.showMediaAlert(activity, throwable);
        } else {
            EventHub.getInstance().error("NET003DEBUG", "exception in startPlayback (possibly getting uri to startPlayback): {}", throwable);
            owner.showError(throwable.toString(), throwable);
        }
    }
}
