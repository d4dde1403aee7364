// Stand-in for the Countly Android SDK (not served): records custom events.
package ly.count.android.sdk;

import java.util.Map;

/**
 * Events are only logged here, never queued or sent as in the real SDK.
 */
public class ModuleEvents {
    public static class Events {
        private final Countly countly;

        Events(Countly countly) {
            this.countly = countly;
        }

        public void recordEvent(String key, Map<String, Object> segmentation, int count) {
            if (key == null || key.isEmpty()) {
                throw new IllegalArgumentException("Valid Countly event key is required");
            }
            if (count < 1) {
                throw new IllegalArgumentException("Countly event count should be greater than zero");
            }
            countly.log("Recording event with key: [" + key + "] count: " + count + " segmentation: " + segmentation,
                    ModuleLog.LogLevel.Debug);
        }
    }
}
