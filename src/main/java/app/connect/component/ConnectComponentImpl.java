/*
 * Builds the dependency graph for the connect layer and exposes it through DependencyProvider
 * getters. The constructor wires REST settings, connectors, URLs and guide APIs from
 * RestClientModule into repositories such as EPG, favorites, on-demand and search. Each factory is
 * wrapped with Dagger's DoubleCheck, so every provider field yields one cached instance per
 * component. App-wide services are not built here: their getters read the matching provider on the
 * AppDependencies passed in. The constructor must finish before any getter is called, since every
 * provider field starts null.
 */
package app.connect.component;

import app.aggregator.TileSource;
import app.captions.MediaUrlBuilder;
import app.crashreport.ModuleProvider;
import app.loaders.ProviderFactory;
import app.localization.LocalizedStrings;
import app.operator2.OperatorConfigLoader;
import credentials.ClearStateRequest;
import app.tv.rows3.ContentRowBuilder;
import app.search2.SearchHistoryRepository;
import app.wiring.DelegatingHandler;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.datasources.FavoritesManagerProvider;
import com.symerex.client.connect.core.dr.DisasterRecoveryManager;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.epg.EpgRepository;
import com.symerex.client.connect.core.favorites.FavoritesManager;
import com.symerex.client.connect.core.location.IpLocationManager;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.networks.NetworkConstants;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler;
import com.symerex.client.connect.core.ott.OttAppProvider;
import com.symerex.client.connect.core.pcd.PCDBackupStore;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.room.EPGRoomDatabase;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.DeviceInfo;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.rest.MobiRestURL;

import javax.inject.Provider;

import com.symerex.client.connect.core.RequestParamCache;

public final class ConnectComponentImpl implements DependencyProvider {

    /**
     * App-level holder whose providers back most getters here and several constructor wirings;
     * getters read its providers on each call rather than copying them.
     */
    public final AppDependencies appDependencies;

    /**
     * GuideAPI built over mobiRestConnectorProvider; getGuideApi, the EPG and network-constant
     * factories, and the on-demand repository's first argument all use it.
     */
    public Provider<GuideAPI> guideApi;

    /**
     * URL source built from restSettingsProvider; restUrlProvider2 is the same ModuleProvider
     * factory over restSettingsProvider2.
     */
    public Provider<MobiRestURL> restUrlProvider;

    public javax.inject.Provider<Object> unusedProvider;

    /**
     * Connector from the first settings source with RestConnectorProvider flag 1;
     * getMobiRestConnector returns it, and guideApi and searchRepositoryProvider are built over
     * it.
     */
    public javax.inject.Provider<MobiRestConnector> mobiRestConnectorProvider;

    /**
     * First settings source, from RestProvider with flag 1; it feeds mobiRestConnectorProvider,
     * noRetryConnectorProvider and restUrlProvider.
     */
    public Provider<MobiRestSettings> restSettingsProvider;

    /**
     * Each connector factory is handed this same provider, so any of them that asks for a cache
     * gets the one cached okhttp3.Cache.
     */
    public Provider<okhttp3.Cache> okHttpClientProvider;

    /**
     * Second settings source, from ClearStateRequest with argument 10; it feeds
     * sharedConnectorProvider, secureNoRetryConnectorProvider, restConnectorProvider and
     * restUrlProvider2.
     */
    public Provider<MobiRestSettings> restSettingsProvider2;


    public Provider<MobiRestConnector> noRetryConnectorProvider;

    /**
     * Connector over the second settings source; guideApiProvider is built on it.
     */
    public Provider<MobiRestConnector> sharedConnectorProvider;

    public Provider<MobiRestConnector> secureNoRetryConnectorProvider;

    public Provider<MobiRestConnector> restConnectorProvider;

    public Provider<MobiRestConnector> httpSettingsProvider;

    public Provider<MobiRestURL> restUrlProvider2;

    public Provider<EPGRoomDatabase> epgRoomDatabaseProvider;

    public Provider<GuideAPI> guideApiProvider;

    public Provider<NetworkConstants> networkConstantsProvider;


    public Provider<OnDemandRepository> onDemandRepositoryProvider;

    /**
     * EPG repository; favoritesManagerProvider takes this provider, so it has to be assigned
     * before that one in the constructor.
     */
    public Provider<EpgRepository> epgManagerProvider;



    public Provider<FavoritesManager> favoritesManagerProvider;

    public Provider<PCDBackupStore> pcdManagerProvider;

    public Provider<RequestParamCache> requestParamCacheProvider;

    /**
     * Built by the SearchHistoryRepository factory with flag 2; getPrefsModelProxy casts the same
     * cached instance to PersonalizationProxy.
     */
    public Provider<app.recents.RecentsRepository> profileRepositoryProvider;

    /**
     * Built by ApiFactory with flag 0 over mobiRestConnectorProvider; ApiFactory with flag 1 over
     * guideApi yields networkConstantsProvider instead.
     */
    public Provider<TileSource> searchRepositoryProvider;

    /**
     * DeviceInfo built by ProviderFactory with flag 4 from the app-level client config provider.
     */
    public Provider<DeviceInfo> deviceInfoProvider;

    /**
     * Assignment order matters: each factory receives provider fields as they stand at that
     * moment, so a provider has to be assigned before any line that passes it on. For example,
     * moving restSettingsProvider below the connectors would hand them null.
     */
    public ConnectComponentImpl(final AppDependencies builder, final ContextHolder contextHolder, final RestClientModule restClientModule, final credentials.AnonymousCredentials anonymousCredentials) {
        this.appDependencies = builder;
        // DoubleCheck.provider memoizes: the first get() runs the wrapped factory under a lock,
        // and later calls return that same instance.
        this.restSettingsProvider = dagger.internal.DoubleCheck.provider((Provider) new RestProvider(restClientModule, 1));
        this.restSettingsProvider2 = dagger.internal.DoubleCheck.provider((Provider) new ClearStateRequest(restClientModule, 10));
        this.okHttpClientProvider = dagger.internal.DoubleCheck.provider((Provider) new ProviderFactory(3, restClientModule, builder.contextProvider));
        // The connectors share context, disk cache, OkHttp cache and auth controller, and differ
        // in settings source, factory class and trailing flag. This one and restConnectorProvider
        // are both RestConnectorProvider: flag 1 on the first settings versus flag 0 on the
        // second.
        this.mobiRestConnectorProvider = dagger.internal.DoubleCheck.provider((Provider) new com.symerex.client.connect.core.dependency.RestConnectorProvider(restClientModule, builder.contextProvider, this.restSettingsProvider, builder.diskCacheProvider, this.okHttpClientProvider, builder.authControllerProvider, 1));
        this.noRetryConnectorProvider = dagger.internal.DoubleCheck.provider((Provider) new com.symerex.client.connect.core.dependency.NoRetryRestConnectorProvider(restClientModule, builder.contextProvider, this.restSettingsProvider, builder.diskCacheProvider, this.okHttpClientProvider, builder.authControllerProvider));
        this.sharedConnectorProvider = dagger.internal.DoubleCheck.provider((Provider) new com.symerex.client.connect.core.dependency.SharedServiceProvider(restClientModule, builder.contextProvider, this.restSettingsProvider2, builder.diskCacheProvider, this.okHttpClientProvider, builder.authControllerProvider, 1));
        this.secureNoRetryConnectorProvider = dagger.internal.DoubleCheck.provider((Provider) new com.symerex.client.connect.core.dependency.SecureNoRetryRestConnectorProvider(restClientModule, builder.contextProvider, this.restSettingsProvider2, builder.diskCacheProvider, this.okHttpClientProvider, builder.authControllerProvider, 0));
        this.httpSettingsProvider = dagger.internal.DoubleCheck.provider((Provider) new RestProvider(restClientModule, 0));
        this.restConnectorProvider = dagger.internal.DoubleCheck.provider((Provider) new com.symerex.client.connect.core.dependency.RestConnectorProvider(restClientModule, builder.contextProvider, this.restSettingsProvider2, builder.diskCacheProvider, this.okHttpClientProvider, builder.authControllerProvider, 0));

        this.restUrlProvider = dagger.internal.DoubleCheck.provider((Provider) new ModuleProvider(3, restClientModule, this.restSettingsProvider));
        this.restUrlProvider2 = dagger.internal.DoubleCheck.provider((Provider) new ModuleProvider(3, restClientModule, this.restSettingsProvider2));
        this.unusedProvider = dagger.internal.DoubleCheck.provider((Provider) new androidx.media3.exoplayer.hls.p_2(restClientModule, 4));

        // guideApi and guideApiProvider are two GuideAPI instances over different connectors.
        // The on-demand repository receives both, and getGuideApi returns only the first.
        this.guideApi = dagger.internal.DoubleCheck.provider((Provider) new androidx.appcompat.widget.GuideApiProvider(anonymousCredentials, this.mobiRestConnectorProvider));
        this.guideApiProvider = dagger.internal.DoubleCheck.provider((Provider) new guide.RequestHolder(2, anonymousCredentials, this.sharedConnectorProvider));
        // The lambda reads guideApi and guideApiProvider through this at the first get(), not at
        // construction, and DoubleCheck then keeps the resulting repository.
        this.onDemandRepositoryProvider = dagger.internal.DoubleCheck.provider(() -> new OnDemandRepository(guideApi.get(), guideApiProvider.get(), builder.authControllerProvider.get()));
        this.networkConstantsProvider = dagger.internal.DoubleCheck.provider((Provider) new ApiFactory(contextHolder, guideApi, 1));

        this.profileRepositoryProvider = dagger.internal.DoubleCheck.provider((Provider) new SearchHistoryRepository(contextHolder, builder.contextProvider,
            builder.profileManagerProvider, 2));

        // Assigned before epgManagerProvider because EpgFactory receives this database provider.
        this.epgRoomDatabaseProvider = dagger.internal.DoubleCheck.provider((Provider) new ModuleProvider(4, contextHolder, builder.contextProvider));
        this.epgManagerProvider = dagger.internal.DoubleCheck.provider((Provider) new EpgFactory(contextHolder, builder.contextProvider,
            guideApi, builder.loginControllerProvider, builder.ipLocationManagerProvider, builder.epgDmaManagerProvider, builder.profileManagerProvider,epgRoomDatabaseProvider));

        // Receives the cached epgManagerProvider rather than a new EPG factory, so favorites see
        // the component's single EPG repository.
        this.favoritesManagerProvider = dagger.internal.DoubleCheck.provider((Provider) new FavoritesManagerProvider(contextHolder, builder.contextProvider,
             builder.profileManagerProvider, epgManagerProvider, builder.appPreferencesProvider));

        this.searchRepositoryProvider =  dagger.internal.DoubleCheck.provider((Provider) new ApiFactory(contextHolder, mobiRestConnectorProvider, 0));

        this.deviceInfoProvider =  dagger.internal.DoubleCheck.provider((Provider) new ProviderFactory(4, contextHolder, builder.clientConfigProvider));
        // DoubleCheck makes RequestParamCache::new run once, giving one cache per component.
        this.requestParamCacheProvider =  dagger.internal.DoubleCheck.provider((Provider<RequestParamCache>) RequestParamCache::new);
        this.pcdManagerProvider =  dagger.internal.DoubleCheck.provider((Provider) new DelegatingHandler(contextHolder, builder.appPreferencesProvider));

    }

    @Override
    public LocalizedStrings getNetworkConfig() {
        // Returns the app-level LocalizedStrings; the method name is fixed by the
        // DependencyProvider override.
        return appDependencies.localizedStringsProvider.get();
    }

    @Override
    public DeviceInfo getDataCache() {
        // Reads appDependencies.dataCacheProvider, not the deviceInfoProvider built in the
        // constructor.
        return appDependencies.dataCacheProvider.get();
    }

    @Override
    public AuthController getAuthController() {
        return appDependencies.authControllerProvider.get();
    }

    @Override
    public DisasterRecoveryManager getDisasterRecoveryManager() {
        return appDependencies.disasterRecoveryManagerProvider.get();
    }

    @Override
    public EpgRepository getEpgManager() {
        // Unlike most getters this uses a provider built here, so it returns the component's own
        // cached EPG repository.
        return epgManagerProvider.get();
    }

    @Override
    public EpgDmaManager getEpgDmaManager() {
        return appDependencies.epgDmaManagerProvider.get();
    }

    @Override
    public FavoritesManager getFavoritesManager() {
        return favoritesManagerProvider.get();
    }

    @Override
    public GuideAPI getGuideApi() {
        return guideApi.get();
    }

    @Override
    public IpLocationManager getLocationProvider() {
        return appDependencies.ipLocationManagerProvider.get();
    }

    @Override
    public LocationChecker getLocationChecker() {
        return appDependencies.locationCheckerProvider.get();
    }

    @Override
    public LoginController getLoginController() {
        return appDependencies.loginControllerProvider.get();
    }

    @Override
    public MediaUrlBuilder getPcdManager() {
        // Returns the app-level MediaUrlBuilder, not the PCDBackupStore held in
        // pcdManagerProvider.
        return appDependencies.mediaUrlBuilderProvider.get();
    }

    @Override
    public ProfileManager getProfileManager() {
        return appDependencies.profileManagerProvider.get();
    }

    @Override
    public RecordingManager getRecordingManager() {
        return appDependencies.recordingManagerProvider.get();
    }

    /** The on-device store of the account's recordings ("recordings" ObjectBox store). */
    public app.recording.db.RecordingRepository getRecordingsStorage() {
        return appDependencies.recordingsStorageProvider.get();
    }

    @Override
    public NetworkManager getNetworkManager() {
        return appDependencies.networkManagerProvider.get();
    }

    @Override
    public OttAppProvider getOttAppProvider() {
        return appDependencies.ottAppProviderProvider.get();
    }

    @Override
    public OTTDeeplinkHandler getOttDeeplinkHandler() {
        return appDependencies.ottDeeplinkHandlerProvider.get();
    }

    @Override
    public OperatorConfigLoader getAnalyticsTracker() {
        // Returns the OperatorConfigLoader from the app-level dependencies.
        return appDependencies.operatorConfigLoaderProvider.get();
    }

    @Override
    public MobiRestConnector getMobiRestConnector() {
        // The same cached connector that guideApi and searchRepositoryProvider were built over.
        return mobiRestConnectorProvider.get();
    }

    @Override
    public app.recents.RecentsRepository getProfileRepository() {
        return profileRepositoryProvider.get();
    }

    @Override
    public TileSource getSearchRepository() {
        return searchRepositoryProvider.get();
    }

    @Override
    public AppPreferences getUserPreferences() {
        return appDependencies.appPreferencesProvider.get();
    }

    @Override
    public ClientConfig getClientConfig() {
        return appDependencies.clientConfigProvider.get();
    }

    public app.operator2.OperatorSelectionState getOperatorManager() {
        return appDependencies.operatorManagerProvider.get();
    }

    public com.symerex.client.connect.core.log.RetaProxy getRetaProxy() {
        return appDependencies.retaProxyProvider.get();
    }

    public ipcheck.EchoIpChecker getEchoIpChecker() {
        return appDependencies.echoIpCheckerProvider.get();
    }

    /** The profile repository is the personalization proxy that switches between local and user model. */
    public app.personalization.PersonalizationProxy getPrefsModelProxy() {
        // Returns the same instance as getProfileRepository; the cast throws ClassCastException if
        // that instance is not a PersonalizationProxy.
        return (app.personalization.PersonalizationProxy) profileRepositoryProvider.get();
    }

    public com.symerex.client.connect.core.recording.RefreshPolicyHandler getRefreshPolicyHandler() {
        return appDependencies.appRefreshPolicyHandler.get();
    }

    /** Re-verifies the IP on network changes and reloads profiles on token refreshes while enabled. */
    public com.symerex.client.connect.core.login.IPChecker getIpChecker() {
        return appDependencies.ipCheckerProvider.get();
    }

    /** Data kept for the current app session (such as hints already shown); emptied when the user changes. */
    public java.util.HashMap getUserSession() {
        // Bypasses both dependency holders and returns the SessionManager singleton's own map, so
        // callers' writes change the shared session state directly.
        return com.symerex.client.connect.core.lifecycle.SessionManager.getInstance().sessionData;
    }

    public app.cachebuster.CacheBusterPollingManager getPollingManager() {
        return appDependencies.cacheBusterPollingManager.get();
    }

    /** Cached REST responses; dropped on logout with the rest of the user's data. */
    public com.symerex.client.cache.ClientCache getProfileDataCache() {
        // Backed by the same diskCacheProvider that every connector factory received in the
        // constructor.
        return appDependencies.diskCacheProvider.get();
    }
}
