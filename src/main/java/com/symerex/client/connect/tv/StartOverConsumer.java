/*
 * Handles a ReplayType for the current start-over option. When the model's id has text, it stores
 * the option on the session model and may offer start-over through the activity's snack bar. When
 * the id lacks text, it clears the option. The snack bar shows for 3000 ms and resets wasPlaying.
 */
package com.symerex.client.connect.tv;

import android.view.View;

import androidx.appcompat.widget.v0_2;

import app.connect.component.ConnectComponentImpl;
import app.series.info.ActionClickListener;
import playback3.PlaybackSessionModel;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.functions.Consumer;

public final class StartOverConsumer
        implements Consumer {
    public final StartOverPlaybackOptionModel model;
    public final PlaybackActivity.OverlayOwner owner;
    public final PlaybackSessionModel button;

    public StartOverConsumer(PlaybackActivity.OverlayOwner overlayOwner, StartOverPlaybackOptionModel startOverPlaybackOptionModel, PlaybackSessionModel playbackSessionModel) {
        this.owner = overlayOwner;
        this.model = startOverPlaybackOptionModel;
        this.button = playbackSessionModel;
    }

    @Override
    public final void accept(Object obj) {
        StartOverPlaybackOptionModel.ReplayType replayType = (StartOverPlaybackOptionModel.ReplayType) obj;
        PlaybackActivity activity = this.owner.controller;
        activity.getClass();
        StartOverPlaybackOptionModel startOverPlaybackOptionModel = this.model;
        if (StringUtils.hasText(startOverPlaybackOptionModel.id)) {
            boolean notInRecoveryMode = false;
            // Stored before the checks, so the option stays recorded even when no snack bar is
            // shown.
            this.button.startOverOption = startOverPlaybackOptionModel;
            if (!((ConnectComponentImpl) AppManager.appDependencies).getDisasterRecoveryManager().isInRecoveryMode()) {
                notInRecoveryMode = true;
            }
            // All six must hold: the user is at home, the activity was playing, recovery mode is
            // off, startup state is not ready, no replay is pending, and the type is START_OVER.
            if (!ClientUtils.isUserOutOfHome() && activity.wasPlaying && notInRecoveryMode && !AppManager.mainController.getStartupState().isReady() && !activity.replayPending && replayType == StartOverPlaybackOptionModel.ReplayType.START_OVER) {
                // ActionClickListener kind 2 binds the activity and option model to the snack bar
                // button.
                ActionClickListener listener = new ActionClickListener(2, activity, startOverPlaybackOptionModel);
                View snackBar = activity.snackBar;
                AnimatedButton snackBarButton = snackBar.findViewById(R.id.snack_bar_button);
                snackBarButton.setOnClickListener(listener);
                snackBar.setVisibility(View.VISIBLE);
                // Focus moves to the button so it receives key input immediately.
                snackBarButton.requestFocus();
                // A v0_2 built with argument 24 is posted to run after 3000 ms.
                snackBar.postDelayed(new v0_2(snackBar, 24), 3000);
                // Resetting wasPlaying means later emissions show no snack bar until the flag is
                // set again.
                activity.wasPlaying = false;
                return;
            }
            return;
        }
        // A model without an id clears any previously stored option.
        this.button.startOverOption = null;
    }
}
