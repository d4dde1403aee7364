/*
 * Forwards touches to a gesture detector chosen by kind: kind 0 uses the rewind detector of a
 * MobilePlaybackFragment target, and any other kind treats the target itself as a GestureDetector.
 * The detector's result reports whether the touch was consumed.
 */
package com.symerex.client.connect.mobile.playback;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The target must match kind, or the cast throws ClassCastException on the first touch.
        switch(kind) {
            case 0:
                return ((MobilePlaybackFragment)target).rewindGestureDetector.onTouchEvent(event);
            default:
                return ((GestureDetector)target).onTouchEvent(event);
        }
    }
}
