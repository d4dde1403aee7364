/*
 * Each time the dialog is shown, reports the EULA overlay as a viewed screen, both as an Adobe
 * Analytics state and as a ViewedScreenEvent on the EventHub, using the same screen name.
 */
package com.symerex.client.connect.mobile;

import com.adobe.mobile.Analytics;
import android.content.DialogInterface;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;


public final class EulaShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Analytics.trackState("OBE/EULA Overlay", null);
        EventHub.getInstance().publish(new ViewedScreenEvent("OBE/EULA Overlay"));
    }
}
