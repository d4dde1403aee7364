// Stand-in for the Countly Android SDK (not served): the device id the SDK reports under.
package ly.count.android.sdk;

public class ModuleDeviceId {
    public static class DeviceId {
        private final Countly countly;
        String id;

        DeviceId(Countly countly) {
            this.countly = countly;
        }

        public String getID() {
            return id;
        }

        // Data recorded under the old id stays with it; later data goes under the new id.
        public void changeWithoutMerge(String deviceId) {
            if (deviceId == null || deviceId.isEmpty()) {
                throw new IllegalArgumentException("When changing device ID, it cannot be null or empty");
            }
            countly.log("Changing device id from " + id + " to " + deviceId + " without merge", ModuleLog.LogLevel.Info);
            id = deviceId;
        }
    }
}
