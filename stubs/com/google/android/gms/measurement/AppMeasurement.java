// Stand-in for Google Analytics for Firebase measurement (play-services-measurement, not served): the per-app measurement
// object that the Firebase Analytics connector is built on, under the obfuscated name of its factory that the code calls.
// There is no measurement service, so the options given to the factory have nothing to configure.
package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

public class AppMeasurement {
    private static volatile AppMeasurement instance;

    // Set from the app's data-collection default.
    public volatile boolean dataCollectionEnabled;

    private AppMeasurement() {
    }

    // getInstance(context, options)
    public static AppMeasurement zza(Context context, Bundle options) {
        if (instance == null) {
            synchronized (AppMeasurement.class) {
                if (instance == null) {
                    instance = new AppMeasurement();
                }
            }
        }
        return instance;
    }
}
