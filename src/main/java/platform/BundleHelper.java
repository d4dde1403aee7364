package platform;

import android.os.Build;

/** Platform checks for what the app may ask the system for. */
public final class BundleHelper {
    /** The notification permission exists, and can be requested, from Android 13 (API 33) on. */
    public static boolean canRequestNotifications() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
