package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.firebase.events.Publisher;

/**
 * Holds the data collection default, read once at construction: stored preference first, then
 * manifest metadata, then true.
 */
public final class DataCollectionConfig {
    public final AtomicBoolean dataCollectionEnabled;
    public final Publisher provider;

    public DataCollectionConfig(Context context, String str, Publisher publisher) {
        Context contextCreateDeviceProtectedStorageContext;
        BaseBundle bundle;
        boolean z;
        // Below API 24, or when the context is already device protected, the given context is used
        // as is.
        if (Build.VERSION.SDK_INT < 24 || androidx.core.content.ContextCompat.isDeviceProtectedStorage(context)) {
            contextCreateDeviceProtectedStorageContext = context;
        } else {
            contextCreateDeviceProtectedStorageContext = androidx.core.content.ContextCompat.createDeviceProtectedStorageContext(context);
        }
        // The preferences file name ends with str, so each str value gets its own stored flag.
        SharedPreferences sharedPreferences2 = contextCreateDeviceProtectedStorageContext.getSharedPreferences("com.google.firebase.common.prefs:" + str, 0);
        this.provider = publisher;
        // A stored preference overrides the manifest value.
        if (sharedPreferences2.contains("firebase_data_collection_default_enabled")) {
            z = sharedPreferences2.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager packageManager = contextCreateDeviceProtectedStorageContext.getPackageManager();
                if (packageManager != null) {
                    // Flag 128 asks for metaData, without which the manifest key would be missing.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(contextCreateDeviceProtectedStorageContext.getPackageName(), 128);
                    if (applicationInfo != null && (bundle = applicationInfo.metaData) != null && bundle.containsKey("firebase_data_collection_default_enabled")) {
                        z = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                    } else {
                        z = true;
                    }
                } else {
                    z = true;
                }
            } catch (PackageManager.NameNotFoundException unused) {
                // An unknown package name, a null package manager or an absent key all fall back
                // to enabled.
                z = true;
            }
        }
        this.dataCollectionEnabled = new AtomicBoolean(z);
    }
}
