/*
 * Singleton that holds the latest upgrade check result. It can open the check's URL in a viewing
 * activity and then shut the app down. The shutdown sends a local close-app broadcast and finishes
 * the given activity. Errors during the shutdown step are logged, not rethrown.
 */
package com.symerex.client.connect.core.util;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.rest.data.UpgradeCheck;

/**
 * <b>UpgradeManager</b> will be used to store upgrade related info.
 */

public final class UpgradeManager {
    public static UpgradeManager instance;

    /**
     * Must be set before launchUpgradeAndExit, which reads its url.
     */
    public UpgradeCheck upgradeCheck;

    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * Opens the upgrade url and exits the app
     * @param activity current activity
     */
    public final void launchUpgradeAndExit(FragmentActivity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeCheck.url));
        // NEW_TASK together with CLEAR_TOP launches the viewer as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // This call sits outside the try, so a failure to start the viewer propagates to the
        // caller and the close steps are skipped.
        activity.startActivity(intent);
        //Exit app
        try {
            Intent intentCloseApp = new Intent("com.symerex.mobiconnect.CLOSE_APP");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intentCloseApp);

            activity.finish();
        } catch (Exception e) {
            EventHub eventHub = EventHub.getInstance();
            eventHub.error("com.symerex.client.connect.core.util.k",
                    "Failed to close app with exception {}", e.getMessage());
        }
    }
}
