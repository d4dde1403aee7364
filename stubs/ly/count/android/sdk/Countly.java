// Stand-in for the Countly Android SDK (not served): the SDK singleton. It keeps its configuration and device id, accepts
// events, profile data and direct requests, and, with no server to send to, reports each one through the log callback when
// logging is enabled.
package ly.count.android.sdk;

import java.util.UUID;

/**
 * Unlike the real Countly SDK, which queues data and sends it to the server, this stub sends
 * nothing: it only passes each call's details to the log callback, and only when logging is
 * enabled.
 */
public class Countly {
    private static final Countly INSTANCE = new Countly();

    private CountlyConfig config;
    private final ModuleDeviceId.DeviceId deviceId = new ModuleDeviceId.DeviceId(this);
    private final ModuleEvents.Events events = new ModuleEvents.Events(this);
    private final ModuleUserProfile.UserProfile userProfile = new ModuleUserProfile.UserProfile(this);
    private final ModuleRequestQueue.RequestQueue requestQueue = new ModuleRequestQueue.RequestQueue(this);

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInitialized() {
        return config != null;
    }

    public synchronized Countly init(CountlyConfig config) {
        if (config.context == null) {
            throw new IllegalArgumentException("valid context is required in Countly init, but was provided 'null'");
        }
        if (config.serverURL == null || config.serverURL.isEmpty()) {
            throw new IllegalArgumentException("valid serverURL is required");
        }
        if (config.appKey == null || config.appKey.isEmpty()) {
            throw new IllegalArgumentException("valid appKey is required, but was provided either 'null' or empty String");
        }
        if (this.config != null) {
            log("Countly has already been initialized", ModuleLog.LogLevel.Warning);
            return this;
        }
        this.config = config;
        deviceId.id = config.deviceID != null ? config.deviceID : UUID.randomUUID().toString();
        log("Countly initialized for " + config.serverURL + " with device id " + deviceId.id, ModuleLog.LogLevel.Info);
        return this;
    }

    public ModuleDeviceId.DeviceId deviceId() {
        return deviceId;
    }

    public ModuleEvents.Events events() {
        return events;
    }

    public ModuleUserProfile.UserProfile userProfile() {
        return userProfile;
    }

    public ModuleRequestQueue.RequestQueue requestQueue() {
        return requestQueue;
    }

    synchronized void log(String message, ModuleLog.LogLevel level) {
        if (config != null && config.loggingEnabled && config.providedLogCallback != null) {
            config.providedLogCallback.LogHappened(message, level);
        }
    }
}
