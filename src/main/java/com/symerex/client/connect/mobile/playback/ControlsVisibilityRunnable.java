/*
 * Applies the fragment's controlsVisible flag to the controls view, either through one of the fade
 * animations or at once. The immediate path also refreshes which playback controls are shown,
 * using the controller's session, seek and fast-forward state, unless skipProgress is set.
 */
package com.symerex.client.connect.mobile.playback;

import android.view.View;
import android.view.animation.Animation;

public final class ControlsVisibilityRunnable implements Runnable {
    public final MobilePlaybackFragment fragment;
    public final boolean animate;
    public final boolean skipProgress;

    public ControlsVisibilityRunnable(MobilePlaybackFragment fragment, boolean animate, boolean skipProgress) {
        this.fragment = fragment;
        this.animate = animate;
        this.skipProgress = skipProgress;
    }

    @Override
    public final void run() {
        // Visibility is not set on this path; it is left to whatever listens to the chosen
        // animation.
        if (animate) {
            Animation animation = fragment.controlsVisible ? fragment.fadeInAnimation : fragment.fadeOutAnimation;
            fragment.controlsView.startAnimation(animation);
        } else {
            fragment.controlsView.setVisibility(fragment.controlsVisible ? View.VISIBLE : View.GONE);
            // The controls refresh is skipped when no controller exists yet.
            if (!skipProgress && fragment.playbackController != null) {
                boolean isSessionActive = fragment.playbackController.isSessionActive();
                boolean isSeekable = fragment.playbackController.getCanSeek();
                boolean isFastForwardable = fragment.playbackController.getCanFastForward();

                fragment.controlsView.showPlaybackControls(isSessionActive, isSeekable, isFastForwardable);
            }
        }
    }
}
