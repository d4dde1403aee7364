/*
 * Ties a circular-reveal widget's cache to an animator's lifetime: the cache is built when the
 * animation starts and destroyed when it ends, so the widget holds it only while the reveal runs.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget callback;

    public RevealAnimatorListener(CircularRevealWidget callback) {
        this.callback = callback;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.callback.destroyCircularRevealCache();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.callback.buildCircularRevealCache();
    }
}
