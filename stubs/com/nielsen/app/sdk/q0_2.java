// Stand-in for the Nielsen App SDK (no public artifact; the app calls it under its minified names): the SDK's utilities: the Nielsen id of the
// device (NUID), boolean parsing and the clock.
package com.nielsen.app.sdk;

public class q0_2 {
    private final String nuid;

    public q0_2(String nuid) {
        this.nuid = nuid;
    }

    // getNielsenId
    public String D() {
        return nuid;
    }

    // parses "true" or "false", else the default
    public static boolean s(String value, boolean defaultValue) {
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    // the current time in milliseconds
    public static long T() {
        return System.currentTimeMillis();
    }
}
