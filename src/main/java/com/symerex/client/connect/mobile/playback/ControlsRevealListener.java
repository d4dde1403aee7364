/*
 * Makes the controller's recycler view visible when an animation ends; createFadeInAnimator
 * attaches it to the list's alpha fade so the list is shown once the fade finishes.
 */
package com.symerex.client.connect.mobile.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ControlsRevealListener extends AnimatorListenerAdapter {

    public final InlinePlayerController controller;

    public ControlsRevealListener(InlinePlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        controller.recyclerView.setVisibility(View.VISIBLE);
    }
}
