/*
 * Binds the settings_menu layout into twenty-two typed fields under a FrameLayout root: a
 * ScrollView, a FrameLayout container, twelve TextViews and eight plain separator Views. inflate
 * builds the tree and passes the root to bind. bind resolves each ID in field order and throws a
 * NullPointerException that names the first one it cannot find. Only after all twenty-two lookups
 * succeed does bind cast the root and call the private constructor, so every instance holds
 * non-null views.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.fortcollins.tv.platform.R;

/** View binding for layout settings_menu. */
public final class SettingsMenuBinding {
    /**
     * Private and typed as FrameLayout; it is the same object passed to bind, and getRoot is its
     * only accessor.
     */
    private final FrameLayout rootView;
    /**
     * Typed as ScrollView; the lookup in bind fails with ClassCastException if the view under
     * scroll_view is another class.
     */
    public final ScrollView scrollView;
    /**
     * This field and the eleven option TextViews below share one type, so only their IDs and
     * argument positions tell them apart.
     */
    public final TextView tvSettingsMenuSettingsText;
    /**
     * The only container field besides the root; the view under this ID must be a FrameLayout or a
     * subclass of it.
     */
    public final FrameLayout whosWatchingParentContainer;
    public final TextView tvSettingsMenuOptionWhosWatching;
    public final TextView tvSettingsMenuOptionProfiles;
    public final TextView tvSettingsMenuOptionParentalText;
    public final TextView tvSettingsMenuOptionHelp;
    public final TextView tvSettingsMenuOptionDeviceInfo;
    public final TextView tvSettingsMenuOptionPrivacy;
    public final TextView tvSettingsMenuOptionFilterOttApps;
    public final TextView tvSettingsMenuOptionLegal;
    public final TextView tvSettingsMenuAndroidSettings;
    public final TextView tvSettingsMenuRemoteSettings;
    public final TextView tvSettingsMenuOptionSignOut;
    /**
     * The eight separators are typed as plain View, so any widget under their IDs satisfies the
     * lookup; only their presence is checked.
     */
    public final View whosWatchingSeparator;
    public final View profilesSeparator;
    public final View parentalSeparator;
    public final View tvSettingsMenuOptionPrivacySeparator;
    public final View tvSettingsMenuOptionFilterOttAppsSeparator;
    public final View legalSeparator;
    public final View tvSettingsAndroidSettingsSeparator;
    public final View tvSettingsRemoteSettingsSeparator;

    /**
     * Twenty-three parameters: the root, then the twenty-two children in field order. Many of them
     * share the TextView or View type, so a reordered argument in bind's final call compiles but
     * binds a field to the wrong view.
     */
    private SettingsMenuBinding(FrameLayout rootView, ScrollView scrollView, TextView tvSettingsMenuSettingsText, FrameLayout whosWatchingParentContainer, TextView tvSettingsMenuOptionWhosWatching, TextView tvSettingsMenuOptionProfiles, TextView tvSettingsMenuOptionParentalText, TextView tvSettingsMenuOptionHelp, TextView tvSettingsMenuOptionDeviceInfo, TextView tvSettingsMenuOptionPrivacy, TextView tvSettingsMenuOptionFilterOttApps, TextView tvSettingsMenuOptionLegal, TextView tvSettingsMenuAndroidSettings, TextView tvSettingsMenuRemoteSettings, TextView tvSettingsMenuOptionSignOut, View whosWatchingSeparator, View profilesSeparator, View parentalSeparator, View tvSettingsMenuOptionPrivacySeparator, View tvSettingsMenuOptionFilterOttAppsSeparator, View legalSeparator, View tvSettingsAndroidSettingsSeparator, View tvSettingsRemoteSettingsSeparator) {
        this.rootView = rootView;
        this.scrollView = scrollView;
        this.tvSettingsMenuSettingsText = tvSettingsMenuSettingsText;
        this.whosWatchingParentContainer = whosWatchingParentContainer;
        this.tvSettingsMenuOptionWhosWatching = tvSettingsMenuOptionWhosWatching;
        this.tvSettingsMenuOptionProfiles = tvSettingsMenuOptionProfiles;
        this.tvSettingsMenuOptionParentalText = tvSettingsMenuOptionParentalText;
        this.tvSettingsMenuOptionHelp = tvSettingsMenuOptionHelp;
        this.tvSettingsMenuOptionDeviceInfo = tvSettingsMenuOptionDeviceInfo;
        this.tvSettingsMenuOptionPrivacy = tvSettingsMenuOptionPrivacy;
        this.tvSettingsMenuOptionFilterOttApps = tvSettingsMenuOptionFilterOttApps;
        this.tvSettingsMenuOptionLegal = tvSettingsMenuOptionLegal;
        this.tvSettingsMenuAndroidSettings = tvSettingsMenuAndroidSettings;
        this.tvSettingsMenuRemoteSettings = tvSettingsMenuRemoteSettings;
        this.tvSettingsMenuOptionSignOut = tvSettingsMenuOptionSignOut;
        this.whosWatchingSeparator = whosWatchingSeparator;
        this.profilesSeparator = profilesSeparator;
        this.parentalSeparator = parentalSeparator;
        this.tvSettingsMenuOptionPrivacySeparator = tvSettingsMenuOptionPrivacySeparator;
        this.tvSettingsMenuOptionFilterOttAppsSeparator = tvSettingsMenuOptionFilterOttAppsSeparator;
        this.legalSeparator = legalSeparator;
        this.tvSettingsAndroidSettingsSeparator = tvSettingsAndroidSettingsSeparator;
        this.tvSettingsRemoteSettingsSeparator = tvSettingsRemoteSettingsSeparator;
    }

    /**
     * Returns the FrameLayout root, which the caller must attach itself when inflate was called
     * with attachToParent false.
     */
    public FrameLayout getRoot() {
        return rootView;
    }

    public static SettingsMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the parent's layout parameters for the root while leaving attachment
        // to the explicit addView, so bind always receives the menu root; true with a null parent
        // throws from addView.
        View root = inflater.inflate(R.layout.settings_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingsMenuBinding bind(View rootView) {
        // Lookups follow field order and stop at the first absent ID, so a layout missing both
        // scroll_view and legal_separator reports only scroll_view.
        ScrollView scrollView = rootView.findViewById(R.id.scroll_view);
        if (scrollView == null) {
            throw missing(rootView, R.id.scroll_view);
        }
        TextView tvSettingsMenuSettingsText = rootView.findViewById(R.id.tv_settings_menu_settings_text);
        if (tvSettingsMenuSettingsText == null) {
            throw missing(rootView, R.id.tv_settings_menu_settings_text);
        }
        // Each lookup searches the whole tree under the root, so the whos-watching text below is
        // found whether or not it sits inside this container.
        FrameLayout whosWatchingParentContainer = rootView.findViewById(R.id.whos_watching_parent_container);
        if (whosWatchingParentContainer == null) {
            throw missing(rootView, R.id.whos_watching_parent_container);
        }
        TextView tvSettingsMenuOptionWhosWatching = rootView.findViewById(R.id.tv_settings_menu_option_whos_watching);
        if (tvSettingsMenuOptionWhosWatching == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_whos_watching);
        }
        TextView tvSettingsMenuOptionProfiles = rootView.findViewById(R.id.tv_settings_menu_option_profiles);
        if (tvSettingsMenuOptionProfiles == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_profiles);
        }
        TextView tvSettingsMenuOptionParentalText = rootView.findViewById(R.id.tv_settings_menu_option_parental_text);
        if (tvSettingsMenuOptionParentalText == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_parental_text);
        }
        TextView tvSettingsMenuOptionHelp = rootView.findViewById(R.id.tv_settings_menu_option_help);
        if (tvSettingsMenuOptionHelp == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_help);
        }
        TextView tvSettingsMenuOptionDeviceInfo = rootView.findViewById(R.id.tv_settings_menu_option_device_info);
        if (tvSettingsMenuOptionDeviceInfo == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_device_info);
        }
        TextView tvSettingsMenuOptionPrivacy = rootView.findViewById(R.id.tv_settings_menu_option_privacy);
        if (tvSettingsMenuOptionPrivacy == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_privacy);
        }
        TextView tvSettingsMenuOptionFilterOttApps = rootView.findViewById(R.id.tv_settings_menu_option_filter_ott_apps);
        if (tvSettingsMenuOptionFilterOttApps == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_filter_ott_apps);
        }
        TextView tvSettingsMenuOptionLegal = rootView.findViewById(R.id.tv_settings_menu_option_legal);
        if (tvSettingsMenuOptionLegal == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_legal);
        }
        // These two entries use IDs without the option segment that most other entries carry, such
        // as tv_settings_menu_android_settings, so names must match exactly when the layout is
        // edited.
        TextView tvSettingsMenuAndroidSettings = rootView.findViewById(R.id.tv_settings_menu_android_settings);
        if (tvSettingsMenuAndroidSettings == null) {
            throw missing(rootView, R.id.tv_settings_menu_android_settings);
        }
        TextView tvSettingsMenuRemoteSettings = rootView.findViewById(R.id.tv_settings_menu_remote_settings);
        if (tvSettingsMenuRemoteSettings == null) {
            throw missing(rootView, R.id.tv_settings_menu_remote_settings);
        }
        TextView tvSettingsMenuOptionSignOut = rootView.findViewById(R.id.tv_settings_menu_option_sign_out);
        if (tvSettingsMenuOptionSignOut == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_sign_out);
        }
        // The separator checks start here, after all twelve text views, so a missing separator is
        // reported only when every text view was found.
        View whosWatchingSeparator = rootView.findViewById(R.id.whos_watching_separator);
        if (whosWatchingSeparator == null) {
            throw missing(rootView, R.id.whos_watching_separator);
        }
        View profilesSeparator = rootView.findViewById(R.id.profiles_separator);
        if (profilesSeparator == null) {
            throw missing(rootView, R.id.profiles_separator);
        }
        View parentalSeparator = rootView.findViewById(R.id.parental_separator);
        if (parentalSeparator == null) {
            throw missing(rootView, R.id.parental_separator);
        }
        View tvSettingsMenuOptionPrivacySeparator = rootView.findViewById(R.id.tv_settings_menu_option_privacy_separator);
        if (tvSettingsMenuOptionPrivacySeparator == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_privacy_separator);
        }
        View tvSettingsMenuOptionFilterOttAppsSeparator = rootView.findViewById(R.id.tv_settings_menu_option_filter_ott_apps_separator);
        if (tvSettingsMenuOptionFilterOttAppsSeparator == null) {
            throw missing(rootView, R.id.tv_settings_menu_option_filter_ott_apps_separator);
        }
        View legalSeparator = rootView.findViewById(R.id.legal_separator);
        if (legalSeparator == null) {
            throw missing(rootView, R.id.legal_separator);
        }
        // These two separator IDs drop the menu segment (tv_settings_android_settings_separator),
        // unlike tv_settings_menu_option_privacy_separator above.
        View tvSettingsAndroidSettingsSeparator = rootView.findViewById(R.id.tv_settings_android_settings_separator);
        if (tvSettingsAndroidSettingsSeparator == null) {
            throw missing(rootView, R.id.tv_settings_android_settings_separator);
        }
        View tvSettingsRemoteSettingsSeparator = rootView.findViewById(R.id.tv_settings_remote_settings_separator);
        if (tvSettingsRemoteSettingsSeparator == null) {
            throw missing(rootView, R.id.tv_settings_remote_settings_separator);
        }
        // Reached only when all twenty-two lookups succeed; the FrameLayout cast runs then, so a
        // root of another class fails here despite complete children.
        return new SettingsMenuBinding((FrameLayout) rootView, scrollView, tvSettingsMenuSettingsText, whosWatchingParentContainer, tvSettingsMenuOptionWhosWatching, tvSettingsMenuOptionProfiles, tvSettingsMenuOptionParentalText, tvSettingsMenuOptionHelp, tvSettingsMenuOptionDeviceInfo, tvSettingsMenuOptionPrivacy, tvSettingsMenuOptionFilterOttApps, tvSettingsMenuOptionLegal, tvSettingsMenuAndroidSettings, tvSettingsMenuRemoteSettings, tvSettingsMenuOptionSignOut, whosWatchingSeparator, profilesSeparator, parentalSeparator, tvSettingsMenuOptionPrivacySeparator, tvSettingsMenuOptionFilterOttAppsSeparator, legalSeparator, tvSettingsAndroidSettingsSeparator, tvSettingsRemoteSettingsSeparator);
    }

    private static NullPointerException missing(View rootView, int id) {
        // getResourceName yields the package:type/entry name, so when the last-checked view is
        // absent the message ends in id/tv_settings_remote_settings_separator.
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
