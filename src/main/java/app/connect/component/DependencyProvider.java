/*
 * Declares the getters through which app code reaches the shared client services: client
 * configuration, EPG and guide data, recordings, authentication, login and profiles, location
 * checks, networking and REST access, favorites, OTT apps and deep links. Callers get each service
 * only through its getter. The declared return type of a getter, not its name, tells what object a
 * caller receives.
 */
package app.connect.component;

import app.aggregator.TileSource;
import app.captions.MediaUrlBuilder;
import app.localization.LocalizedStrings;
import app.operator2.OperatorConfigLoader;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.dr.DisasterRecoveryManager;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.epg.EpgRepository;
import com.symerex.client.connect.core.favorites.FavoritesManager;
import com.symerex.client.connect.core.location.IpLocationManager;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler;
import com.symerex.client.connect.core.ott.OttAppProvider;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.DeviceInfo;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;

/**
 * The application's dependency graph as its users see it; ConnectComponentImpl builds it.
 */
public interface DependencyProvider {
    ClientConfig getClientConfig();

    EpgRepository getEpgManager();

    GuideAPI getGuideApi();

    OttAppProvider getOttAppProvider();

    OTTDeeplinkHandler getOttDeeplinkHandler();

    RecordingManager getRecordingManager();

    AppPreferences getUserPreferences();

    /**
     * The value returned here is a LocalizedStrings, whatever the getter name suggests.
     */
    LocalizedStrings getNetworkConfig();

    DeviceInfo getDataCache();

    AuthController getAuthController();

    DisasterRecoveryManager getDisasterRecoveryManager();

    EpgDmaManager getEpgDmaManager();

    FavoritesManager getFavoritesManager();

    IpLocationManager getLocationProvider();

    LocationChecker getLocationChecker();

    LoginController getLoginController();

    MediaUrlBuilder getPcdManager();

    ProfileManager getProfileManager();

    NetworkManager getNetworkManager();

    /**
     * The value returned here is an OperatorConfigLoader.
     */
    OperatorConfigLoader getAnalyticsTracker();

    MobiRestConnector getMobiRestConnector();

    /**
     * The return type is written with its full package name because it is not imported.
     */
    app.recents.RecentsRepository getProfileRepository();

    TileSource getSearchRepository();

    /**
     * The return type is likewise fully qualified, so no import is needed for it.
     */
    app.cachebuster.CacheBusterPollingManager getPollingManager();
}
