package platform;

/**
 * The app's settings holder for an unmanaged consumer device outside dev mode. The static
 * accessors callers spell (instance, current, settings, features, appSession) all name the one
 * shared INSTANCE.
 */
public class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();
    public static final AppConfig instance = INSTANCE;
    public static final AppConfig current = INSTANCE;
    public static final AppConfig settings = INSTANCE;
    public static final AppConfig features = INSTANCE;
    public static final AppConfig appSession = INSTANCE;

    /** Index of the first item, where a list position starts. */
    public static final int DEFAULT_INDEX = 0;

    /** Offline mode (continue without a login attempt when offline) is off. */
    private static final OfflineConfig OFFLINE_CONFIG = new OfflineConfig(false);

    /** The device is not run by an operator (unmanaged). */
    public boolean isManaged = false;
    /** Managed-device reporting is off on a consumer device. */
    public boolean managedDevicesEnabled = false;
    /** The network status is checked again when the connection changes. */
    public boolean enabled = true;
    /** A failed task fails its sequence. */
    public boolean ignoreTaskErrors = false;
    /** A login is required; the login checks it gates stay in force. */
    public boolean loginRequired = true;
    /** A fatal error closes the app rather than restarting it. */
    public boolean restartOnError = false;
    /** The system settings sections are shown. */
    public boolean systemSettingsEnabled = true;
    /** The recording meter keeps its settings icon. */
    public boolean hideSettingsIcon = false;
    /** Playback errors offline show the error rather than a retry prompt. */
    public boolean isRetryOnProfilesLoad = false;
    /** Back on the HPT screen goes to TV rather than exiting the app. */
    public boolean exitOnBack = false;
    /** A login without internet shows the try-again alert, not the settings alert. */
    public boolean noInternetSettingAlertEnabled = false;
    /** No other handler has taken the back key. */
    public boolean backKeyHandled = false;
    /** The BTE 1.0 UX mode is off. */
    public boolean bte1Enabled = false;
    /** The now-playing menu item is kept. */
    public boolean isNowPlayingEnabled = true;
    /** Sessions count as offline only when the network is down. */
    public boolean checkConnectivity = true;
    /** A failed interactive login reports logged out instead of prompting again. */
    public boolean retryOnFailure = false;
    /** The viewing session is live until the standby timer expires it; a standby screen timing out outside it closes the app. */
    public boolean active = true;
    /** The apps screen can be opened (deep links to apps; settings open without recordings beneath). */
    public boolean appsEnabled = true;

    /** Non-series content with a series id is looked up by its series. */
    public static boolean isSeriesLookupEnabled() {
        return true;
    }

    /** The DRM LM server URL (3.1), read at run time from the client config entry "drm_lm_server_url_31". */
    public java.net.URL getDrmLMServerURL31() throws java.net.MalformedURLException {
        return new java.net.URL(com.symerex.client.connect.core.ServiceAccessor.getClientConfig().getString("drm_lm_server_url_31"));
    }

    public static OfflineConfig getOfflineConfig() {
        return OFFLINE_CONFIG;
    }

    /** Whether the offline shortcut is allowed. */
    public static final class OfflineConfig {
        private final boolean enabled;

        public OfflineConfig(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
