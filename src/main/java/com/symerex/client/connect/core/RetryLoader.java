package com.symerex.client.connect.core;

import com.symerex.client.auth.IdmAuthPlugin;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.epg.EpgRepository;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.core.util.VoiceOver;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.LoggingHeadersInterceptor;
import com.symerex.client.rest.MobiRestConnector;

import java.util.UUID;

import app.connect.component.ConnectComponentImpl;

/**
 * The app's main controller (AppManager.mainController): the entry to the guide, the on-demand
 * catalogue and the REST connector of the dependency graph, under the names its callers use.
 */
public class RetryLoader {

    public final ConnectComponentImpl component;
    private OnDemandRepository onDemandRepository;
    private VoiceOver voiceOver;

    public RetryLoader(ConnectComponentImpl component) {
        this.component = component;
    }

    /** The guide: channels, programs and lineups. */
    public EpgRepository getEpgRepository() {
        return component.getEpgManager();
    }

    public EpgRepository getEpgManager() {
        return getEpgRepository();
    }

    public EpgRepository epgManager() {
        return getEpgRepository();
    }

    public EpgRepository getEpg() {
        return getEpgRepository();
    }

    public EpgRepository getRepository() {
        return getEpgRepository();
    }

    public EpgRepository getEpgProvider() {
        return getEpgRepository();
    }

    public EpgChannel getEpgChannel(String channelId) {
        return getEpgRepository().getChannelById(channelId);
    }

    /** Created on first use and then kept. */
    public synchronized OnDemandRepository getOnDemandRepository() {
        if (onDemandRepository == null) {
            GuideAPI guideApi = component.getGuideApi();
            onDemandRepository = new OnDemandRepository(guideApi, guideApi, component.getAuthController());
        }
        return onDemandRepository;
    }

    /** Spoken accessibility announcements; created on first use. */
    public synchronized VoiceOver getVoiceOver() {
        if (voiceOver == null) {
            voiceOver = new VoiceOver(AppManager.getAppContext());
        }
        return voiceOver;
    }

    public MobiRestConnector getRestConnector() {
        return component.getMobiRestConnector();
    }

    public MobiRestConnector getContentRestConnector() {
        return component.getMobiRestConnector();
    }

    public GuideAPI getGuideApi() {
        return component.getGuideApi();
    }

    /** Every later request carries this session id. */
    public void setSessionId(UUID sessionId) {
        LoggingHeadersInterceptor.setSessionId(sessionId);
    }

    public rx.Observable<Boolean> getStartupObservable() {
        return AppManager.Companion.getStartupObservable();
    }

    public rx.Observable<Boolean> startupObservable() {
        return getStartupObservable();
    }

    public IdmAuthPlugin createIdmPlugin() {
        return AppManager.Companion.createIdmPlugin();
    }

    public DeviceType getDeviceType() {
        return AppManager.getDeviceType();
    }

    public String getDeviceModel() {
        return AppManager.getDeviceModel();
    }

    public String getDeviceTypeGa() {
        return AppManager.getDeviceTypeGA();
    }
}
