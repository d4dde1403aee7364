package com.symerex.client.connect.core.util.tinydancer;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Settings of the FPS badge: the display's frame timing (set by FpsMeter.install), the dropped-frame
 * ratios that turn the badge red or yellow, and where the badge is placed.
 */
public final class FPSConfig {
    public float redFlagPercentage = 0.2f;
    public float yellowFlagPercentage = 0.05f;
    public float refreshRate = 60;
    public float deviceRefreshRateInMs = 16.6f;
    public int startingXPosition = 200;
    public int startingYPosition = 600;
    public int startingGravity = Gravity.TOP | Gravity.START;
    public boolean xOrYSpecified = false;
    public boolean gravitySpecified = false;
    /** When set, the badge is drawn into this frame. */
    public FrameLayout viewContainer;
}
