package com.symerex.client.connect.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import app.permission.PermissionHandler;

/**
 * The button of the critical-permission overlay (kind 0, shown by PermissionManager): mode 1 asks
 * again for the permissions still missing, with the request code PermissionManager handles; any
 * other mode (the system will not ask again) opens the app's settings page.
 */
public final class PermissionOverlayListener implements PermissionHandler.Callback {
    public final int kind;
    public final PermissionManager manager;
    public final Activity activity;

    public PermissionOverlayListener(int kind, PermissionManager manager, Activity activity) {
        this.kind = kind;
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onButtonClick(int mode) {
        if (mode == 1) {
            String[] missing = (String[]) PermissionManager.criticalPermissions.toArray(new String[0]);
            ActivityCompat.requestPermissions(activity, missing, 1);
        } else {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
