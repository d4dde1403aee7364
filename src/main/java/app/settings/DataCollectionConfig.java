/*
 * Decides at construction whether Firebase data collection is enabled by default and keeps the
 * answer in an AtomicBoolean alongside the given Publisher. A value stored in shared preferences
 * wins. Without one, the app's manifest meta-data entry with the same key is used. The result is
 * true whenever neither source gives a value or the package lookup fails.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.firebase.events.Publisher;

public final class DataCollectionConfig {
    public final AtomicBoolean dataCollectionEnabled;
    public final Publisher provider;

    public DataCollectionConfig(Context context, String persistenceKey, Publisher publisher) {
        Context storageContext;
        BaseBundle bundle;
        boolean enabled;
        // Before API 24, or when the context already uses device-protected storage, the context is
        // used as is. Otherwise preferences are read from device-protected storage, which Android
        // makes readable before the user first unlocks the device.
        if (Build.VERSION.SDK_INT < 24 || androidx.core.content.ContextCompat.isDeviceProtectedStorage(context)) {
            storageContext = context;
        } else {
            storageContext = androidx.core.content.ContextCompat.createDeviceProtectedStorageContext(context);
        }
        // The preferences file name ends with persistenceKey, so each persistenceKey value gets its own stored flag.
        SharedPreferences preferences = storageContext.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
        this.provider = publisher;
        if (preferences.contains("firebase_data_collection_default_enabled")) {
            enabled = preferences.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager packageManager = storageContext.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(storageContext.getPackageName(), 128);
                    // The manifest value is read only when the application info and its meta-data
                    // bundle both exist and the bundle contains the key. If any of these is
                    // missing, the result falls back to true.
                    if (applicationInfo != null && (bundle = applicationInfo.metaData) != null && bundle.containsKey("firebase_data_collection_default_enabled")) {
                        enabled = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                    } else {
                        enabled = true;
                    }
                } else {
                    enabled = true;
                }
            } catch (PackageManager.NameNotFoundException unused) {
                enabled = true;
            }
        }
        this.dataCollectionEnabled = new AtomicBoolean(enabled);
    }
}
