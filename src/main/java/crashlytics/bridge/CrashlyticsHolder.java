/*
 * Wraps a CrashlyticsController so it can be stored as a component of the default FirebaseApp.
 * getInstance reads it from that app's component registry and throws a NullPointerException when
 * no such component is registered.
 */
package crashlytics.bridge;

import app.crashreport.CrashlyticsController;

import com.google.firebase.FirebaseApp;

public final class CrashlyticsHolder {
    public final CrashlyticsController core;

    public static CrashlyticsHolder getInstance() {
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        // Runs before the registry lookup, so a FirebaseApp that fails this check stops the call
        // here.
        firebaseApp.checkActive();
        CrashlyticsHolder crashlyticsInstance = (CrashlyticsHolder) firebaseApp.components.get(CrashlyticsHolder.class);
        if (crashlyticsInstance != null) {
            return crashlyticsInstance;
        }
        throw new NullPointerException("FirebaseCrashlytics component is not present.");
    }

    public CrashlyticsHolder(CrashlyticsController crashlyticsCore) {
        this.core = crashlyticsCore;
    }
}
