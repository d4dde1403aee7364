// Stand-in for Firebase Crashlytics (not served): the internal helper the code calls to close a stream and log a failure.
package com.google.firebase.crashlytics.internal.common;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class CommonUtils {
    private CommonUtils() {
    }

    public static void closeOrLog(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("FirebaseCrashlytics", message, e);
            }
        }
    }
}
