package com.symerex.client.connect.core.util.tinydancer;

import android.view.Choreographer;

/** Counts frames and shows the badge only while the app is in the foreground. */
public final class FpsMeterLifecycleListener implements DwellListener.Listener {
    @Override
    public void onBecameForeground() {
        Choreographer.getInstance().postFrameCallback(FpsMeter.callback);
        FpsMeter.meter.show();
    }

    @Override
    public void onBecameBackground() {
        Choreographer.getInstance().removeFrameCallback(FpsMeter.callback);
        FpsMeter.meter.view.setAlpha(0f);
    }
}
