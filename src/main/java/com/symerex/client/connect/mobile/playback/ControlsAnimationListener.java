/*
 * Ties the fade animations of the playback controls to their visibility. The fragment's
 * controlsVisible flag decides the outcome: when true, the view is made visible as the animation
 * starts; when false, it is hidden after the animation ends. Below API 23, the controls holder is
 * put on a hardware layer while showing and taken off it when hiding.
 */
package com.symerex.client.connect.mobile.playback;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;

public final class ControlsAnimationListener implements Animation.AnimationListener {
    public final MobilePlaybackFragment fragment;

    public ControlsAnimationListener(MobilePlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The view must already be visible when a fade-in starts, or there is nothing on screen to
        // animate.
        if (fragment.controlsVisible) {
            View playbackControlsHolder = fragment.controlsView.getPlaybackControlsHolder();
            if (playbackControlsHolder != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                playbackControlsHolder.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            fragment.controlsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (!fragment.controlsVisible) {
            View playbackControlsHolder = fragment.controlsView.getPlaybackControlsHolder();
            if (playbackControlsHolder != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                playbackControlsHolder.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            // Hiding is posted to the fragment's handler, so it runs after this end callback has
            // returned.
            fragment.handler.post(() -> fragment.controlsView.setVisibility(View.GONE));
        }
    }
}
