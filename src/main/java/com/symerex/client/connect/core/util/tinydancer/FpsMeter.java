/*
 * Sets up the on-screen fps badge. install measures the display refresh rate into the shared
 * static config, builds the FpsMeterView and the FpsFrameCallback that drives it, and posts the
 * callback to Choreographer. It also adds the lifecycle listener to a single DwellListener. The
 * config is assigned only by the constructor, so an FpsMeter must exist before install runs; once
 * a meter exists, further install calls just show it again.
 */
package com.symerex.client.connect.core.util.tinydancer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.AppManager;

public final class FpsMeter {

    public static FPSConfig config;
    public static FpsFrameCallback callback;
    public static FpsMeterView meter;
    public static final FpsMeterLifecycleListener lifecycleCallback = new FpsMeterLifecycleListener();

    public FpsMeter() {
        config = new FPSConfig();
    }

    /**
     * Installs the badge.
     */
    public static void install(Context context) {
        Display display;
        // Off TV on API 23 and later, a missing overlay permission opens the system settings
        // screen for this package and aborts; install must be called again after the user grants
        // it.
        if (!AppManager.isTv()) {
            boolean permissionRequested;
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                permissionRequested = true;
            } else {
                permissionRequested = false;
            }
            if (permissionRequested) {
                return;
            }
        }
        // The meter is built only once; later calls just replay the fade-in.
        if (meter != null) {
            meter.show();
            return;
        }
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A 60 Hz display gives 16.67 ms per frame, the unit FpsFrameCallback uses to count
        // dropped frames.
        config.deviceRefreshRateInMs = 1000.0f / display.getRefreshRate();
        config.refreshRate = display.getRefreshRate();
        meter = new FpsMeterView((Application)context.getApplicationContext(), config);
        callback = new FpsFrameCallback(config, meter);
        Choreographer.getInstance().postFrameCallback(callback);
        Application application = (Application) context.getApplicationContext();
        // A single DwellListener is created and registered with the application; later installs
        // reuse it.
        if (DwellListener.instance == null) {
            application.registerActivityLifecycleCallbacks(DwellListener.instance = new DwellListener());
        }
        DwellListener.instance.listeners.add(lifecycleCallback);
    }

    /**
     * Sets FrameLayout as the frame for the badge to be drawn onto.
     *
     * @param viewContainer the viewgroup to add the badge to.
     *
     */
    public final void setViewContainer(FrameLayout viewContainer) {
        // This must be called before install, because FpsMeterView reads viewContainer only when
        // it is constructed.
        config.viewContainer = viewContainer;
    }
}
