// Stand-in for the Countly Android SDK (not served): the settings Countly is started with.
package ly.count.android.sdk;

import android.content.Context;

/**
 * Setters only store values, and httpPostForced and enableViewTracking are never read here,
 * whereas the real SDK acts on them.
 */
public class CountlyConfig {
    final Context context;
    final String appKey;
    final String serverURL;
    String deviceID;
    boolean httpPostForced;
    boolean enableViewTracking;
    boolean loggingEnabled;
    ModuleLog.LogCallback providedLogCallback;

    public CountlyConfig(Context context, String appKey, String serverURL) {
        this.context = context;
        this.appKey = appKey;
        this.serverURL = serverURL;
    }

    public CountlyConfig setDeviceId(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public CountlyConfig setHttpPostForced(boolean isForced) {
        this.httpPostForced = isForced;
        return this;
    }

    public CountlyConfig setViewTracking(boolean enable) {
        this.enableViewTracking = enable;
        return this;
    }

    public CountlyConfig setLoggingEnabled(boolean enabled) {
        this.loggingEnabled = enabled;
        return this;
    }

    public CountlyConfig setLogListener(ModuleLog.LogCallback logCallback) {
        this.providedLogCallback = logCallback;
        return this;
    }
}
