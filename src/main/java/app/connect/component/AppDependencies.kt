/*
 * Builds the app-wide service graph as javax.inject Providers. Each field wraps a factory object
 * or a lambda in single(), so nothing is created until someone calls get(). Providers depend on
 * one another through their fields, and one get() builds whatever it needs on demand. For example,
 * epgDmaManagerProvider.get() first builds the IP location manager, the profile manager and the
 * preferences if they do not exist yet. Fields are initialised top to bottom. A field given to a
 * factory's constructor must therefore be declared above the line that uses it, while a lambda
 * reads other fields only when get() runs.
 */
package app.connect.component

import android.content.Context
import app.activitylaunch.RxSchedulers
import app.di2.ServiceProvider
import app.loaders.ProviderFactory
import app.localization.LocalizedStrings
import com.symerex.client.auth.AuthController
import com.symerex.client.cache.ClientCache
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.location.IpLocationManager
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.login.createAuthController
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.DeviceInfo
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import credentials.AnonymousCredentials
import javax.inject.Provider

/**
 * The app-wide part of the dependency graph, which ConnectComponentImpl builds on. Each provider
 * builds its object once, on first get(), and then returns the same one.
 */
class AppDependencies(module: AppModule, auth: AuthProviders, val schedulers: RxSchedulers) {

    /**
     * lazy uses its synchronized mode by default, so two threads calling get() at once still run
     * create only once. If create throws, nothing is cached and the next get() tries again.
     */
    private fun <T> single(create: () -> T): Provider<T> = object : Provider<T> {
        private val value by lazy(create)
        override fun get(): T = value
    }

    /**
     * The cast is to an erased T and is not checked here; a factory that builds the wrong type
     * shows up as a ClassCastException where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> single(factory: Provider<Any>): Provider<T> = single { factory.get() as T }

    /**
     * The context handed to every provider is module.appManager.
     */
    @JvmField val contextProvider: Provider<Context> = single<Context> { module.appManager }
    /**
     * UtilFactory serves four providers that differ only in its integer argument; each one is
     * wrapped in its own single(), so each object is cached on its own.
     */
    @JvmField val clientConfigProvider: Provider<ClientConfig> = single(UtilFactory(module, 0))
    @JvmField val dataCacheProvider: Provider<DeviceInfo> = single(UtilFactory(module, 1))
    @JvmField val networkManagerProvider: Provider<NetworkManager> = single(UtilFactory(module, 2))
    @JvmField val appPreferencesProvider: Provider<AppPreferences> = single(UtilFactory(module, 3))
    /**
     * Receives the provider objects themselves, read when this line runs, so contextProvider and
     * clientConfigProvider have to be declared above it.
     */
    @JvmField val diskCacheProvider: Provider<ClientCache> =
        single(CacheProviderFactory(module, contextProvider, clientConfigProvider, 0))
    /**
     * Lambda providers read the providers they need only inside get(), so the order of declaration
     * does not matter to them.
     */
    @JvmField val profileManagerProvider: Provider<ProfileManager> =
        single { ProfileManager(clientConfigProvider.get(), appPreferencesProvider.get()) }
    @JvmField val ottAppProviderProvider: Provider<OttAppProvider> =
        single(CacheProviderFactory(module, profileManagerProvider, clientConfigProvider, 1))
    @JvmField val ottDeeplinkHandlerProvider: Provider<OTTDeeplinkHandler> =
        single { OTTDeeplinkHandler(ottAppProviderProvider.get()) }
    @JvmField val operatorConfigLoaderProvider: Provider<app.operator2.OperatorConfigLoader> =
        single(LocationFactory(module, contextProvider, 0))
    @JvmField val locationCheckerProvider: Provider<LocationChecker> = single(LocationFactory(module, contextProvider, 1))
    @JvmField val disasterRecoveryManagerProvider: Provider<com.symerex.client.connect.core.dr.DisasterRecoveryManager> =
        single(DisasterRecoveryFactory(module, profileManagerProvider, 0))
    /**
     * auth.authControllerLazy is handed on as it is, together with the context and profile manager
     * built on first use.
     */
    @JvmField val authControllerProvider: Provider<AuthController> =
        single { createAuthController(contextProvider.get(), profileManagerProvider.get(), auth.authControllerLazy) }
    /**
     * LocalizedStrings starts with an empty map of its own, created once with the instance.
     */
    @JvmField val localizedStringsProvider: Provider<LocalizedStrings> =
        single { LocalizedStrings(module.appManager, HashMap<String, Function0<String>>()) }
    /**
     * Provider { DeviceManager } is not wrapped in single(): it returns the DeviceManager object
     * itself, which is the same on every call.
     */
    @JvmField val loginControllerProvider: Provider<LoginController> = single(
        ServiceProvider(auth, authControllerProvider, profileManagerProvider, Provider { DeviceManager }, localizedStringsProvider)
    )
    /**
     * IpLocationFactory receives seven providers, all declared above, and builds only when this
     * provider's get() is first called.
     */
    @JvmField val ipLocationManagerProvider: Provider<IpLocationManager> = single(
        IpLocationFactory(module, contextProvider, dataCacheProvider, locationCheckerProvider, clientConfigProvider,
            profileManagerProvider, loginControllerProvider)
    )
    @JvmField val epgDmaManagerProvider: Provider<EpgDmaManager> = single {
        EpgDmaManager(ipLocationManagerProvider.get(), profileManagerProvider.get(), appPreferencesProvider.get())
    }
    /**
     * One AnonymousCredentials instance is created when this line runs and is shared by every
     * MediaUrlBuilder the factory makes, which is one, as single() caches it.
     */
    @JvmField val mediaUrlBuilderProvider: Provider<app.captions.MediaUrlBuilder> =
        single(ProviderFactory<Any>(2, AnonymousCredentials(), contextProvider))
    @JvmField val vidManagerProvider: Provider<app.resources.VidManager> = single { app.resources.VidManager() }
    @JvmField val operatorManagerProvider: Provider<app.operator2.OperatorSelectionState> =
        single { app.operator2.OperatorSelectionState(app.resources.VidManager.getInstance(), appPreferencesProvider.get()) }
    @JvmField val sessionProvider: Provider<com.symerex.client.connect.core.CorePresenter> = single(LogFactory(module, 1))
    /**
     * The polling manager is built once, so every caller sees the same pollingObserver and
     * stopPolling ends the poll that started earlier.
     */
    @JvmField val cacheBusterPollingManager: Provider<app.cachebuster.CacheBusterPollingManager> = single(CoreFactory(module, 0))
    @JvmField val recordingsStorageProvider: Provider<app.recording.db.RecordingRepository> =
        single(DisasterRecoveryFactory(module, contextProvider, 1))
    @JvmField val deviceManagerHelperProvider: Provider<com.symerex.client.connect.core.device.DeviceManagerHelper> = single(
        com.symerex.client.connect.core.dependency.SharedServiceProvider(module, Provider { DeviceManager }, loginControllerProvider,
            clientConfigProvider, appPreferencesProvider, contextProvider, 0)
    )
    @JvmField val notificationHelperProvider: Provider<com.symerex.client.connect.core.notification.NotificationHelper> =
        single { com.symerex.client.connect.core.notification.NotificationHelper(appPreferencesProvider.get()) }
    @JvmField val retaProxyProvider: Provider<com.symerex.client.connect.core.log.RetaProxy> = single(LogFactory(module, 2))
    @JvmField val echoIpCheckerProvider: Provider<ipcheck.EchoIpChecker> = single(DeeplinkFactory(module, networkManagerProvider, 1))
    @JvmField val ipCheckerProvider: Provider<com.symerex.client.connect.core.login.IPChecker> =
        single { com.symerex.client.connect.core.login.IPChecker(authControllerProvider.get(), networkManagerProvider.get()) }
    @JvmField val deeplinkValidatorProvider: Provider<com.symerex.client.connect.core.deeplink.DeeplinkValidator> = single(DeeplinkFactory(module, clientConfigProvider, 0))
    /**
     * Not cached through single(): each get() returns the RecordingManager object directly.
     */
    @JvmField val recordingManagerProvider: Provider<RecordingManager> = Provider { RecordingManager }
    /**
     * Gets the recording manager, disaster recovery, client config and login providers as they
     * stand at this line; all are declared above it.
     */
    @JvmField val appRefreshPolicyHandler: Provider<com.symerex.client.connect.core.recording.RefreshPolicyHandler> =
        single(RecordingFactory(module, recordingManagerProvider, disasterRecoveryManagerProvider, clientConfigProvider, loginControllerProvider))
}
