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
import localization.ConnectComponent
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
import com.symerex.client.connect.core.login.mobiidm.MobiIdmPlugin
import com.symerex.client.connect.core.login.mobiidm.SinglePassIdmPlugin
import com.symerex.client.connect.core.sequencer.task.StartupTask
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
        Overrides.analyticsSupplier = AnalyticsEventSupplier(3)
        Overrides.upgradeSupplier = UpgradeEventSupplier(2)
        Overrides.playbackSupplier = PlaybackEventSupplier(3)
        Overrides.eventFactory = EventFactory(2)
        FirebaseAnalytics.getInstance(this)

        // Registers the app extensions declared in the manifest meta-data
        AppExtensionRegistry.register(this)
    }

    abstract fun createConfig(): DevAccessConfig

    abstract fun createStartupTask(): StartupTask

    abstract fun getAuthenticationInfo(): AuthenticationInfo

    abstract fun isDebug(): Boolean

    override fun onTerminate() {
        // Callbacks are unregistered before Fresco shuts down, so no activity callback reaches a
        // shut-down image pipeline.
        unregisterActivityLifecycleCallbacks(lifecycle.callbacks)
        Fresco.shutDown()
        super.onTerminate()
    }

    companion object {

        lateinit var instance: AppManager
        lateinit var appComponent: AppComponentSource

        /**
         * This returns the context from the dependency graph once initDependencies has run, and
         * the Application instance before that.
         */
        val appContext: Context
            get() {
                val dependencies = appDependencies
                return if (dependencies != null)
                    (dependencies as ConnectComponentImpl).appDependencies.contextProvider.get()
                else
                    instance
            }

        var appDependencies: ConnectComponent? = null
        lateinit var mainController: RetryLoader
        var buildInfo: String? = null

        var appName: String? = ""
        val startupMetrics = ProviderFactory()

        lateinit var lifecycle: AppLifecycle

        val currentActivity: Activity?
            get() = lifecycle.currentActivity

        lateinit var appInfo: AndroidAppInfo
        /**
         * This getter and the device getters below cast appDependencies. Calling them before
         * initDependencies throws.
         */
        val deviceType: DeviceType
            get() = (appDependencies as ConnectComponentImpl).dataCache.deviceType

        val deviceModel: String
            get() = (appDependencies as ConnectComponentImpl).dataCache.getDeviceTypeName()

        /**
         * The result is a localized string that depends on whether the device is a television.
         */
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

        val isMobile: Boolean
            get() = (appDependencies as ConnectComponentImpl).dataCache.deviceType == DeviceType.MOBILE

        val isTv: Boolean
            get() = (appDependencies as ConnectComponentImpl).dataCache.isTelevision

        val isTablet: Boolean
            get() = (appDependencies as ConnectComponentImpl).dataCache.deviceType == DeviceType.TABLET

        /**
         * Single-pass sign-in, when the client config enables it, takes priority over the
         * per-device IDM plugin.
         */
        fun createIdmPlugin(): IdmAuthPlugin {
            val component = appDependencies as ConnectComponentImpl
            return if (ClientUtils.isSinglePassEnabled(component.clientConfig))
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
        fun getStartupObservable(): rx.Completable<Boolean> {
            val startup = lifecycle.startupSequence
            val state = AppStartupSequence.SequenceState.INITIALIZED
            val schedulers = startup.schedulers
            return if (startup.state == state) rx.Completable.complete<Boolean>()
                .observeOn(schedulers.reporter()) else startup.observable.m(schedulers.reporter())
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
            val rest = RestClientModule()
            val creds = AnonymousCredentials()
            val holder = appComponent as AppDependenciesHolder
            val component = ConnectComponentImpl(holder.appDependencies, context, rest, creds)
            // appDependencies is assigned before mainController is built, so the controller can
            // use the getters that read it.
            appDependencies = component
            mainController = RetryLoader(component)
        }
    }
}
