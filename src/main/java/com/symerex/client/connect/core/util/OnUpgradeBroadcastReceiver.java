/*
 * On every broadcast it receives, without checking the action, it logs the intent and stores the
 * current time in shared preferences under app_upgrade_finish_timestamp, overwriting any earlier
 * value.
 */
package com.symerex.client.connect.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.TimeUtils;

/**
 * Records when an app upgrade has finished.
 */
public class OnUpgradeBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        EventHub.getInstance().debug("OnUpgradeBroadcastReceiver", "OnUpgradeBroadcastReceiver = {} - package name = {}", intent.toString(), context.getPackageName());

        AppPreferences appPreferences = AppPreferences.getInstance();
        long timestamp = TimeUtils.currentTimeMillis();
        SharedPreferences.Editor editor = appPreferences.prefsEditor;
        editor.putLong("app_upgrade_finish_timestamp", timestamp);
        // apply writes to disk asynchronously, while in-memory reads of the preferences see the
        // new value at once.
        editor.apply();
    }
}
