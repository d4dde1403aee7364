/*
 * Hides the inline player controller's recycler view when an animator ends; on Android, cancelling
 * an animator also calls onAnimationEnd, so a cancelled hide still hides it.
 */
package com.symerex.client.connect.mobile.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ControlsHideAnimatorListener extends AnimatorListenerAdapter {
    public final InlinePlayerController owner;

    public ControlsHideAnimatorListener(InlinePlayerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.recyclerView.setVisibility(View.GONE);
    }
}
