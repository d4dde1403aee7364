package com.symerex.client.connect.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.media.constants.SupportedMediaType;
import com.symerex.client.connect.core.profile.LocalProfiles;
import com.symerex.client.rest.data.Vid;
import com.vimeo.stag.generated.Stag;

/**
 * <b>AppPreferences</b> will be used to store and read shared preferences.
 */

public final class AppPreferences {

    /**
     * Lazy singleton without synchronization; it uses the application context.
     */
    public static AppPreferences instance;
    public static TypeAdapter<LocalProfiles> localProfilesAdapter;
    public final SharedPreferences prefs;
    /**
     * One shared editor; each setter applies its change asynchronously right away.
     */
    public final SharedPreferences.Editor prefsEditor;
    public final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new Stag.Factory())
            .create();

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("general_preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(AppManager.getAppContext());
        }
        return instance;
    }

    public final boolean isLoggedIn() {
        return prefs.getBoolean("prefs_key_login_happened", false);
    }

    /**
     * Marks the EULA as accepted
     */
    public final void setEulaAccepted() {
        prefsEditor.putBoolean("EULA_ACCEPTED", true);
        prefsEditor.apply();
    }

    /**
     * Sets, if the value of SinglePass is set to true or false
     *
     * @param value the SinglePass value to store
     */
    public final void setSinglePass(boolean value) {
        prefsEditor.putBoolean("SinglePass", value);
        prefsEditor.apply();
    }

    /**
     * Gets the last launched app version.
     *
     * @return last launched version
     */
    public final String getLastLaunchedVersion() {
        return prefs.getString("LAST_LAUNCHED_APP_VERSION", "UNKNOWN");
    }

    public final String getThumbnailTemplate(boolean isPortrait, SupportedMediaType contentType) {
        String key;
        // This depends on the SupportedMediaType declaration order: 0 is live, 1 is VOD and 2 is
        // recording. Reordering the enum changes which keys are read.
        switch (contentType.ordinal()) {
            case 0:
                key = isPortrait
                        ? "live_thumbnail_list_template"
                        : "live_thumbnails_template";
                // A missing template returns an empty string, not null.
                return prefs.getString(key, "");

            case 1:
                key = isPortrait
                        ? "vod_thumbnail_list_template"
                        : "vod_thumbnails_template";
                return prefs.getString(key, "");

            case 2:
                key = isPortrait
                        ? "recording_thumbnail_list_template"
                        : "recording_thumbnails_template";
                return prefs.getString(key, "");

            default:
                return "";
        }
    }

    /**
     * Gets Selected VID data from preferences
     *
     * @return VID
     */
    public final Vid getSelectedVid() {
        // With no stored VID the JSON is empty, and Gson returns null for empty input.
        String json = prefs.getString("vid_selected_data", "");
        return gson.fromJson(json, Vid.class);
    }

    /** The small operator the user signed in with, or null when none was saved. */
    public final com.symerex.client.rest.data.Operator getOperator() {
        return gson.fromJson(prefs.getString("operator_selected_data", ""), com.symerex.client.rest.data.Operator.class);
    }

    public final void saveOperator(com.symerex.client.rest.data.Operator operator) {
        prefsEditor.putString("operator_selected_data", gson.toJson(operator));
        prefsEditor.apply();
    }

    public final void initLocalProfilesAdapter() {
        // The adapter is created once and shared statically.
        if (localProfilesAdapter == null) {
            localProfilesAdapter = gson.getAdapter(LocalProfiles.class);
        }
    }

    /** Readers of the stored profiles call these first, so that localProfilesAdapter is set. */
    public final void ensureLoaded() {
        initLocalProfilesAdapter();
    }

    public final void ensureInitialized() {
        initLocalProfilesAdapter();
    }

    public final SharedPreferences getPreferences() {
        return prefs;
    }

    public final SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public final SharedPreferences.Editor getEditor() {
        return prefsEditor;
    }

    public final SharedPreferences.Editor getPrefsEditor() {
        return prefsEditor;
    }

    /** The locally stored profiles; empty when none are stored or they cannot be read. */
    public final LocalProfiles getProfiles() {
        initLocalProfilesAdapter();
        LocalProfiles profiles = null;
        try {
            profiles = localProfilesAdapter.fromJson(prefs.getString("local_profile_data", ""));
        } catch (java.io.IOException e) {
            // Unreadable data counts as no stored profiles.
        }
        return profiles != null ? profiles : new LocalProfiles();
    }
}
