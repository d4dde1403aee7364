package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.c_2;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    public final c_2 callback;

    public RevealAnimatorListener(c_2 callback) {
        this.callback = callback;
    }

    /**
     * Also reached after a cancel, so b() runs whether the animation finished or was cancelled.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
        this.callback.b();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.callback.a();
    }
}
