package com.symerex.client.connect.mobile;

import android.content.DialogInterface;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;

import analytics.AnalyticsTracker;

public final class EulaShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The same screen name goes to analytics and to the event hub.
        AnalyticsTracker.trackScreen("OBE/EULA Overlay");
        EventHub.getInstance().publish(new ViewedScreenEvent("OBE/EULA Overlay"));
    }
}
