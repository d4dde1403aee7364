/*
 * Builds the badge and places it with window parameters taken from the config. It wires a
 * double-tap fade-out and passes the parameters, window manager and gesture detector to
 * MeterTouchListener, then fades the badge in. FpsFrameCallback later rewrites its text and
 * background, and FpsMeterRemovalListener and show switch its visibility.
 */
package com.symerex.client.connect.core.util.tinydancer;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

/**
 * Inflates the meter badge and attaches it to the configured container or, when there is none and
 * not on TV, as an overlay window.
 */
public final class FpsMeterView {
    public final View view;
    public WindowManager windowManager;
    public final FPSConfig config;

    public FpsMeterView(Application context,final FPSConfig config) {
        this.config = config;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout's root is cast to TextView here and in FpsFrameCallback, so it must be a
        // TextView; the initial text is the whole-number refresh rate, for example "60".
        view = inflater.inflate(R.layout.meter_view, null);
        ((TextView) view).setText(((int) config.refreshRate) + "");
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Explicit x or y coordinates win and are placed from the top-start corner; otherwise a
        // configured gravity is used with zero offsets; otherwise top-start with the starting
        // position.
        if (config.xOrYSpecified) {
            params.x = config.startingXPosition;
            params.y = config.startingYPosition;
            params.gravity = Gravity.TOP|Gravity.START;
        } else if (config.gravitySpecified) {
            params.x = 0;
            params.y = 0;
            params.gravity = config.startingGravity;
        } else {
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = config.startingXPosition;
            params.y = config.startingYPosition;
        }

        // The same params serve as layout params in a container or as overlay window params.
        if (config.viewContainer != null) {
            config.viewContainer.addView(view, params);
        }
        // The TYPE_PHONE overlay depends on the overlay permission checked in FpsMeter.install; TV
        // and a configured container skip the window and the touch handling.
        if (!AppManager.isTv() && config.viewContainer == null) {
            windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, params);
            final GestureDetector gestureDetector = new GestureDetector(view.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    // The fade-out lasts 200 ms, and its listener hides the view when the fade
                    // ends.
                    view.animate()
                            .alpha(0f)
                            .setDuration(200)
                            .setListener(new FpsMeterRemovalListener(FpsMeterView.this));

                    return super.onDoubleTap(event);
                }
            });
            view.setOnTouchListener(new MeterTouchListener(params, windowManager, gestureDetector));
            view.setHapticFeedbackEnabled(false);
        }

        // Every new badge starts with the fade-in.
        show();
    }

    /**
     * Make meter visible.
     */
    public final void show() {
        // Resetting alpha to 0 makes each call replay the full 700 ms fade-in, and clearing the
        // listener stops a previous fade-out's listener from hiding the view when this animation
        // ends.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .setDuration(700)
                .setListener(null);
    }
}
