package com.symerex.client.connect.core;

import com.symerex.client.connect.core.epg.EpgRepository;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.core.networks.NetworkConstants;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.util.VoiceOver;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestURL;

import javax.inject.Provider;
import app.connect.component.ConnectComponentImpl;
import app.connect.component.DependencyProvider;

/**
 * Thin accessor over the component; every getter casts it to ConnectComponentImpl, so another
 * DependencyProvider fails at first use.
 */
public final class ServiceAccessor {

    private VoiceOver voiceOver = null;
    public final DependencyProvider component;

    /**
     * Reads the global dependencies, not this instance's component.
     */
    public static ClientConfig getClientConfig() {return ((ConnectComponentImpl) AppManager.appDependencies).getClientConfig();}

    public ServiceAccessor(final ConnectComponentImpl component) {
        this.component = component;
    }

    public final EpgRepository getEpgRepository() {
        return ((ConnectComponentImpl) component).getEpgManager();
    }

    public final GuideAPI getGuideApi() {
        return ((ConnectComponentImpl) component).getGuideApi();
    }

    public final NetworkManager getNetworkManager() {
        // Provider-backed getters fetch a fresh lookup on each call rather than caching the result
        // here.
        return ((ConnectComponentImpl) component).getNetworkManager();
    }

    public final NetworkConstants getNetworkRepository() {
        return ((ConnectComponentImpl) component).networkConstantsProvider.get();
    }

    /* Getter methods*/
    public final OnDemandRepository getOnDemandManager() {
        return ((ConnectComponentImpl) component).onDemandRepositoryProvider.get();
    }

    public final Provider<ClientConfig> getConfigProvider() {
        return ((ConnectComponentImpl) component).appDependencies.clientConfigProvider;
    }

    public final MobiRestConnector getRestConnector() {
        return ((ConnectComponentImpl) component).getMobiRestConnector();
    }

    public final MobiRestURL getRestUrl() {
        return ((ConnectComponentImpl) component).restUrlProvider.get();
    }

    public final MobiRestConnector getStreamingRestConnector() {
        return ((ConnectComponentImpl) component).noRetryConnectorProvider.get();
    }

    /**
     * @return lazy-loaded VoiceOver instance
     */
    public final VoiceOver getVoiceOver() {
        // The check and assignment are not synchronised, so concurrent first calls can each build
        // an instance.
        if (voiceOver == null) {
            voiceOver = new VoiceOver(AppManager.getAppContext());
        }
        return voiceOver;
    }

    public final NavigationConfig getNavigationConfig() {
        return new NavigationConfig();
    }

    /** How the TV guide is navigated, read from the client config. */
    public static final class NavigationConfig {
        /** Whether the guide's left arrow takes focus ("epg_arrow_focus_enabled"). */
        public boolean isArrowFocusEnabled() {
            return getClientConfig().getBoolean("epg_arrow_focus_enabled");
        }
    }

    public final EpgSettings getEpgSettings() {
        return new EpgSettings();
    }

    /** How the guide's rows refresh and scroll, read from the client config. */
    public static final class EpgSettings {
        /** Whether a reattached guide row skips rebinding its items ("epg_row_refresh_disabled"). */
        public boolean isRowRefreshDisabled() {
            return getClientConfig().getBoolean("epg_row_refresh_disabled");
        }

        /** Whether a focus move keeps 15 minutes of padding before a program's start ("epg_edge_padding_enabled"). */
        public boolean isEdgePaddingEnabled() {
            return getClientConfig().getBoolean("epg_edge_padding_enabled");
        }
    }

    public final UiSettings getUiSettings() {
        return new UiSettings();
    }

    /** How TV screens take focus, read from the client config. */
    public static final class UiSettings {
        /** Whether a screen focuses its default view on a later handler pass ("deferred_focus"). */
        public boolean isDeferredFocus() {
            return getClientConfig().getBoolean("deferred_focus");
        }

        /** Whether a row header can take focus ("header_focus_enabled"). */
        public boolean isHeaderFocusEnabled() {
            return getClientConfig().getBoolean("header_focus_enabled");
        }
    }

    public final SeekSettings getSettings() {
        return new SeekSettings();
    }

    /** How the TV player's seek bar takes seeks, read from the client config. */
    public static final class SeekSettings {
        /** Whether the seek bar takes seeks only while it has focus ("seek_on_focus_enabled"). */
        public boolean isEnabled() {
            return getClientConfig().getBoolean("seek_on_focus_enabled");
        }
    }
}
