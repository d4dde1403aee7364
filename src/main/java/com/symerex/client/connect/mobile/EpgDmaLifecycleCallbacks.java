/*
 * Sets the EPG manager's state each time an activity starts. While the main activity's current tab
 * is LiveContainerFragment, the state is Active when the main activity starts, BackStack when a
 * details activity starts and Inactive otherwise; on any other tab it is Inactive. Starting any
 * activity other than the main one also resets the main activity's pausedAt and pauseMarker to
 * zero.
 */
package com.symerex.client.connect.mobile;

import android.app.Activity;

import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.util.ActivityLifecycleCallbacksAdapter;
import app.details.DetailsBaseActivity;

public final class EpgDmaLifecycleCallbacks extends ActivityLifecycleCallbacksAdapter {
    public final MainActivity activity;

    public EpgDmaLifecycleCallbacks(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        MainActivity mainActivity = this.activity;
        if (activity != mainActivity) {
            mainActivity.pausedAt = 0L;
            mainActivity.pauseMarker = 0;
        }
        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment".equals(mainActivity.screenTitle)) {
            EpgDmaManager epgDmaManager = mainActivity.epgManager;
            if (activity == mainActivity) {
                epgDmaManager.setState(EpgDmaManager.EpgState.Active);
                return;
            } else if (activity instanceof DetailsBaseActivity) {
                epgDmaManager.setState(EpgDmaManager.EpgState.BackStack);
                return;
            } else {
                epgDmaManager.setState(EpgDmaManager.EpgState.Inactive);
                return;
            }
        }
        mainActivity.epgManager.setState(EpgDmaManager.EpgState.Inactive);
    }
}
