// Stand-in for Stetho (not served): a small replacement without the Chrome DevTools server. Initializing turns on the
// network inspection of StethoInterceptor, which then writes each HTTP exchange to the Android log under "Stetho".
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public final class Stetho {
    private static volatile boolean initialized;

    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        initialized = true;
        Log.i("Stetho", "Network inspection enabled for " + context.getPackageName());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
