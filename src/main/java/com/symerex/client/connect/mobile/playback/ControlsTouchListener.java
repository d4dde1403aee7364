/*
 * Passes every touch on the controls to the fragment's fast-forward gesture detector; the
 * detector's result reports whether the event was consumed, so touches it does not handle fall
 * through.
 */
package com.symerex.client.connect.mobile.playback;

import android.view.MotionEvent;
import android.view.View;

public final class ControlsTouchListener implements View.OnTouchListener {
    public final MobilePlaybackFragment fragment;

    public ControlsTouchListener(MobilePlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return fragment.fastForwardGestureDetector.onTouchEvent(event);
    }
}
