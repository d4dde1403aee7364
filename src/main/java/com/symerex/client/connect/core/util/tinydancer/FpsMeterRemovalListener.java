/*
 * Finishes the double-tap fade-out by setting the meter view GONE, so it takes neither touches nor
 * layout space until FpsMeterView.show makes it visible again.
 */
package com.symerex.client.connect.core.util.tinydancer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.symerex.client.connect.core.AppManager;

public final class FpsMeterRemovalListener extends AnimatorListenerAdapter {

    public final boolean removeOnEnd = false;
    public final FpsMeterView meter;

    public FpsMeterRemovalListener(final FpsMeterView meter) {
        this.meter = meter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        meter.view.setVisibility(View.GONE);
        if (removeOnEnd) {
            if (this.meter.config.viewContainer != null) {
                this.meter.config.viewContainer.removeView(meter.view);
                this.meter.config.viewContainer = null;
            }
            if (!AppManager.isTv()) {
                meter.windowManager.removeView(meter.view);
            }
        }
    }
}
