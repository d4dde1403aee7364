/*
 * Singleton that manages the app's critical runtime permissions, kept in a static list. The
 * constructor fills the list: GET_ACCOUNTS below API 23, and location permissions when the
 * location-check flag is on and the device is not a TV. checkCriticalPermissions narrows the list
 * to what is still denied, and clears the don't-ask-again preference when nothing is.
 * onRequestPermissionsResult handles request code 1. It may switch the dialog to mode 2 and
 * persist don't-ask-again, retries fine location once, and then either fires the pending callback
 * or shows the permission overlay again.
 */
package com.symerex.client.connect.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.StringUtils;
import androidx.core.content.ContextCompat;
import app.connect.component.ConnectComponentImpl;
import app.ui.PermissionDialog;
import app.flags.FeatureOverrides;
import androidx.core.app.ActivityCompat;
import platform.BundleHelper;

import java.util.ArrayList;

/**
 * <b>PermissionManager</b> will be used to verify permissions
 */

public final class PermissionManager {
    public static PermissionManager instance;
    /**
     * Cleared when a request result grants everything.
     */
    public boolean isLaunching;
    /**
     * Raw list of permission name strings. checkCriticalPermissions replaces it with just the
     * denied subset.
     */
    public static ArrayList criticalPermissions = new ArrayList();
    /**
     * Passed to PermissionDialog. It becomes 2 once a denied permission can no longer be requested
     * with rationale.
     */
    public int dialogMode;
    public PermissionDialog permissionDialog;
    /**
     * Invoked at most once on a full grant and then cleared.
     */
    public PermissionCallback pendingCallback;
    /**
     * Limits the fine-location re-request to one per manager instance.
     */
    public boolean fineLocationRetried = false;

    public PermissionManager() {
        // GET_ACCOUNTS is treated as critical only below API 23 (M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            criticalPermissions.add(Manifest.permission.GET_ACCOUNTS);
        }

        // If application is running on TV device then we do not have to ask for location permission.
        if (AppManager.isTv()) {
            return;
        }
        ((ConnectComponentImpl) AppManager.appDependencies).getLocationProvider();
        FeatureOverrides.LocationConfig.INSTANCE.checkLocationDetectionOverride();
        if (FeatureFlags.INSTANCE.getEnableLocationCheck()) {
            // Coarse location is added only on API 31 and above. Fine location is added whenever
            // the flag is on.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                criticalPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            criticalPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

    }

    /**
     * Synchronized, so concurrent first calls still create one instance and fill the static list
     * once.
     */
    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * Checks critical permissions are already granted or not
     **/
    public static boolean checkCriticalPermissions() {
        ArrayList notGrantedPermissions = new ArrayList();
        EventHub eventHub;

        for (Object o : criticalPermissions) {
            String permission = (String) o;
            if (ContextCompat.checkSelfPermission(
                    AppManager.getAppContext(), permission) == PackageManager.PERMISSION_DENIED) {
                notGrantedPermissions.add(permission);
                eventHub = EventHub.getInstance();
                eventHub.debug("j0", "Critical permission {} is not granted", permission);
            }
        }

        if (StringUtils.hasItems(notGrantedPermissions)) {
            // Later checks and requests then cover only the still-denied permissions. For example,
            // if fine location is granted but coarse is not, the list becomes just coarse.
            criticalPermissions = notGrantedPermissions;
            return false;
        }
        EventHub.getInstance().debug("j0", "All critical permissions are already granted by user");
        // All granted: the don't-ask-again flag is reset so future denials are judged afresh.
        SharedPreferences.Editor prefsEditor = AppPreferences.getInstance().prefsEditor;
        prefsEditor.putBoolean("dont_ask_again_permission_mode", false);
        prefsEditor.apply();
        return true;
    }


    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // Code 1 is the request code this class itself uses when re-requesting location.
        if (requestCode != 1) {
            // This means permission request is from different source. Hence ignoring it.
            return;
        }
        EventHub eventHub;
        // An empty result array counts as not granted and leads to the overlay.
        boolean allGranted = grantResults.length > 0;

        for (int i = 0, len = grantResults.length; i < len; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                eventHub = EventHub.getInstance();
                eventHub.debug("j0", "{} permission is DENIED by user", permissions[i]);
                String permission = permissions[i];
                // Treated as "cannot ask again" in three cases: notification permission when
                // notifications cannot be requested, any denial below API 23, or when the system
                // says no rationale should be shown. Any of these switches the dialog to mode 2
                // and stores the flag.
                if ((!BundleHelper.canRequestNotifications() && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission))
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    dialogMode = 2;
                    // Update user preferences for not asking permission in foreground.
                    SharedPreferences.Editor prefsEditor = AppPreferences.getInstance().prefsEditor;
                    prefsEditor.putBoolean("dont_ask_again_permission_mode", true);
                    prefsEditor.apply();
                }
                // The first fine-location denial on API 31+ re-requests fine and coarse together.
                // The early return skips the remaining results and the overlay, because the answer
                // to the new request re-enters this method.
                if ((!fineLocationRetried) && permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
                        && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    fineLocationRetried = true;
                    eventHub = EventHub.getInstance();
                    eventHub.debug("j0", "Re-attempt Fine Location Permission");
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                    return;
                }
                allGranted = false;
            }
        }

        if (allGranted) {
            // We are here because all permissions are granted.
            eventHub = EventHub.getInstance();
            eventHub.debug("j0", "Launching application");
            isLaunching = false;
            if (pendingCallback != null) {
                pendingCallback.onSuccess();
                pendingCallback = null;
            }
        } else {
            eventHub = EventHub.getInstance();
            eventHub.debug("j0", "Critical permissions are denied, hence showing permission overlay again.");
            // Re-shown with the current dialogMode, which may have just been set to 2 above.
            showPermissionOverlay(activity);
        }
    }

    /**
     * Shows the permission overlay
     **/
    public final void showPermissionOverlay(Activity activity) {
        EventHub eventHub = EventHub.getInstance();
        eventHub.debug("j0", "Showing permission overlay. Dialog Mode - " + dialogMode);
        TaskDispatcher listener = new TaskDispatcher(0, this, activity);
        permissionDialog = new PermissionDialog(activity, dialogMode, listener);
        permissionDialog.showOverlay(activity);
    }

    public interface PermissionCallback {
        void onSuccess();

        void onCancel();
    }
}
