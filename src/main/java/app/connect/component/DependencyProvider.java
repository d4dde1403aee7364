package app.connect.component;

import com.symerex.client.connect.core.epg.EpgRepository;
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler;
import com.symerex.client.connect.core.ott.OttAppProvider;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.rest.GuideAPI;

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
}
