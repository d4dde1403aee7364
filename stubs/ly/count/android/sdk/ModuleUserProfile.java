// Stand-in for the Countly Android SDK (not served): user profile properties, set and then saved (sent) together.
package ly.count.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class ModuleUserProfile {
    public static class UserProfile {
        private final Countly countly;
        private final Map<String, Object> pending = new HashMap<>();

        UserProfile(Countly countly) {
            this.countly = countly;
        }

        public synchronized void setProperties(Map<String, Object> data) {
            pending.putAll(data);
        }

        public synchronized void save() {
            countly.log("Saving user profile: " + pending, ModuleLog.LogLevel.Debug);
            pending.clear();
        }
    }
}
