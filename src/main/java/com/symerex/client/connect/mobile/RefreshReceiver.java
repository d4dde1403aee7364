/*
 * Broadcast receiver that reloads the splash fragment's images on every broadcast, ignoring the
 * intent's action and extras.
 */
package com.symerex.client.connect.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class RefreshReceiver extends BroadcastReceiver {
    public final SplashFragment host;

    public RefreshReceiver(SplashFragment splashFragment) {
        this.host = splashFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int value = SplashFragment.INITIAL_FLAG;
        host.loadSplashImages();
    }
}
