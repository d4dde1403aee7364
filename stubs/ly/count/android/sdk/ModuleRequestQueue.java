// Stand-in for the Countly Android SDK (not served): the queue of requests to the Countly server.
package ly.count.android.sdk;

import java.util.Map;

public class ModuleRequestQueue {
    public static class RequestQueue {
        private final Countly countly;

        RequestQueue(Countly countly) {
            this.countly = countly;
        }

        public void addDirectRequest(Map<String, String> requestMap) {
            if (requestMap == null || requestMap.isEmpty()) {
                countly.log("Provided request map was null or empty", ModuleLog.LogLevel.Warning);
                return;
            }
            countly.log("Adding direct request: " + requestMap, ModuleLog.LogLevel.Debug);
        }
    }
}
