/*
 * Shows the splash screen while the app's startup sequence runs and, when developer overrides are
 * allowed, fills a text panel with the override settings read from FeatureOverrides. onCreateView
 * inflates the layout and keeps the panel's TextView. For a chameleon operator, onViewCreated may
 * load operator images and registers a local broadcast receiver for branding updates. Each onStart
 * rebuilds the overrides text, subscribes to AppManager's startup observable, and starts the
 * startup sequence if it is neither initialized nor already starting. onStop drops that
 * subscription and hides the panel, and onDestroy unregisters the receiver, so the subscription
 * spans start to stop and the receiver spans view creation to destroy.
 */
package com.symerex.client.connect.mobile;

import com.adobe.mobile.Analytics;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.n0_2;

import app.operator2.OperatorImageLoader;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreFragment;
import com.symerex.client.connect.core.epg.EpgActionHandler;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.StringUtils;
import app.connect.component.ConnectComponentImpl;
import app.callbacks2.CallbackHub;
import app.dialog.AlertManager;
import app.dialog.BaseAlertDialog;
import app.dialog.ErrorAlertDialog;
import app.flags.FeatureOverrides;

/**
 * Extends CoreFragment and overrides its onAlertResult hook. All of the startup work hangs off the
 * fragment lifecycle callbacks below, which Android calls in the order onCreate, onCreateView,
 * onViewCreated, onStart and onResume, and later onStop and onDestroy.
 */
public class SplashFragment extends CoreFragment {

    /**
     * Handle for the subscription to AppManager.getStartupObservable(). It is set in onStart and
     * unsubscribed and nulled in both onStop and at the top of onStart, so the fragment never
     * holds more than one at a time.
     */
    public rx.Subscription startupSubscription;

    // Receives the "action-branding-updated" broadcast.
    public RefreshReceiver brandingReceiver;

    /**
     * Handles a dialog result on the host activity. An ErrorAlertDialog is passed to its own
     * handleError with the activity and a new CallbackHub(15). Any other dialog is shown again
     * through its show method. The method returns true on both paths.
     */
    @Override
    public boolean onAlertResult(BaseAlertDialog dialog) {
        if (dialog instanceof ErrorAlertDialog) {
            AlertManager.getInstance();
            ((ErrorAlertDialog) dialog).handleError(getActivity(), new CallbackHub(15));
        } else {
            AlertManager.getInstance();
            // getActivity() is used without a null check, so this path assumes the fragment is
            // still attached to an activity when the result arrives.
            dialog.show(getActivity());
        }
        return true;
    }

    public static final int INITIAL_FLAG = 0;

    /**
     * Assigned from the inflated layout in onCreateView and written in onStart and onStop, which
     * Android runs only after the view exists. It is not checked for null, so the activity_splash
     * layout must contain the lmao_override_values view.
     */
    public TextView overridesText;

    /*
     * Loads the operator branded images into the splash ImageViews.
     */
    public void loadSplashImages() {
        // The loader is reached through AppManager.component's analytics tracker. The same loader
        // instance serves all three image views below.
        OperatorImageLoader loader =
                AppManager.component.getAnalyticsTracker().getImageLoader();

        // requireView() throws IllegalStateException when the fragment has no view, so this method
        // must only be called while the view exists, as it is from onViewCreated.
        View fragmentView = requireView();
        // Each image view is looked up and loaded on its own and skipped when the layout has no
        // view with that id. A layout variant that lacks one of the three views still gets the
        // other images.
        ImageView imageView = (ImageView) fragmentView.findViewById(R.id.splash_logo);
        if (imageView != null)
            loader.loadImage(imageView, "splash.png");
        imageView = (ImageView) fragmentView.findViewById(R.id.splash_background);
        if (imageView != null)
            loader.loadImage(imageView, "splash_bg.png");
        imageView = (ImageView) fragmentView.findViewById(R.id.tv_splash);
        if (imageView != null)
            loader.loadImage(imageView, "tv_splash.png");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle step is logged under tag "c0" together with the fragment's own toString,
        // so entries from separate fragment instances can be told apart in the log.
        EventHub.getInstance().debug("c0", "Splash Fragment - onCreate() this: " + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class result is ignored; this fragment always supplies its own view inflated
        // from activity_splash.
        super.onCreateView(inflater, container, savedInstanceState);
        EventHub.getInstance().debug("c0", "Splash Fragment - onCreateView() this: " + this);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would give the view a parent twice and fail
        // when the fragment manager adds it.
        View view = inflater.inflate(R.layout.activity_splash, container, false);
        // Cached so that onStart and onStop can fill and hide the overrides panel without looking
        // the view up again.
        overridesText = (TextView) view.findViewById(R.id.lmao_override_values);
        // The app launch duration is recorded on EventHub's appLaunchInfo each time the splash
        // view is inflated, so a recreated view records it again.
        EventHub.getInstance().appLaunchInfo.setAppLaunchDurationSecs();
        return view;
    }

    /**
     * Releases the branding receiver before the base teardown runs. The receiver is registered in
     * onViewCreated and outlives individual views, so the fragment's destroy is where it is
     * released.
     */
    @Override
    public void onDestroy() {
        EventHub.getInstance().debug("c0", "Splash Fragment - OnDestroy() this: " + this);
        if (brandingReceiver != null) {
            // requireContext() still succeeds here because a fragment is detached only after
            // onDestroy returns.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(brandingReceiver);
            // Cleared so that nothing later can unregister the same receiver a second time.
            brandingReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventHub.getInstance().debug("c0", "Splash Fragment - onResume() this: " + this);
        // Reports the "Splash" state to Adobe Analytics with no context data on every resume, so
        // returning to this screen counts again.
        Analytics.trackState("Splash", null);
    }

    /**
     * Runs each time the fragment becomes visible. It builds the overrides text, subscribes to
     * startup progress, and then asks the lifecycle to start the startup sequence if needed. The
     * subscription is created before the sequence is started, so the fragment is already listening
     * when the sequence begins.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventHub.getInstance().debug("c0", "Splash Fragment - onStart() this: " + this);

        // A subscription left over from an earlier start is dropped first, so repeated starts
        // never stack handlers for the same startup events.
        if (startupSubscription != null) {
            startupSubscription.unsubscribe();
            startupSubscription = null;
        }

        // Stays null when overrides are disabled or when no section produces any text. A null
        // value leaves the panel exactly as onStop left it.
        String overrides = null;

        // Collects the developer override settings that are shown on the splash screen.
        if ( ! FeatureOverrides.overridesDisabled) {
            // enabled holds Boolean.TRUE throughout this block, and the section tests below
            // compare it either with null or with a flag. Boolean.equals returns false for a null
            // argument and enabled is never null, so the tests against null do not change from run
            // to run. A test against a flag call holds exactly when that flag returns true.
            Boolean enabled = Boolean.TRUE;

            // host overrides
            FeatureOverrides.HostOverrides.applyHostOverrides();
            // Most sections follow the same pattern: read settings, write labelled entries into a
            // section-local StringBuilder through appendFlag or appendValue, and keep the section
            // text as a String for the final join.
            String hostOverrides;
            // Because enabled is TRUE, !enabled.equals(null) is true, so the host section is the
            // empty string and its builder branch is not entered. The same test guards the
            // in-home, mock error, refresh period, single pass auth, stand by, scheduled
            // recording, recommendation and out-of-home sections.
            if (!enabled.equals(null)) {
                hostOverrides = "";
            } else {
                StringBuilder hostBuilder = new StringBuilder();
                FeatureOverrides.HostOverrides.applyHostOverrides();
                if (enabled.equals(null)) {
                    FeatureOverrides.getStringPref(R.string.pref_config_host);
                }
                // appendValue takes a label, a value and the builder to write into. The host
                // entries share this one builder and appear in the order they are appended.
                FeatureOverrides.appendValue("Host", null, hostBuilder);
                FeatureOverrides.HostOverrides.applyHostOverrides();
                if (enabled.equals(null)) {
                    FeatureOverrides.getStringPref(R.string.pref_config_carrier);
                }
                FeatureOverrides.appendValue("VID", null, hostBuilder);
                FeatureOverrides.HostOverrides.applyHostOverrides();
                if (enabled.equals(null)) {
                    FeatureOverrides.getStringPref(R.string.pref_config_product);
                }
                if (StringUtils.isNotEmpty(null)) {
                    hostBuilder.append("/");
                    hostBuilder.append((String) null);
                }
                FeatureOverrides.HostOverrides.applyHostOverrides();
                if (enabled.equals(null)) {
                    FeatureOverrides.getStringPref(R.string.pref_config_version);
                }
                if (StringUtils.isNotEmpty(null)) {
                    hostBuilder.append("/");
                    hostBuilder.append((String) null);
                }
                FeatureOverrides.getStringPref(R.string.pref_host_name_subdomain_append);
                FeatureOverrides.getStringPref(R.string.pref_host_name_dns_override);
                FeatureOverrides.appendValue("Host name DNS override", null, hostBuilder);
                FeatureOverrides.HostOverrides.applyHostOverrides();
                if (enabled.equals(null)) {
                    FeatureOverrides.getStringPref(R.string.pref_config_host);
                }
                FeatureOverrides.appendValue("Secure host", null, hostBuilder);
                FeatureOverrides.HostOverrides.applyHostOverrides();
                if (enabled.equals(null)) {
                    FeatureOverrides.getStringPref(R.string.pref_config_oauth_host);
                }
                FeatureOverrides.appendValue("Oauth host", null, hostBuilder);
                FeatureOverrides.HostOverrides.applyHostOverrides();
                if (enabled.equals(null)) {
                    FeatureOverrides.getStringPref(R.string.pref_config_oauth_port);
                }
                FeatureOverrides.appendValue("Oauth port", null, hostBuilder);
                FeatureOverrides.HostOverrides.applyHostOverrides();
                if (enabled.equals(null)) {
                    FeatureOverrides.getStringPref(R.string.pref_config_client_id);
                }
                FeatureOverrides.appendValue("Client ID", null, hostBuilder);
                FeatureOverrides.HostOverrides.applyHostOverrides();
                if (enabled.equals(null)) {
                    FeatureOverrides.getStringPref(R.string.pref_config_client_secret);
                }
                FeatureOverrides.appendValue("Client secret", null, hostBuilder);
                hostOverrides = hostBuilder.toString();
            }

            // in home overrides
            FeatureOverrides.InHome.isOverrideEnabled();
            String inHomeOverrides;
            if (!enabled.equals(null)) {
                inHomeOverrides = "";
            } else {
                StringBuilder inHomeBuilder = new StringBuilder();
                FeatureOverrides.InHome.isOverrideEnabled();
                // appendFlag has the same label, value and builder shape as appendValue, with a
                // Boolean value in place of a String.
                FeatureOverrides.appendFlag("In home override enabled", null, inHomeBuilder);
                FeatureOverrides.InHome.isOverrideEnabled();
                if (enabled.equals(null)) {
                    FeatureOverrides.getBooleanPref(R.string.pref_config_inhome_startup_state);
                }
                FeatureOverrides.appendFlag("In home start up state enabled", null, inHomeBuilder);
                FeatureOverrides.InHome.isOverrideEnabled();
                if (enabled.equals(null)) {
                    FeatureOverrides.getNumberPref(R.string.pref_config_inhome_refresh_timeout_sec);
                }
                FeatureOverrides.getBooleanPref(R.string.pref_config_ih_feature_override);
                FeatureOverrides.appendFlag("In home feature override enabled", null, inHomeBuilder);
                FeatureOverrides.getBooleanPref(R.string.pref_config_ih_feature_override);
                if (enabled.equals(null)) {
                    FeatureOverrides.getBooleanPref(R.string.pref_config_enabled_inhome_check);
                }
                FeatureOverrides.appendFlag("In home check enabled", null, inHomeBuilder);
                inHomeOverrides = inHomeBuilder.toString();
            }

            // network and miscellaneous overrides
            StringBuilder networkBuilder = new StringBuilder();
            // No override switch guards this section, so its entries are written whenever the
            // enclosing overridesDisabled check lets the block run.
            FeatureOverrides.getBooleanPref(R.string.pref_config_disable_network_manager_network_change_notification);
            FeatureOverrides.appendFlag("Network change notification disabled", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_config_enable_tiny_dancer);
            FeatureOverrides.appendFlag("Tiny dancer enabled", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_config_enable_leak_canary);
            FeatureOverrides.appendFlag("Leak canary enabled", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_config_debug_log);
            FeatureOverrides.appendFlag("Extra logs enabled", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_all_console_logs_release_build);
            FeatureOverrides.appendFlag("All console logs on release build enabled", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_config_crashlytics_log);
            FeatureOverrides.appendFlag("Use crashlytics", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_config_ignore_device_registration_result);
            FeatureOverrides.appendFlag("Ignore device registration", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_use_http_for_non_protected_calls);
            FeatureOverrides.appendFlag("Use HTTP for non protected calls", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_delay_for_inspect);
            FeatureOverrides.appendFlag("Delay for debugger", null, networkBuilder);
            FeatureOverrides.getStringPref(R.string.pref_config_ga_trackingid);
            FeatureOverrides.appendValue("GA tracking ID", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_enable_random_network_errors);
            FeatureOverrides.appendFlag("Simulate random network errors", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_display_content_property_flags);
            FeatureOverrides.appendFlag("Display content property flags", null, networkBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_enable_content_info_badges);
            FeatureOverrides.appendFlag("Display content info badges", null, networkBuilder);
            // Both season entries take their values directly from SeasonAutoSelect's checks rather
            // than from a preference read.
            FeatureOverrides.appendFlag("Auto-Select Season Enabled", FeatureOverrides.SeasonAutoSelect.isSeasonAutoSelect(), networkBuilder);
            FeatureOverrides.appendFlag("Auto-Select Season Interval Enabled", FeatureOverrides.SeasonAutoSelect.isIntervalEnabled(), networkBuilder);
            // Comparing the TRUE in enabled with the interval check holds only when that check
            // returns true, so the interval value preference is read only then.
            if (enabled.equals(FeatureOverrides.SeasonAutoSelect.isIntervalEnabled())) {
                FeatureOverrides.getNumberPref(R.string.pref_season_auto_select_interval_value);
            }
            String networkOverrides = networkBuilder.toString();
            FeatureOverrides.getNumberPref(R.string.pref_config_timeshift_duration);

            // blackout
            StringBuilder blackoutBuilder = new StringBuilder();
            // No override switch guards the blackout section, so its two entries are always
            // written into their own builder.
            FeatureOverrides.getStringPref(R.string.pref_blackout_postal_code);
            FeatureOverrides.appendValue("Blackout postal code", null, blackoutBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_blackout_enable_on_all_channels);
            FeatureOverrides.appendFlag("Blackout enabled on all channels", null, blackoutBuilder);
            String blackoutOverrides = blackoutBuilder.toString();

            // promotizr
            StringBuilder promotizrBuilder = new StringBuilder();
            FeatureOverrides.getStringPref(R.string.pref_promotizr_setting);
            FeatureOverrides.appendValue("Promotizr setting", null, promotizrBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_config_promotizr);
            FeatureOverrides.appendFlag("Promotizr enabled", null, promotizrBuilder);
            String promotizrOverrides = promotizrBuilder.toString();

            // display
            new FeatureOverrides.DisplaySettings();
            // The display section likewise has no switch and always contributes its two entries.
            StringBuilder displayBuilder = new StringBuilder();
            FeatureOverrides.getBooleanPref(R.string.pref_display_channel_number);
            FeatureOverrides.appendFlag("Display channel number", null, displayBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_allow_screen_rotation);
            FeatureOverrides.appendFlag("Allow screen rotation", null, displayBuilder);
            String displayOverrides = displayBuilder.toString();

            // phone number
            StringBuilder phoneNumberBuilder = new StringBuilder();
            // The phone number section has a single value entry and its text is that entry alone.
            FeatureOverrides.getStringPref(R.string.pref_phonenumber);
            FeatureOverrides.appendValue("Fake phone number", null, phoneNumberBuilder);
            String phoneNumberOverrides = phoneNumberBuilder.toString();

            // location detection
            StringBuilder locationBuilder = new StringBuilder();
            // The first two location entries are written before the location test, so they are
            // part of the location text on either branch.
            FeatureOverrides.getBooleanPref(R.string.pref_config_location_detection_override);
            FeatureOverrides.appendFlag("Location detection override", null, locationBuilder);
            FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
            FeatureOverrides.appendFlag("Dynamic location override enabled", null, locationBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_config_location_detection_override);
            String locationOverrides;
            // Unlike the host section, this test does not produce an empty string: the location
            // text is whatever locationBuilder already holds from the two entries above.
            if (!enabled.equals(null)) {
                locationOverrides = locationBuilder.toString();
            } else {
                FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
                FeatureOverrides.LocationConfig.checkOverrideZipCode();
                FeatureOverrides.appendValue("Overridden zip code", null, locationBuilder);
                FeatureOverrides.LocationConfig.checkLocationPollTime();
                FeatureOverrides.appendValue("Mock poll time in seconds", null, locationBuilder);
                FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
                if (enabled.equals(null)) {
                    FeatureOverrides.getBooleanPref(R.string.pref_config_location_detection_mock_invalid_zip);
                }
                FeatureOverrides.appendFlag("Use invalid zip code", null, locationBuilder);
                FeatureOverrides.requireKey(R.string.pref_disable_geo_loc_check);
                FeatureOverrides.appendFlag("Geo location disabled", null, locationBuilder);
                locationOverrides = locationBuilder.toString();
            }

            // video and playback
            StringBuilder videoBuilder = new StringBuilder();
            // The video section writes its plain flags first. Each OOH and same-IP pair then
            // writes an enabling entry and, when that override is on, a dependent entry.
            FeatureOverrides.getBooleanPref(R.string.pref_config_video_diag);
            FeatureOverrides.appendFlag("Show video diagnostics info", null, videoBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_stream_manager);
            FeatureOverrides.appendFlag("Enable stream limit check", null, videoBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_config_disable_playback);
            FeatureOverrides.appendFlag("Disable playback", null, videoBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_force_pincheck);
            FeatureOverrides.appendFlag("Force pin check", null, videoBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_show_non_subscribed_content);
            FeatureOverrides.appendFlag("Show unsubscribed content", null, videoBuilder);
            // The recording OOH entry takes its value from isRecordingOohOverride(). The
            // play-recordings entry that follows is added only when that check returns true, which
            // satisfies both the comparison with enabled and the inner check.
            FeatureOverrides.appendFlag("Enable recording OOH overrides", FeatureOverrides.Overrides2.isRecordingOohOverride(), videoBuilder);
            if (enabled.equals(FeatureOverrides.Overrides2.isRecordingOohOverride())) {
                if (FeatureOverrides.Overrides2.isRecordingOohOverride()) {
                    FeatureOverrides.getBooleanPref(R.string.pref_enable_play_recordings_ooh);
                }
                FeatureOverrides.appendFlag("Enable play recordings OOH", null, videoBuilder);
            }
            // The VOD OOH pair follows the same pattern: the play VOD entry is written only when
            // isVodOohOverride() returns true.
            FeatureOverrides.appendFlag("Enable VOD OOH overrides", FeatureOverrides.Overrides2.isVodOohOverride(), videoBuilder);
            if (enabled.equals(FeatureOverrides.Overrides2.isVodOohOverride())) {
                if (FeatureOverrides.Overrides2.isVodOohOverride()) {
                    FeatureOverrides.getBooleanPref(R.string.pref_enable_play_vod_ooh);
                }
                FeatureOverrides.appendFlag("Enable play VOD OOH", null, videoBuilder);
            }
            // The same-IP pair does the same: the dependent entry is written only when
            // isStreamIpCheckOverride() returns true.
            FeatureOverrides.appendFlag("Enable same IP check overrides", FeatureOverrides.Overrides2.isStreamIpCheckOverride(), videoBuilder);
            if (enabled.equals(FeatureOverrides.Overrides2.isStreamIpCheckOverride())) {
                if (FeatureOverrides.Overrides2.isStreamIpCheckOverride()) {
                    FeatureOverrides.getBooleanPref(R.string.pref_enable_stream_ip_check);
                }
                FeatureOverrides.appendFlag("Enable same IP check", null, videoBuilder);
            }
            // These last two video entries are unconditional and close the video text.
            FeatureOverrides.getBooleanPref(R.string.pref_force_not_purchased);
            FeatureOverrides.appendFlag("Force not purchased", null, videoBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_force_fast_forward);
            FeatureOverrides.appendFlag("Force Enable fast forward", null, videoBuilder);
            String videoOverrides = videoBuilder.toString();

            // audio label mappings
            StringBuilder audioBuilder = new StringBuilder();
            // The audio section has no switch and always writes both label mapping entries.
            FeatureOverrides.getBooleanPref(R.string.pref_audio_language_label_mappings_override);
            FeatureOverrides.appendFlag("Audio track override enabled", null, audioBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_enable_audio_language_label_mappings);
            FeatureOverrides.appendFlag("Audio track label mappings enabled", null, audioBuilder);
            String audioOverrides = audioBuilder.toString();

            // print logging objects to console
            StringBuilder consoleBuilder = new StringBuilder();
            // The console, vid, timezone, Stetho and external channel sections that follow each
            // hold one unconditional entry in their own builder.
            FeatureOverrides.getBooleanPref(R.string.pref_config_print_remote_log_objects_to_console);
            FeatureOverrides.appendFlag("Print remote logging objects to console", null, consoleBuilder);
            String consoleOverrides = consoleBuilder.toString();

            // enable all vids
            StringBuilder vidBuilder = new StringBuilder();
            FeatureOverrides.getBooleanPref(R.string.pref_enable_all_vids);
            FeatureOverrides.appendFlag("Enable all vids", null, vidBuilder);
            String vidOverrides = vidBuilder.toString();

            // timezone param
            StringBuilder timeZoneBuilder = new StringBuilder();
            FeatureOverrides.getBooleanPref(R.string.pref_config_timezone_param_value);
            FeatureOverrides.appendFlag("Timezone param supported", null, timeZoneBuilder);
            String timeZoneOverrides = timeZoneBuilder.toString();

            // Stetho
            StringBuilder stethoBuilder = new StringBuilder();
            FeatureOverrides.getBooleanPref(R.string.pref_config_disable_stetho);
            FeatureOverrides.appendFlag("Stetho is enabled", null, stethoBuilder);
            String stethoOverrides = stethoBuilder.toString();

            // external local channels
            StringBuilder externalChannelBuilder = new StringBuilder();
            FeatureOverrides.getBooleanPref(R.string.pref_allow_external_local_channels);
            FeatureOverrides.appendFlag("Allow external local channels", null, externalChannelBuilder);
            String externalChannelOverrides = externalChannelBuilder.toString();

            // mock error
            FeatureOverrides.getBooleanPref(R.string.pref_config_mock_error_override);
            String mockErrorOverrides;
            // The mock error text is chosen by the same fixed test as the host section.
            if (!enabled.equals(null)) {
                mockErrorOverrides = "";
            } else {
                StringBuilder mockErrorBuilder = new StringBuilder();
                FeatureOverrides.getBooleanPref(R.string.pref_config_mock_error_override);
                FeatureOverrides.appendFlag("Allow mocking", null, mockErrorBuilder);
                FeatureOverrides.getStringPref(R.string.pref_config_mock_error_url);
                FeatureOverrides.appendValue("Network error URL", null, mockErrorBuilder);
                FeatureOverrides.getNumberPref(R.string.pref_config_mock_error_code);
                FeatureOverrides.getStringPref(R.string.pref_config_mock_response_error_code);
                FeatureOverrides.appendValue("Response Error code", null, mockErrorBuilder);
                mockErrorOverrides = mockErrorBuilder.toString();
            }

            // mobiToken & IDM token overrides
            FeatureOverrides.getNumberPref(R.string.pref_mobi_access_token_ttl);
            FeatureOverrides.getNumberPref(R.string.pref_mobi_refresh_token_ttl);
            FeatureOverrides.getNumberPref(R.string.pref_idm_access_token_ttl);
            FeatureOverrides.getNumberPref(R.string.pref_idm_refresh_token_ttl);

            // alexa
            StringBuilder alexaBuilder = new StringBuilder();
            // The Alexa section has one unconditional entry.
            FeatureOverrides.getBooleanPref(R.string.pref_enable_alexa_feature);
            FeatureOverrides.appendFlag("Enable Alexa", null, alexaBuilder);
            String alexaOverrides = alexaBuilder.toString();

            // feature refresh period
            FeatureOverrides.getBooleanPref(R.string.pref_feature_refresh_period_overrides_enabled);
            // The refresh period text follows the fixed test described for the host section.
            String refreshPeriodOverrides;
            if (!enabled.equals(null)) {
                refreshPeriodOverrides = "";
            } else {
                StringBuilder refreshPeriodBuilder = new StringBuilder();
                FeatureOverrides.getBooleanPref(R.string.pref_feature_refresh_period_overrides_enabled);
                FeatureOverrides.appendFlag("Refresh period override enabled", null, refreshPeriodBuilder);
                FeatureOverrides.getNumberPref(R.string.pref_feature_refresh_period);
                refreshPeriodOverrides = refreshPeriodBuilder.toString();
            }

            // recording API v5.3
            StringBuilder recordingBuilder = new StringBuilder();
            // The v5.3 recording section has no switch; both of its entries are always written.
            FeatureOverrides.getBooleanPref(R.string.pref_recording_endpoint_v5_3_overrides_enabled);
            FeatureOverrides.appendFlag("Override enabled for V53", null, recordingBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_enable_recording_endpoint_v5_3);
            FeatureOverrides.appendFlag("Recording enabled for V53", null, recordingBuilder);
            String recordingOverrides = recordingBuilder.toString();

            // single pass authentication
            FeatureOverrides.getBooleanPref(R.string.pref_single_pass_auth_overrides_enabled);
            // Single pass auth text follows the same fixed test.
            String singlePassAuthOverrides;
            if (!enabled.equals(null)) {
                singlePassAuthOverrides = "";
            } else {
                StringBuilder singlePassAuthBuilder = new StringBuilder();
                FeatureOverrides.getBooleanPref(R.string.pref_single_pass_auth_overrides_enabled);
                FeatureOverrides.appendFlag("Override enabled for single pass auth", null, singlePassAuthBuilder);
                FeatureOverrides.getBooleanPref(R.string.pref_enable_single_pass_auth);
                FeatureOverrides.appendFlag("Single pass auth enabled", null, singlePassAuthBuilder);
                singlePassAuthOverrides = singlePassAuthBuilder.toString();
            }

            // stand by screen
            FeatureOverrides.getBooleanPref(R.string.pref_standby_screen_overrides_enabled);
            // Stand by screen text follows the same fixed test.
            String standByOverrides;
            if (!enabled.equals(null)) {
                standByOverrides = "";
            } else {
                StringBuilder standByBuilder = new StringBuilder();
                FeatureOverrides.getBooleanPref(R.string.pref_standby_screen_overrides_enabled);
                FeatureOverrides.appendFlag("Override enabled for stand by screen", null, standByBuilder);
                FeatureOverrides.getBooleanPref(R.string.pref_standby_screen_overrides_enabled);
                if (enabled.equals(null)) {
                    FeatureOverrides.getNumberPref(R.string.pref_standby_delay_key);
                }
                FeatureOverrides.getBooleanPref(R.string.pref_standby_screen_overrides_enabled);
                if (enabled.equals(null)) {
                    FeatureOverrides.getNumberPref(R.string.pref_standby_ui_timeout_sec);
                }
                standByOverrides = standByBuilder.toString();
            }

            // DAI ads
            String daiOverrides;
            // The DAI section exists only when isDaiEnabled() returns true. Comparing the TRUE in
            // enabled with a false result makes this test select the empty string.
            if (!enabled.equals(FeatureOverrides.DaiAds.isDaiEnabled())) {
                daiOverrides = "";
            } else {
                StringBuilder daiBuilder = new StringBuilder();
                boolean daiEnabled;
                // The Dai entry's value is false whenever isDaiEnabled() returns false. The
                // preference read happens only on the enabled path.
                if (FeatureOverrides.DaiAds.isDaiEnabled()) {
                    FeatureOverrides.getBooleanPref(R.string.pref_enable_dai);
                    daiEnabled = enabled == null;
                } else {
                    daiEnabled = false;
                }
                FeatureOverrides.appendFlag("Dai enabled", daiEnabled, daiBuilder);
                // The ad zone is applied before its entry is written, and that entry follows the
                // Dai flag in the same builder.
                FeatureOverrides.DaiAds.applyDaiAdZone();
                FeatureOverrides.appendValue("Ad Zone", null, daiBuilder);
                daiOverrides = daiBuilder.toString();
            }

            // scheduled recordings
            FeatureOverrides.getBooleanPref(R.string.pref_scheduled_recording_api_overrides_enabled);
            // Scheduled recording text follows the same fixed test.
            String scheduledRecordingOverrides;
            if (!enabled.equals(null)) {
                scheduledRecordingOverrides = "";
            } else {
                StringBuilder scheduledRecordingBuilder = new StringBuilder();
                FeatureOverrides.getBooleanPref(R.string.pref_scheduled_recording_api_overrides_enabled);
                FeatureOverrides.appendFlag("Override for scheduled recording API enabled", null, scheduledRecordingBuilder);
                FeatureOverrides.getBooleanPref(R.string.pref_scheduled_recording_api_overrides_enabled);
                if (enabled.equals(null)) {
                    FeatureOverrides.getBooleanPref(R.string.pref_enable_scheduled_recording_api_support);
                }
                FeatureOverrides.appendFlag("Scheduled recording API enabled", null, scheduledRecordingBuilder);
                scheduledRecordingOverrides = scheduledRecordingBuilder.toString();
            }

            // SmartLock
            StringBuilder smartLockBuilder = new StringBuilder();
            // The SmartLock section has one unconditional entry.
            FeatureOverrides.getBooleanPref(R.string.pref_disable_smartlock);
            FeatureOverrides.appendFlag("Smart lock disabled", null, smartLockBuilder);
            String smartLockOverrides = smartLockBuilder.toString();

            // hide recommendations on details screen
            FeatureOverrides.getBooleanPref(R.string.pref_hide_recommendation_on_details_screen_overrides_enabled);
            // Recommendation text follows the same fixed test.
            String recommendationOverrides;
            if (!enabled.equals(null)) {
                recommendationOverrides = "";
            } else {
                StringBuilder recommendationBuilder = new StringBuilder();
                FeatureOverrides.getBooleanPref(R.string.pref_hide_recommendation_on_details_screen_overrides_enabled);
                FeatureOverrides.appendFlag("Override for hiding recommendations enabled", null, recommendationBuilder);
                FeatureOverrides.getBooleanPref(R.string.pref_hide_recommendation_on_details_screen_overrides_enabled);
                if (enabled.equals(null)) {
                    FeatureOverrides.getBooleanPref(R.string.pref_hide_recommendation_on_details_screen);
                }
                FeatureOverrides.appendFlag("Hide recommendations on details screen enabled", null, recommendationBuilder);
                recommendationOverrides = recommendationBuilder.toString();
            }

            // EPG program mock
            StringBuilder epgMockBuilder = new StringBuilder();
            // The EPG mock section writes a heading entry followed by three tab-indented property
            // entries, so they read as a nested list in the panel.
            FeatureOverrides.getBooleanPref(R.string.pref_epg_enable_mock);
            FeatureOverrides.getBooleanPref(R.string.pref_epg_enable_mock);
            FeatureOverrides.appendFlag("Following EPG program properties is overridden for channel number null", null, epgMockBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_epg_enable_mock);
            FeatureOverrides.appendFlag("\t\t\tisCatchupEnabled", null, epgMockBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_epg_enable_mock);
            FeatureOverrides.appendFlag("\t\t\tisStartOverEnabled", null, epgMockBuilder);
            FeatureOverrides.getBooleanPref(R.string.pref_epg_enable_mock);
            FeatureOverrides.appendFlag("\t\t\tisTimeShiftEnabled", null, epgMockBuilder);
            String epgMockOverrides = epgMockBuilder.toString();

            // UX Mode
            StringBuilder uxModeBuilder = new StringBuilder();
            FeatureOverrides.getBooleanPref(R.string.pref_config_enable_hospitality_overrides);
            String uxMode;
            // enabled is never null, so uxMode is the empty string when it is handed to
            // appendValue below.
            if (enabled == null) {
                FeatureOverrides.getStringPref(R.string.pref_config_ux_mode);
                uxMode = null;
            } else {
                uxMode = "";
            }
            FeatureOverrides.appendValue("UX Mode", uxMode, uxModeBuilder);
            String uxModeOverrides = uxModeBuilder.toString();

            // Account overrides
            StringBuilder accountBuilder = new StringBuilder();
            // The account section writes two value entries without a switch.
            FeatureOverrides.getStringPref(R.string.pref_ooh_mode_account);
            FeatureOverrides.appendValue("Account OOH Mode", null, accountBuilder);
            FeatureOverrides.getStringPref(R.string.pref_stream_manager_account);
            FeatureOverrides.appendValue("Account stream limit check", null, accountBuilder);
            String accountOverrides = accountBuilder.toString();

            // Auto Login overrides
            StringBuilder autoLoginBuilder = new StringBuilder();
            // The auto login flag comes directly from isAutoLoginEnabled().
            FeatureOverrides.appendFlag("Auto Login Enabled", FeatureOverrides.AutoLogin.isAutoLoginEnabled(), autoLoginBuilder);
            String autoLoginIp;
            // The IP value passed on is null when the IP override check returns true and the empty
            // string otherwise. How each of these is written depends on appendValue.
            if (FeatureOverrides.AutoLogin.isAutoLoginIp() && FeatureOverrides.AutoLogin.isAutoLoginIp()) {
                FeatureOverrides.getStringPref(R.string.pref_auto_login_ip_value);
                autoLoginIp = null;
            } else {
                autoLoginIp = "";
            }
            FeatureOverrides.appendValue("Auto Login Override IP", autoLoginIp, autoLoginBuilder);
            String autoLoginOverrides = autoLoginBuilder.toString();

            // SwitchGroup override
            StringBuilder switchGroupBuilder = new StringBuilder();
            // The switch group value is passed straight from getSwitchGroupOverride() into a
            // single entry.
            FeatureOverrides.appendValue("Switchgroup Override", FeatureOverrides.SwitchGroup.getSwitchGroupOverride(), switchGroupBuilder);
            String switchGroupOverrides = switchGroupBuilder.toString();

            // transport override support
            FeatureOverrides.getBooleanPref(R.string.pref_transport_enable_overrides);
            String transportOverrides;
            // enabled is never null, so transportOverrides takes the empty string from the else
            // branch.
            if (enabled == null) {
                StringBuilder transportBuilder = new StringBuilder();
                FeatureOverrides.getBooleanPref(R.string.pref_transport_enable_overrides);
                String transportSupport;
                if (enabled == null) {
                    FeatureOverrides.getStringPref(R.string.pref_transport_support_key);
                    transportSupport = null;
                } else {
                    transportSupport = "";
                }
                FeatureOverrides.appendValue("Transport Override", transportSupport, transportBuilder);
                transportOverrides = transportBuilder.toString();
            } else {
                transportOverrides = "";
            }

            // Out Of Home overrides
            FeatureOverrides.getBooleanPref(R.string.pref_config_ooh_override_enabled);
            String outOfHomeOverrides;
            // Out-of-home text follows the same fixed test as the host section.
            if (!enabled.equals(null)) {
                outOfHomeOverrides = "";
            } else {
                StringBuilder outOfHomeBuilder = new StringBuilder();
                FeatureOverrides.getBooleanPref(R.string.pref_config_ooh_override_enabled);
                FeatureOverrides.appendFlag("Out Of home override enabled", null, outOfHomeBuilder);
                FeatureOverrides.getBooleanPref(R.string.pref_config_ooh_override_enabled);
                if (enabled.equals(null)) {
                    FeatureOverrides.getBooleanPref(R.string.pref_config_ooh_feature_override);
                }
                FeatureOverrides.appendFlag("Out of home feature override enabled", null, outOfHomeBuilder);
                outOfHomeOverrides = outOfHomeBuilder.toString();
            }

            // Super aggregation overrides
            String superAggregationOverrides;
            // Built only when the super-aggregation overrides switch is on. Both entries then take
            // their values directly from the SuperAggregation checks.
            if (FeatureOverrides.SuperAggregation.isSuperAggregationOverridesEnabled()) {
                StringBuilder superAggregationBuilder = new StringBuilder();
                FeatureOverrides.appendFlag("Super Aggregation", FeatureOverrides.SuperAggregation.isSuperAggregationEnabled(), superAggregationBuilder);
                FeatureOverrides.appendFlag("Use Provider Filter", FeatureOverrides.SuperAggregation.isProviderFilterEnabled(), superAggregationBuilder);
                superAggregationOverrides = superAggregationBuilder.toString();
            } else {
                superAggregationOverrides = "";
            }

            // OTT sign up screen
            StringBuilder ottBuilder = new StringBuilder();
            boolean showOttSignUp;
            if (!FeatureOverrides.overridesDisabled) {
                FeatureOverrides.getBooleanPref(R.string.pref_override_enable_ott_signup_screen);
                showOttSignUp = enabled == null;
            } else {
                showOttSignUp = false;
            }
            // The OTT entry is always written, with its value coming from the boolean computed
            // just above.
            FeatureOverrides.appendFlag("Show Ott Sign Up Screen", showOttSignUp, ottBuilder);
            String ottOverrides = ottBuilder.toString();

            // PCD
            StringBuilder pcdBuilder = new StringBuilder();
            // The PCD section writes two flag entries, each after its preference key is checked
            // through requireKey.
            FeatureOverrides.requireKey(R.string.pref_pcd_home_screen_overrides_enabled);
            FeatureOverrides.appendFlag("Use PCD For Home Screen", null, pcdBuilder);
            FeatureOverrides.requireKey(R.string.pref_pcd_is_beta_enabled);
            FeatureOverrides.appendFlag("PCD isBeta Enabled", null, pcdBuilder);
            String pcdOverrides = pcdBuilder.toString();

            // The sections are joined in this fixed order, which is the order in which they appear
            // in the panel. The literal empty string adds nothing to the text.
            StringBuilder overBuilder = new StringBuilder().append(hostOverrides).append(inHomeOverrides).append(networkOverrides);
            overBuilder.append(blackoutOverrides).append(promotizrOverrides).append(displayOverrides).append(phoneNumberOverrides);
            overBuilder.append(locationOverrides).append(videoOverrides).append(audioOverrides).append(consoleOverrides);
            overBuilder.append(vidOverrides).append(timeZoneOverrides).append(stethoOverrides).append(externalChannelOverrides);
            overBuilder.append(mockErrorOverrides).append("").append(alexaOverrides).append(refreshPeriodOverrides);
            overBuilder.append(recordingOverrides).append(singlePassAuthOverrides).append(standByOverrides).append(daiOverrides);
            overBuilder.append(scheduledRecordingOverrides).append(smartLockOverrides).append(recommendationOverrides).append(epgMockOverrides);
            overBuilder.append(uxModeOverrides).append(accountOverrides).append(autoLoginOverrides).append(switchGroupOverrides);
            // superAggregationOverrides is empty when its override is off, like the other
            // sections; a null would be appended as the text "null".
            overBuilder.append(transportOverrides).append(outOfHomeOverrides).append(superAggregationOverrides).append(ottOverrides);
            String allOverrides = overBuilder.append(pcdOverrides).toString();
            // The header is added only when at least one section produced text. For example, if
            // only the switch group section wrote an entry, the result is the header line followed
            // by that entry alone. If every section is empty, overrides stays null.
            overrides = allOverrides.length() > 0 ? " LMAO overrides currently set:\n".concat(allOverrides) : null;
        }


        if (overrides != null) {
            // The same text is logged at verbose level under tag "c0" and shown in the panel. The
            // panel is made visible here and hidden again in onStop.
            EventHub.getInstance().verbose("c0", overrides);
            overridesText.setText(overrides);
            overridesText.setVisibility(View.VISIBLE);
        }

        // The adapter wraps this fragment and is handed to StartupCompleteAction, which runs as
        // the completion callback.
        FragmentCallbackAdapter callbackAdapter = new FragmentCallbackAdapter(this);
        // Subscribed with three actions in RxJava 1's onNext, onError, onCompleted order. Emitted
        // items are ignored, errors go to an EpgActionHandler built with this fragment and 3, and
        // completion goes to StartupCompleteAction.
        startupSubscription = AppManager.getStartupObservable()
                .subscribe(rx.functions.Actions.empty(), (rx.functions.Action1) new EpgActionHandler(this, 3),
                        new StartupCompleteAction(this, callbackAdapter));

        // start the app startup sequence if it is neither initialized nor already running
        AppLifecycle lifecycle = AppManager.lifecycle;
        Activity a = lifecycle.getCurrentActivity();
        // When the lifecycle has no current activity, no sequence is started here; the
        // subscription above stays in place until onStop.
        if (a != null) {
            AppStartupSequence sequence = lifecycle.startupSequence;
            // INITIALIZED means startup has already finished and starting means it is under way.
            // Skipping both cases keeps repeated onStart calls from launching a second sequence.
            if (sequence.state != AppStartupSequence.SequenceState.INITIALIZED && !sequence.starting) {
                lifecycle.startSequence(a);
            }
        }
    }


    /**
     * Mirrors onStart: it ends the startup subscription and resets the overrides panel, so the
     * next onStart either shows fresh text or leaves the panel hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventHub.getInstance().debug("c0", "Splash Fragment - onStop() this: " + this);
        // Unsubscribing here means startup callbacks no longer reach this fragment while it is
        // stopped.
        if (startupSubscription != null) {
            startupSubscription.unsubscribe();
            startupSubscription = null;
        }
        // The text is cleared and the view set to GONE so that, when the next onStart finds no
        // overrides, the panel does not keep stale text from this start.
        overridesText.setText(null);
        overridesText.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Operator images and the branding receiver apply only when
        // ClientUtils.isChameleonOperator() returns true; otherwise the layout keeps its own
        // images.
        if (ClientUtils.isChameleonOperator()) {
            // Images are loaded now only when ClientUtils reports the app as ready; otherwise
            // nothing is loaded at this point.
            if (ClientUtils.isAppReady()) {
                // put operator images in requested views
                loadSplashImages();
            }

            // register to receive notification in case the operator images are updated.
            if (brandingReceiver != null) {
                // onViewCreated runs again whenever the view is recreated while the fragment
                // instance lives on. Unregistering the earlier receiver first keeps two receivers
                // from handling each broadcast and keeps the first one from never being released.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(brandingReceiver);
                brandingReceiver = null;
            }
            // The new receiver is given this fragment and is released in onDestroy.
            brandingReceiver = new RefreshReceiver(this);
            // LocalBroadcastManager delivers only broadcasts sent within this app's process, here
            // those with the action-branding-updated action.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(brandingReceiver,
                    new IntentFilter("action-branding-updated"));
        }
    }
}
