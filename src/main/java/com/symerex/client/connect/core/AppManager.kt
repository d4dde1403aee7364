package com.symerex.client.connect.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.SystemClock
import app.flags.FeatureOverrides
import app.loaders.ProviderFactory
import analytics.events.AnalyticsEventSupplier
import analytics.events.PlaybackEventSupplier
import analytics.events.UpgradeEventSupplier
import credentials.AnonymousCredentials
import devaccess.DevAccessHolder
import galnelor.EventFactory
import localization.AppComponentSource
import localization.AppDependenciesHolder
import app.connect.component.ConnectComponentImpl as ConnectComponent
import app.connect.component.ConnectComponentImpl
import app.connect.component.ContextHolder
import app.connect.component.RestClientModule
import com.facebook.drawee.backends.pipeline.Fresco
import com.fortcollins.tv.platform.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.Overrides
import com.symerex.client.connect.core.extensions.AppExtensionRegistry
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.login.mobiidm.MobiIdmPlugin
import com.symerex.client.connect.core.login.mobiidm.SinglePassIdmPlugin
import com.symerex.client.connect.core.AppManagerTasks.StartupTask
import com.symerex.client.connect.core.util.AndroidAppInfo
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.util.DevAccessConfig
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.ServerClock

abstract class AppManager : Application() {

    /**
     * The dev-access config is set before anything else so that later steps can read it.
     */
    override fun onCreate() {
        super.onCreate()
        DevAccessHolder.devAccessConfig = createConfig()
        // Wall-clock and uptime stamps are recorded together so startup can be tied to both
        // clocks. The app_initialized timer starts here and stops elsewhere.
        startupMetrics.timestamps["app_created"] = System.currentTimeMillis()
        startupMetrics.timestamps["device_uptime"] = SystemClock.elapsedRealtime()
        startupMetrics.startTimer("app_initialized")
        // The server clock singleton is created early, before any caller needs it.
        ServerClock.getInstance()
        appName = getString(R.string.app_name)
        // instance must be set before any companion getter that falls back to it, such as
        // appContext.
        instance = this
        appInfo = AndroidAppInfo(this)

        FeatureOverrides.init(applicationContext)
        // The event suppliers are installed before extensions register, so the extensions see them
        // in place.
        // Each supplier reads one token-TTL override; no value means 0, which is no override.
        val idmAccessTtl = AnalyticsEventSupplier(3)
        val idmRefreshTtl = UpgradeEventSupplier(2)
        val mobiAccessTtl = PlaybackEventSupplier(3)
        val mobiRefreshTtl = EventFactory(2)
        Overrides.idmAccessTokenTtlGetter = { idmAccessTtl.invoke() as Int? ?: 0 }
        Overrides.idmRefreshTokenTtlGetter = { idmRefreshTtl.invoke() as Int? ?: 0 }
        Overrides.mobiAccessTokenTtlGetter = { mobiAccessTtl.invoke() as Int? ?: 0 }
        Overrides.mobiRefreshTokenTtlGetter = { mobiRefreshTtl.invoke() as Int? ?: 0 }
        FirebaseAnalytics.getInstance(this)

        // Registers the app extensions declared in the manifest meta-data
        AppExtensionRegistry.register(this)
    }

    abstract fun createConfig(): DevAccessConfig

    abstract fun createStartupTask(): StartupTask

    abstract fun getAuthenticationInfo(): AuthenticationInfo

    abstract fun isDebug(): Boolean

    /**
     * Shows the login screen and waits for the credentials the user enters; called off the main
     * thread when a token can only be renewed by signing in again.
     */
    abstract fun promptForUserCredentials(): AuthenticationInfo

    /** Supplies the task groups that the startup sequence runs. */
    abstract fun createStartupSequenceProvider(): AppStartupSequence.Provider

    private var idmPlugin: IdmAuthPlugin? = null

    /** The plugin is created on first use, from the dependency graph, and then kept. */
    @Synchronized
    fun getIdmPlugin(): IdmAuthPlugin = idmPlugin ?: createIdmPlugin().also { idmPlugin = it }

    fun getContentService(): query.ContentService = query.ContentService(mainController.getGuideApi())

    /** The client config loaded from the server; the network entries (DRM server URLs) are read from it at run time. */
    val networkConfig: com.symerex.client.connect.core.util.clientconfig.ClientConfig
        get() = ServiceAccessor.getClientConfig()

    override fun onTerminate() {
        // Callbacks are unregistered before Fresco shuts down, so no activity callback reaches a
        // shut-down image pipeline.
        unregisterActivityLifecycleCallbacks(lifecycle.callbacks)
        Fresco.shutDown()
        super.onTerminate()
    }

    companion object {

        @JvmStatic
        lateinit var instance: AppManager
        lateinit var appComponent: AppComponentSource

        /**
         * This returns the context from the dependency graph once initDependencies has run, and
         * the Application instance before that.
         */
        @JvmStatic
        val appContext: Context
            get() {
                val dependencies = appDependencies
                return if (dependencies != null)
                    (dependencies as ConnectComponentImpl).appDependencies.contextProvider.get()
                else
                    instance
            }

        @JvmField
        var appDependencies: ConnectComponent? = null

        @get:JvmName("mainControllerRef")
        lateinit var mainController: ServiceAccessor

        /*
         * The dependency graph as a non-null value; initDependencies sets it to the same component
         * as appDependencies.
         */
        lateinit var component: ConnectComponentImpl

        @JvmStatic
        fun getAppDependencies(): ConnectComponent? = appDependencies

        @JvmStatic
        fun getDependencyProvider(): ConnectComponentImpl = appDependencies as ConnectComponentImpl

        @JvmStatic
        fun getApplicationComponent(): ConnectComponent? = appDependencies

        @JvmStatic
        fun getMainController(): ServiceAccessor = mainController

        /** True while playback is held off an external presentation display (HDMI out). */
        private var externalDisplayBlocked = false

        @JvmStatic
        fun isExternalDisplayBlocked(): Boolean = externalDisplayBlocked

        @JvmStatic
        fun setExternalDisplayBlocked(blocked: Boolean) {
            externalDisplayBlocked = blocked
        }

        var buildInfo: String? = null

        var appName: String? = ""
        @JvmField
        val startupMetrics = ProviderFactory<Any>()

        /** The app lifecycle, where listeners for foreground and background are added. */
        @JvmStatic
        lateinit var lifecycle: AppLifecycle

        @JvmStatic
        fun getCurrentActivity(): Activity? = lifecycle.currentActivity

        @get:JvmName("appInfoRef")
        lateinit var appInfo: AndroidAppInfo

        @JvmStatic
        fun getAppInfo(): AndroidAppInfo = appInfo

        /** The Application, for callers that need it as such. */
        val application: AppManager
            get() = instance

        val controller: ServiceAccessor
            get() = mainController

        /** The app name read from the resources at start-up. */
        val APP_NAME: String
            get() = appName ?: ""

        /** The id of the current app session; a new one starts when the last has expired. */
        @JvmStatic
        fun getSessionId(): String = SessionManager.getInstance().getSessionId()

        /** The approval code the server gives this app, read from the client config entry "approval_code". */
        @JvmStatic
        fun getApprovalCode(): String = ServiceAccessor.getClientConfig().getString("approval_code")

        /** The app id the server gives this app, read from the client config entry "app_id". */
        @JvmStatic
        fun getAppId(): String? = ServiceAccessor.getClientConfig().getString("app_id")
        /**
         * This getter and the device getters below cast appDependencies. Calling them before
         * initDependencies throws.
         */
        @JvmStatic
        fun getDeviceType(): DeviceType = (appDependencies as ConnectComponentImpl).dataCache.deviceType

        @JvmStatic
        fun getDeviceModel(): String = (appDependencies as ConnectComponentImpl).dataCache.deviceTypeName

        /**
         * The result is a localized string that depends on whether the device is a television.
         */
        @get:JvmName("deviceTypeNameValue")
        val deviceTypeName: String
            get() = (appDependencies as ConnectComponentImpl).run {
                dataCache.let {
                    val type =
                        if (it.isTelevision) R.string.device_type_tv_media else R.string.device_type
                    it.context.getString(type)
                }
            }

        val deviceTypeGa: String
            get() = (appDependencies as ConnectComponentImpl).run {
                dataCache.let {
                    val type =
                        if (it.isTelevision) R.string.device_type_ga_tv else R.string.device_type_ga
                    it.context.getString(type)
                }
            }

        @JvmStatic
        fun getDeviceTypeName(): String = deviceTypeName

        /** The device name sent as the "device" search parameter. */
        @JvmStatic
        fun getDevice(): String = deviceTypeName

        @JvmStatic
        fun getDeviceTypeGA(): String = deviceTypeGa

        /** True when the system restricts this app (background restriction set by the user). */
        @JvmStatic
        @JvmName("isAppBackgroundRestricted")
        fun isRestricted(): Boolean =
            (appContext.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).isBackgroundRestricted

        @JvmStatic
        fun isMobile(): Boolean =
            (appDependencies as ConnectComponentImpl).dataCache.deviceType == DeviceType.MOBILE

        @JvmStatic
        fun isTv(): Boolean =
            (appDependencies as ConnectComponentImpl).dataCache.isTelevision

        @JvmStatic
        fun isTvDevice(): Boolean = isTv()

        @JvmStatic
        fun isTvMode(): Boolean = isTv()

        @JvmStatic
        fun isTablet(): Boolean =
            (appDependencies as ConnectComponentImpl).dataCache.deviceType == DeviceType.TABLET

        /**
         * Single-pass sign-in, when the client config enables it, takes priority over the
         * per-device IDM plugin.
         */
        fun createIdmPlugin(): IdmAuthPlugin {
            val component = appDependencies as ConnectComponentImpl
            return if (ClientUtils.isSinglePassAuthEnabled(component.clientConfig))
                SinglePassIdmPlugin()
            else
                MobiIdmPlugin(
                    DeviceUtils.getUniqueId(instance),
                    component.userPreferences,
                    component.clientConfig
                )
        }

        /**
         * When startup is already INITIALIZED this returns a fresh observable instead of the
         * sequence's own. Both are observed on the reporter scheduler.
         */
        @JvmStatic
        fun getStartupObservable(): rx.Observable<Boolean> {
            val startup = lifecycle.startupSequence
            val state = AppStartupSequence.SequenceState.INITIALIZED
            val schedulers = startup.schedulers
            return if (startup.state == state) rx.Observable.just(true)
                .observeOn(schedulers.reporter()) else startup.observable.observeOn(schedulers.reporter())
        }

        /**
         * Makes [operator] the user's operator: it is saved, used for the host lookups and stored
         * as the selected vid.
         */
        @JvmStatic
        fun switchOperator(operator: com.symerex.client.rest.data.Operator): rx.Completable = rx.Completable.fromAction {
            com.symerex.client.connect.core.util.AppPreferences.getInstance().saveOperator(operator)
            com.symerex.client.connect.core.util.OperatorConfig.operatorStore.selectedOperator = operator
            app.resources.VidManager.saveSelectedVid(operator.toVid())
        }

        /**
         * finishes activity and exits app process completely
         *
         * @param activity activity to finish
         */
        fun exitApp(activity: Activity) {
            lifecycle.finish(activity)
            // The process exits with status 0 right after finish, so code after this call never
            // runs.
            Runtime.getRuntime().exit(0)
        }

        /**
         * appComponent must already hold an AppDependenciesHolder, or the cast fails.
         */
        fun initDependencies() {
            val app = instance
            val context = ContextHolder(app)
            val rest = RestClientModule
            val creds = AnonymousCredentials()
            val holder = appComponent as AppDependenciesHolder
            val component = ConnectComponentImpl(holder.appDependencies, context, rest, creds)
            // appDependencies is assigned before mainController is built, so the controller can
            // use the getters that read it.
            appDependencies = component
            this.component = component
            mainController = ServiceAccessor(component)
        }
    }
}
