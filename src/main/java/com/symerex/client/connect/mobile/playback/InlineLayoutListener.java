/*
 * One-shot layout listener. On the first global layout it unregisters itself, animates the inline
 * container to y = 0 over delayMs (250 ms), and switches the controls to full layout through
 * updateControlsLayout(false).
 */
package com.symerex.client.connect.mobile.playback;

import android.view.ViewTreeObserver;

public final class InlineLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final InlinePlayerController controller;
    public final int delayMs;
    
    public InlineLayoutListener(InlinePlayerController controller) {
        this.controller = controller;
        delayMs = 250;
    }
    
    @Override
    public final void onGlobalLayout() {
        // Removing itself first keeps later layout passes from restarting the animation.
        controller.inlineContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        controller.inlineContainer.animate().y(0f).setDuration(delayMs);
        controller.updateControlsLayout(false);
    }
}
