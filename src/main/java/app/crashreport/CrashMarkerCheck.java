/*
 * Reports, as a Boolean, whether a crash marker file is present, reaching the file through the
 * controller's Crashlytics core and that core's module provider. A marker that is found is deleted
 * before TRUE is returned, whether or not debug logging is on; the log level only decides if a
 * debug line is written first.
 */
package app.crashreport;

import android.util.Log;

import com.google.firebase.crashlytics.internal.common.e_2;

import java.io.File;
import java.util.concurrent.Callable;

public final class CrashMarkerCheck implements Callable {
    public final PlaybackStateMachine controller;

    public CrashMarkerCheck(PlaybackStateMachine controller) {
        this.controller = controller;
    }

    @Override
    public final Object call() {
        e_2 crashlyticsCore = controller.crashlyticsCore;
        ModuleProvider moduleProvider = crashlyticsCore.d;
        File markerFile = moduleProvider.getMarkerFile();
        // With no marker the result is FALSE, and the core's o.b() is called first only when its
        // f() returns a non-null value.
        if (!markerFile.exists()) {
            if (crashlyticsCore.f() != null) {
                crashlyticsCore.o.b();
            }
            return Boolean.FALSE;
        } else if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Found previous crash marker.", null);
            moduleProvider.getMarkerFile().delete();
            return Boolean.TRUE;
        } else {
            moduleProvider.getMarkerFile().delete();
            return Boolean.TRUE;
        }
    }
}
