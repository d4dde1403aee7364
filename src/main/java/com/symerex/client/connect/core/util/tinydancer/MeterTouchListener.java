/*
 * Drags a window-manager view with the finger. On down it records the view's layout position and
 * the raw touch point. On each move it sets the position to that start plus the finger's offset
 * and pushes the params to the window manager.
 */
package com.symerex.client.connect.core.util.tinydancer;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/** Lets the badge be dragged around the screen; the gesture detector gets every event first. */
public final class MeterTouchListener implements View.OnTouchListener {
    private final WindowManager.LayoutParams params;
    private final WindowManager windowManager;
    private final GestureDetector gestureDetector;
    private int startX;
    private int startY;
    private float touchX;
    private float touchY;

    public MeterTouchListener(WindowManager.LayoutParams params, WindowManager windowManager, GestureDetector gestureDetector) {
        this.params = params;
        this.windowManager = windowManager;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Events the detector consumes skip the drag logic. If it consumes a down, later moves use
        // the start and touch points of the previous drag.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = params.x;
                startY = params.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because view-relative ones shift as the view
                // moves. For example, start x 200, touch at 250 and finger at 310 give x 260; the
                // int cast truncates the offset.
                params.x = startX + (int) (event.getRawX() - touchX);
                params.y = startY + (int) (event.getRawY() - touchY);
                windowManager.updateViewLayout(view, params);
                return true;
            // Up, cancel and second-pointer events return false and leave the view where the last
            // move put it.
            default:
                return false;
        }
    }
}
