/*
 * Defines the startup units that AppManager runs. Each unit is a BaseTask whose perform() does one
 * piece of setup, and composers call it through execute(). ParallelTasks runs its children on the
 * shared executor and waits for all of them, while SequentialTasks runs its list in order on the
 * calling thread. Most tasks read AppManager.component, so InitAppComponents must finish first.
 * GatedTask subclasses do nothing while multi-vid is on and no vid is selected, and
 * VidSelectedTask later replays that skipped work through StartupTask once a selection is emitted.
 */
package com.symerex.client.connect.core

import app.activitylaunch.AppSchedulers
import app.flags.FeatureOverrides
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.stetho.Stetho
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.extensions.AppExtensionRegistry
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.lifecycle.LifecycleListener
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.lifecycle.LifecycleSkipChecker
import com.symerex.client.connect.core.log.AppHandler
import com.symerex.client.connect.core.log.CrashlyticsAppender
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.Log4jAppender
import com.symerex.client.connect.core.log.RetaProxy
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.log.event.browse.VidSelectedEvent
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.operator.data.OperatorCountlyConfig
import com.symerex.client.connect.core.rest.retry.RetryOptionUIHandler
import com.symerex.client.connect.core.sequencer.tasks.ForceLoginMonitor
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.BuildKonfig
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ImageUtils
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.rest.LoggingHeadersInterceptor
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.Operator
import com.symerex.client.util.DeviceUtils
import com.google.android.gms.common.util.concurrent.NamedThreadFactory
import com.symerex.client.util.ServerClock
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingManager

import app.deeplink.DeepLinkUrls
import di.AppComponent
import app.connect.component.AppModule
import app.connect.component.AuthProviders
import app.featureflags.FeatureFlagStore
import rx.plugins.RxJavaHooks
import analytics.KeyNameConversionProcessor
import registry.RetaRegistry
import reta.store2.RetaEventManager
import logging.RetaEventLogger
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.functions.Consumer
import startup.AppStartupSequenceDefault
import app.resources.VidManager

import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

import ly.count.android.sdk.Countly
import ly.count.android.sdk.CountlyConfig

import org.apache.log4j.Level
import org.apache.log4j.LogManager
import org.apache.log4j.Logger
import org.apache.log4j.PatternLayout

import rx.internal.schedulers.CachedThreadScheduler
import rx.internal.schedulers.EventLoopsScheduler

/**
 * Contains the tasks used by {@link AppManager} during startup.
 */
object AppManagerTasks {

    /**
     * One thread per available processor, shared by every ParallelTasks. Because invokeAll blocks
     * the thread that calls it, a ParallelTasks nested inside another one holds a pool thread
     * while its children wait for free threads.
     */
    val executor: ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), NamedThreadFactory("AppMgr"))

    /**
     * Base class for all tasks.
     */
    abstract class BaseTask {

        val tag = ""

        /**
         * Called to run this task.  All subclasses are expected to implement this method.
         */
        abstract fun perform()

        /**
         * Executes the task.
         */
        fun execute() {
            // Subclasses implement perform(), and composers call execute(), so any wrapping added
            // here would apply to every task.
            perform()
        }

        /**
         * Convenience method for tasks to access the containing {@link AppManager}.
         */
        fun getAppManager(): AppManager {
            // AppManager.instance is re-read on every call. The `as` cast throws if the instance
            // is null or is not an AppManager.
            return AppManager.instance as AppManager
        }
    }
    /**
     * Despite its name, this task extends BaseTask directly and is not gated, so it loads the host
     * config on every run.
     */
    class GatedTaskHolder : BaseTask() {
        override fun perform() {
            AppManager.component.getAnalyticsTracker().loadHostConfig()
        }
    }

    /**
     * Executes a series of tasks in parallel.
     */
    class ParallelTasks constructor(vararg val tasks: BaseTask) : BaseTask() {
        override fun perform() {
            // invokeAll returns only after every callable has finished. An exception thrown by a
            // child is stored in its Future, and since the futures are dropped here, that
            // exception is not rethrown to the caller.
            executor.invokeAll(this.tasks.map { task -> Callable { task.execute() } })
        }
    }
    /**
     * Attaches build, device and server identifiers as Crashlytics custom keys, then installs the
     * memory-aware handler as the process-wide default for uncaught exceptions.
     */
    class CrashReportingTask : BaseTask() {

        companion object {

            /**
             * Writes three error-level lines: the message framed above and below by separator
             * lines.
             */
            fun logBanner(msg: String) {
                EventHub.getInstance().error("AppManager", "=====================================================")
                EventHub.getInstance().error("AppManager", msg)
                EventHub.getInstance().error("AppManager", "=====================================================")
            }
        }

        override fun perform() {
            val stub = BuildKonfig

            Crashlytics.setCustomKey("build_user", stub.getBuildUser())
            Crashlytics.setCustomKey("device_serial", DeviceUtils.getDeviceId(getAppManager()))
            Crashlytics.setCustomKey("device_name", Constants.deviceModel)
            // When the build config has no git_sha entry, the key is still set, with an empty
            // value.
            Crashlytics.setCustomKey("git_sha", stub.config["git_sha"] ?: "")
            Crashlytics.setCustomKey("server", OperatorConfig.getHost())
            Crashlytics.setCustomKey("vid", OperatorConfig.baseUrl)
            Crashlytics.setCustomKey("media_engine_version", "AndroidXMedia3/1.4.0")

            // The previous default handler is captured before it is replaced and passed to the
            // wrapper. Running this task twice would therefore wrap the first wrapper.
            val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(MemoryAwareExceptionHandler(this, oldHandler))
        }
    }

    /**
     * Guards against a second init: if the manager is already initialized, this only logs and
     * reports an illegal state. Both VendingInitTask and StartupTask call this, so whichever runs
     * second takes the first branch.
     */
    fun initVendingManager(appManager: AppManager) {
        val vendingManager = VendingManager.getInstance()
        if (vendingManager.state.initialized) {
            EventHub.getInstance().error("VendingManager", "VendingManager already inited, return !!!!")
            ClientUtils.reportIllegalState("Vending Model WAS ALREADY INITED!!")
        }
        else {
            // Needs mainController, which InitAppComponents publishes, to exist already.
            val api = AppManager.mainController.getRestConnector().coreServices
            vendingManager.init(appManager, api)
        }
    }

    class InitAppComponents : BaseTask() {
        /**
         * Builds the dependency graph and publishes appComponent, dependencies and mainController.
         * Every task that reads AppManager.component must run after this one.
         */
        override fun perform() {
            val contextModule = AppModule(getAppManager())
            // The bound references evaluate getAppManager() now, but getIdmPlugin and
            // promptForUserCredentials are only invoked later, when AuthProviders calls them.
            val authModule = AuthProviders(getAppManager()::getIdmPlugin, getAppManager()::promptForUserCredentials)
            val appComponent = AppComponent(contextModule, authModule, AppSchedulers())
            // Must be set before initDependencies, which reads it.
            AppManager.appComponent = appComponent
            // initDependencies builds the ConnectComponentImpl from appComponent and publishes it
            // as dependencies, together with mainController.
            AppManager.initDependencies()
        }
    }

    /**
     * Resolves a Countly app key and server URL, then initializes Countly only if a key was found
     * and the client config enables Countly logging.
     */
    class OperatorCountlyTask : BaseTask() {

        override fun perform() {
            val operatorManager = AppManager.component.getOperatorManager()
            val context: Context = getAppManager()
            var countlyKey: String?
            val operator: Operator? = operatorManager.selectedOperator
            // An operator key is used only when an operator is selected and its key is non-empty;
            // otherwise the bundled resource key is used. For example, an operator with an empty
            // countlyAppKey falls back to R.string.countly_app_key.
            countlyKey = if (operator != null && StringUtils.isNotEmpty(operator.countlyAppKey)) {
                operatorManager.selectedOperator!!.countlyAppKey!!
            } else {
                context.getString(R.string.countly_app_key)
            }
            var countlyServer: String = getAppManager().getString(R.string.countly_server_url)
            // The environment preference is consulted only while the override switch is on; `true
            // ==` treats a null result from isEnabled() as off.
            val environment: String? = if (true == FeatureOverrides.OverrideSwitch.isEnabled()) {
                FeatureOverrides.getStringPref(R.string.pref_config_prepopulated_environments)
            } else {
                null
            }
            // For a staging environment, only the key comes from the override preference, and the
            // server stays the resource URL. If that preference returns null, Countly is skipped
            // entirely by the check further down.
            if ("staging".equals(environment, ignoreCase = true)) {
                countlyKey = if (true == FeatureOverrides.OverrideSwitch.isEnabled()) {
                    FeatureOverrides.getStringPref(R.string.pref_config_countly_app_key)
                } else {
                    null
                }
            } else if (ClientUtils.isChameleonOperator) {
                val loader = AppManager.component.getAnalyticsTracker()
                val countlyConfig = if (loader.hasHostConfig()) {
                    loader.imageLoader.loader.loadJsonFile(
                        "countly_config.json",
                        OperatorCountlyConfig::class.java
                    )
                } else {
                    null
                }
                if (countlyConfig != null && countlyConfig.isValid()) {
                    countlyKey = countlyConfig.app_key
                    countlyServer = countlyConfig.host_url
                }
            }
            if (countlyKey != null) {
                val deviceUid: String = DeviceUtils.getDeviceId(AppManager.instance)
                val debug = AppStartupSequenceDefault.buildInfo.isDebug
                // This task may run on a pool thread. Locking the AppHandler class object makes
                // the isInitialized check and the init step atomic with respect to any other block
                // that locks the same object.
                synchronized(AppHandler::class.java) {
                    val isCountlyEnabled: Boolean = AppManager.component.getClientConfig().getBoolean("enable_countly_logging")
                    if (isCountlyEnabled) {
                        val countly = Countly.sharedInstance()
                        // Countly cannot be re-initialized, so an instance that already exists
                        // keeps its original key and server. Only its device id is synced below.
                        if (countly.isInitialized) {
                            EventHub.getInstance().debug(
                                "CountlySdk",
                                "Countly is already initialized. Can not re-initialize Countly with a new server url / key!"
                            )
                        } else {
                            // Requests are sent with HTTP POST, views are tracked, and SDK logging
                            // follows the debug build flag, with log lines forwarded to EventHub.
                            val config = CountlyConfig(context, countlyKey, countlyServer)
                                .setDeviceId(deviceUid)
                                .setHttpPostForced(true)
                                .setViewTracking(true)
                                .setLoggingEnabled(debug)
                                .setLogListener { message, _ -> EventHub.getInstance().debug("CountlySdk", message) }
                            countly.init(config)
                        }
                        // When Countly was initialized with a different id, it switches to this
                        // device's id without merging data recorded under the old id.
                        if (countly.isInitialized && countly.deviceId().id != deviceUid) {
                            val currentDeviceId = countly.deviceId().id
                            countly.deviceId().changeWithoutMerge(deviceUid)
                            EventHub.getInstance().debug(
                                "CountlySdk",
                                "Countly device id changed from {} to {}",
                                currentDeviceId,
                                countly.deviceId().id
                            )
                        }
                    }
                }
            }
        }
    }

    class DeviceInfoTask : BaseTask() {
        override fun perform() {
            // sets the initial device info
            EventHub.getInstance().eventContext.setDeviceInfo(
                getAppManager(),
                AppManager.getDeviceModel()
            )
        }
    }

    class DeviceIdLogTask : BaseTask() {
        override fun perform() {
            EventHub.getInstance().info("DeviceId", DeviceUtils.getDeviceId(getAppManager()))
            EventHub.getInstance().info("AppManager", "Media engine version AndroidXMedia3/1.4.0")
            // Records the wall-clock time in milliseconds when this task runs, not when the
            // process started.
            EventHub.getInstance().appLaunchInfo.AppStartTime = System.currentTimeMillis()
        }
    }

    class InitDeviceManager : BaseTask() {
        override fun perform() {
            val provider = AppManager.component
            val manager = DeviceManager
            val api = provider.getMobiRestConnector().coreServices
            val authController = provider.getAuthController()
            val profileManager = provider.getProfileManager()
            val loginController = provider.getLoginController()
            // The three lambdas are evaluated each time DeviceManager invokes them, so they
            // reflect the client config, device id and data cache at that moment rather than now.
            manager.init(
                api, authController,
                { !provider.getClientConfig().getBoolean("enable_device_limit_check") },
                { DeviceUtils.getDeviceId(getAppManager()) },
                {
                    val deviceInfo = provider.getDataCache()
                    // TV devices report the device_type_tv_media string; all other devices report
                    // device_type.
                    val resId = if (deviceInfo.isTelevision) R.string.device_type_tv_media else R.string.device_type
                    deviceInfo.context.getString(resId)
                },
                profileManager, loginController
            )
        }
    }

    class RemoteLoggingTask : BaseTask() {
        override fun perform() {
            // The enable flag comes from stored preferences and defaults to false when it has
            // never been written.
            RemoteLoggingManager.setUpRemoteLogging(
                getAppManager(), AppManager.getDeviceModel(),
                AppPreferences.getInstance().prefs.getBoolean(
                    "remote_logging_enabled",
                    false
                )
            )
        }
    }

    class RetaInitTask : BaseTask() {
        override fun perform() {
            val shouldEnableReta: Boolean = ClientUtils.isRetaReportingEnabled()
            // isChameleonOperator apps, unless baseUrl equals "mobi/connect/1.0" ignoring case,
            // need host config loaded and the encrypted config file present in it. Every other
            // case only checks for the raw resource, since getIdentifier returns 0 when no such
            // resource exists.
            val hasPubsubConfig = if (ClientUtils.isChameleonOperator &&
                !OperatorConfig.baseUrl.equals("mobi/connect/1.0", ignoreCase = true)
            ) {
                val loader = AppManager.component.getAnalyticsTracker()
                loader.hasHostConfig() &&
                    loader.imageLoader.loader.fileExists("pubsub_client_configuration.encrypted")
            } else {
                val context = AppManager.appContext
                context.resources.getIdentifier("pubsub_client_configuration", "raw", context.packageName) != 0
            }
            // When Reta reporting is disabled, nothing is logged. When it is enabled but the
            // PubSub config is missing, an error is logged and Reta stays uninitialized.
            if (shouldEnableReta) {
                if (hasPubsubConfig) {
                    val retaProxy = AppManager.component.getRetaProxy()
                    val enableConsoleLogs =
                        FeatureOverrides.getBooleanPref(R.string.pref_all_console_logs_release_build) == true
                    val appManager = getAppManager()
                    // The enabled check is repeated under the lock, and the RetaRegistry check
                    // below keeps two concurrent runs from both initializing.
                    synchronized(retaProxy) {
                        if (ClientUtils.isRetaReportingEnabled()) {
                            if (RetaRegistry.isInitialized()) {
                                EventHub.getInstance()
                                    .debug(retaProxy.logTag, "Reta is already initialized. Can not re-initialize again")
                            } else {
                                // Any exception is logged and swallowed so startup continues.
                                // Steps that completed before the throw, such as the initialize
                                // call, are not undone.
                                try {
                                    val retaWrapper: RetaEventManager.Builder =
                                        RetaEventManager.Builder(appManager)
                                    val pubSubListener =
                                        KeyNameConversionProcessor(appManager)
                                    // The listener is added to the builder before initialize(), so
                                    // it is part of the manager that initialize() builds.
                                    retaWrapper.addListener(pubSubListener)

                                    retaProxy.initialize(
                                        retaWrapper,
                                        enableConsoleLogs,
                                        appManager
                                    )
                                    val eventHub = EventHub.getInstance()
                                    if (ClientUtils.isRetaReportingEnabled()) {
                                        eventHub.subscribe("RetaLogger", RetaEventLogger())
                                    }
                                    // App info and the device platform and version are set only
                                    // after initialize() returns without throwing.
                                    RetaProxy.initAppInfo()
                                    EventHub.getInstance().eventContext.setDevicePlatformAndVersion()
                                } catch (e: Exception) {
                                    EventHub.getInstance()
                                        .error(retaProxy.logTag, "Exception while initializing Reta $e")
                                }
                            }
                        }
                    }
                } else {
                    EventHub.getInstance().error(
                        "RetaProxy",
                        "Reta client configuration is enabled, however, the Reta PubSub configuration is missing, so Reta has not been initialized"
                    )
                }
            }
        }
    }

    /**
     * Hands the given PubSubConfig to the VidManager singleton as its listener, with the
     * application context set first.
     */
    class PubSubConfigTask : BaseTask {
        val config: VidManager.PubSubConfig

        constructor(config: VidManager.PubSubConfig) {
            this.config = config
        }

        override fun perform() {
            val vm = VidManager.getInstance()
            vm.setContext(getAppManager().getApplicationContext())
            vm.setListener(config)
        }
    }

    /**
     * Skipped while multi-vid is on and no vid is selected. StartupTask repeats this work once a
     * vid is chosen.
     */
    class VendingInitTask : GatedTask(){
        override fun onEnabled() {
            initVendingManager(getAppManager())
        }
    }

    /**
     * Gated the same way as VendingInitTask, and StartupTask likewise repeats the Fresco init.
     */
    class ImageInitTask : GatedTask() {
        override fun onEnabled() {
            ImageUtils.initFresco(getAppManager())
        }
    }

    class FireTvDependencyTask : BaseTask() {
        override fun perform() {
            getAppManager()
            // The safe call skips initialize() when no provider is set.
            FireTVDependencyUtils.fireTVDependencyProvider?.initialize()
        }
    }

    class StethoInitTask : BaseTask() {
        override fun perform() {
            if (!AppStartupSequenceDefault.buildInfo.isStethoEnabled) {
                FeatureOverrides.getBooleanPref(R.string.pref_config_disable_stetho)
            } else {
                // Stetho and its OkHttp interceptor are installed only when the build info enables
                // Stetho.
                Stetho.initializeWithDefaults(getAppManager())
                MobiRestConnector.setStethoInterceptor(StethoInterceptor())
                EventHub.getInstance().debug("AppManager", "Stetho enabled.")
            }
            val buildInfo = AppStartupSequenceDefault.buildInfo
            // Curl logging is on when the build enables it, or in non-debug builds when the
            // console-logs preference is true. A null preference counts as false.
            val curlLog = buildInfo.isCurlLogEnabled ||
                (!buildInfo.isDebug && FeatureOverrides.getBooleanPref(R.string.pref_all_console_logs_release_build) == true)
            // The lambda re-reads the same preference each time it is invoked, instead of
            // capturing today's value.
            MobiRestConnector.setEnableCurlLog(curlLog) {
                FeatureOverrides.getBooleanPref(R.string.pref_all_console_logs_release_build) == true
            }

            MobiRestConnector.setLogger(com.symerex.client.rest.interceptors.CurlLoggerInterceptor.Logger { EventHub.getInstance().debug("CurlLogger", it) })

            MobiRestConnector.setUserAgent(AppManager.component.getDataCache().userAgent)

            val cacheDir = File(getAppManager().getCacheDir(), "symerex_http_cache")
            // The cache limit is 10 × 1024 × 1024 = 10,485,760 bytes, kept in a subdirectory of
            // the app's cache dir.
            val cache = okhttp3.Cache(cacheDir, 10L * 1024L * 1024L)
            MobiRestConnector.setDefaultCache(cache)
        }
    }

    /**
     * Gated like VendingInitTask, and StartupTask also sets the session id again.
     */
    class SessionIdTask : GatedTask() {
        override fun onEnabled() {
            LoggingHeadersInterceptor.setSessionId(SessionManager.getInstance().sessionId)
        }
    }

    class LifecycleCleanupTask : BaseTask() {
        override fun perform() {
            // Starts a new session on the SessionManager singleton; SessionIdTask and StartupTask
            // later read its sessionId.
            SessionManager.getInstance().startSession()
        }
    }

    class Log4jSetupTask : BaseTask() {
        override fun perform() {
            val appManager: AppManager = getAppManager()
            FeatureOverrides.getBooleanPref(R.string.pref_config_debug_log)
            val logPattern = "- %m%n"
            val debugPattern = "%d $logPattern"

            // With the root level at ALL, log4j filters nothing at the logger level, so the
            // appenders decide what is kept.
            val level = Level.ALL

            val logger = Logger.getRootLogger()
            // resetConfiguration removes the root logger's appenders and clears logger levels.
            // That is why the two INFO levels below are set after it, not before.
            LogManager.resetConfiguration()

            Logger.getLogger("com.symerex.client.connect.core.epg.view.EpgContentView").level = Level.INFO
            Logger.getLogger("com.symerex.client.connect.core.epg.view.EpgFragment").level = Level.INFO

            org.apache.log4j.helpers.LogLog.setInternalDebugging(false)
            logger.level = level

            val rootLogger = Logger.getRootLogger()

            // Gets the plain "- message newline" layout and is registered for the INFO, DEBUG,
            // WARN and ERROR levels.
            val drfa = CrashlyticsAppender(PatternLayout(logPattern))
            drfa.addLevel("INFO")
            drfa.addLevel("DEBUG")
            drfa.addLevel("WARN")
            drfa.addLevel("ERROR")
            rootLogger.addAppender(drfa)

            val rootLog4jLogger = Logger.getRootLogger()

            // Looks up an appender by the name "f" and adds the date-prefixed Log4jAppender only
            // when none is found.
            val app = rootLog4jLogger.getAppender("f")
            if (app == null) {
                val lp = PatternLayout(debugPattern)
                Logger.getRootLogger().addAppender(Log4jAppender(lp))
            }
        }
    }

    class RemoteLoggingInitTask : BaseTask() {

        override fun perform() {
            RemoteLoggingManager
        }
    }

    class FeatureFlagsTask : BaseTask() {
        override fun perform() {
            val loader = AppManager.component.getAnalyticsTracker()
            // contents is null when no host config is loaded or when loading the file yields null.
            // FeatureFlagStore then receives null.
            val contents: String? = if (loader.hasHostConfig())
                loader.imageLoader.loader.loadFileAsString("feature_flags.json")
            else null
            if (contents != null) {
                FeatureFlagStore.loadFlags(getAppManager(), contents)
            } else {
                FeatureFlagStore.loadFlags(getAppManager(), null)
            }
        }
    }

    class ClientConfigTask : BaseTask() {
        override fun perform() {
            val config = AppManager.component.getClientConfig()
            config.loadDefaults(AppManager.appContext)
        }
    }

    class ClientConfigPreloadTask : BaseTask() {
        override fun perform() {
            AppManager.component.getClientConfig()
        }
    }

    class OperatorInitTask : BaseTask() {
        override fun perform() {
            val context = getAppManager()
            val manager = AppManager.component.getOperatorManager()
            val loader = AppManager.component.getAnalyticsTracker()
            val vidManager = VidManager.getInstance()
            // Each assignment writes a shared field on the OperatorConfig singleton, and the host
            // and auth configs are loaded synchronously on this thread.
            OperatorConfig.context = context
            OperatorConfig.hostConfig = loader.loadHostConfig()
            OperatorConfig.authConfig = loader.loadAuthConfig()
            OperatorConfig.operatorStore = manager
            OperatorConfig.vidManager = vidManager
            println("Operator Init Host: " + OperatorConfig.hostConfig)
        }
    }

    class AppContextTask : BaseTask() {
        override fun perform() {
            DeepLinkUrls.appContext = getAppManager()
        }
    }

    class LoggingHeaderTask : BaseTask() {
        override fun perform() {
            // These headers are registered on the REST connector. The carrier value is whatever
            // OperatorConfig returns at the moment this task runs.
            MobiRestConnector.setLoggingHeader("x-symerex-device-id", DeviceUtils.getDeviceId(getAppManager()))
            MobiRestConnector.setLoggingHeader("x-symerex-operator", OperatorConfig.getCarrier())
            MobiRestConnector.setLoggingHeader("x-symerex-app-version", ClientUtils.getAppVersionName(getAppManager()))
        }
    }

    class ServerClockTask : BaseTask() {
        override fun perform() {
            ServerClock.getInstance().registerTimeChangeReceiver(getAppManager())
        }
    }

    class LeakWatcherTask : BaseTask() {
        override fun perform() {
            FeatureOverrides.getBooleanPref(R.string.pref_delay_for_inspect)

            ClientUtils.registerLeakWatchPreConditionsCheck()
            if (!AppManager.isTv()) {
                FeatureOverrides.getBooleanPref(R.string.pref_config_enable_tiny_dancer)
            }
            FeatureOverrides.InHome.isOverrideEnabled()
        }
    }

    class AppExtensionsInitTask : BaseTask() {
        override fun perform() {
            AppExtensionRegistry.initExtensions(getAppManager())
        }
    }

    class AppExtensionsStartTask : BaseTask() {
        override fun perform() {
            AppExtensionRegistry.startExtensions(getAppManager())
        }
    }

    class LogLevelTask : BaseTask() {
        override fun perform() {
            val verbose = FeatureOverrides.getBooleanPref(R.string.pref_all_console_logs_release_build) == true
            // For example, a preference of true gives VERBOSE, while false or null gives INFO.
            val level = if (verbose) LogLevel.VERBOSE else LogLevel.INFO
            EventHub.getInstance().minLevel = level
        }
    }

    class AppLifecycleTask : BaseTask() {
        override fun perform() {
            val start = AppStartupSequence(
                getAppManager().createStartupSequenceProvider(), AppSchedulers()
            )
            val skips = LifecycleSkipChecker(AppManager.component.getDataCache())
            val sessions = SessionManager.getInstance()
            val mgr = LocalBroadcastManager.getInstance(getAppManager())
            val end = AppSchedulers()

            // The lifecycle must be stored on AppManager before the listener and the activity
            // callbacks below, because both read AppManager.lifecycle.
            AppManager.lifecycle = AppLifecycle(
                start,
                skips,
                sessions,
                mgr,
                end
            )
            AppManager.lifecycle.addListener(
                object : LifecycleListener {
                    // On foreground, network monitoring is registered and the server clock is
                    // started. onBackground undoes both.
                    override fun onForeground(image: Boolean, firstStartup: Boolean) {
                        AppManager.component.getNetworkManager()
                            .register(getAppManager())
                        ServerClock.getInstance().start()
                    }

                    override fun onBackground(image: Boolean) {
                        AppManager.component.getNetworkManager()
                            .unregister(getAppManager())
                        ServerClock.getInstance().disable()
                        AppManager.component.getIpChecker().disable()
                        val watcher = AppManager.component.getEchoIpChecker()
                        // The echo checker is disabled, and the change logged, only while it is
                        // verifying.
                        if (watcher.verifying) {
                            watcher.disable()
                            EventHub.getInstance().info("EchoIPChecker", "EchoIPChecker disabled")
                        }
                        val observer = ForceLoginMonitor.forceLoginListener
                        // The force-login listener is unregistered and the static field cleared,
                        // so a later background event does not unregister it again.
                        if (observer != null) {
                            AppManager.component.getLoginController()
                                .unregisterListener(observer)
                            ForceLoginMonitor.forceLoginListener = null
                        }
                        // Stores the server time at the moment the app goes to the background.
                        SessionManager.getInstance().sessionStartTime = ServerClock.getInstance().time
                    }
                })
            getAppManager().registerActivityLifecycleCallbacks(AppManager.lifecycle.exceptionActivityHandler)
        }
    }

    class RetryHandlerTask: BaseTask() {
        override fun perform() {
            // androidx Lifecycle requires addObserver on the main thread, so this task cannot run
            // inside ParallelTasks. Each run also adds a new RetryOptionUIHandler observer.
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppManager.component.getProfileManager())
            ProcessLifecycleOwner.get().lifecycle.addObserver(RetryOptionUIHandler())
        }
    }

    class SequentialTasks constructor(list: List<BaseTask>) : BaseTask() {
        val tasks = list

        override fun perform() {
            // Runs in list order on the caller's thread. The first exception stops the remaining
            // tasks and propagates to the caller.
            tasks.forEach { c -> c.execute() }
        }
    }

    class StartupTask : BaseTask() {
        /**
         * Replays the work that gated tasks skip, after rebuilding dependencies. It runs when
         * VidSelectedTask sees a selection.
         */
        override fun perform() {
            // Rebuilds dependencies and mainController from the current appComponent, so this must
            // not run before InitAppComponents has set appComponent.
            AppManager.initDependencies()
            LoggingHeadersInterceptor.setSessionId(SessionManager.getInstance().sessionId)
            ImageUtils.initFresco(getAppManager())
            // If vending was already initialized, for example by VendingInitTask, this only logs
            // and reports an illegal state.
            initVendingManager(getAppManager())
            AppManager.instance.getIdmPlugin().resetAuthAPI()
            // A null carrier is stored as an empty string.
            EventHub.getInstance().eventContext.appInfo.AppCarrier = OperatorConfig.getCarrier().orEmpty()
        }
    }

    class BuildKonfigTask : BaseTask() {
        override fun perform() {
            BuildKonfig.getBuildUser()
        }
    }

    class RxSchedulerTask : BaseTask() {

        /**
         * These lines run when the task object is constructed, not when perform() is called.
         */
        init {
            CachedThreadScheduler(SchedulerThreadFactory("IOScheduler", "RxIoScheduler-")).shutdown()
            EventLoopsScheduler(SchedulerThreadFactory("ComputationScheduler", "RxComputationScheduler-")).shutdown()
        }

        class SchedulerThreadFactory(val name: String, val prefix: String) : ThreadFactory {

            /**
             * Starts at 0, and incrementAndGet runs before the first name is built, so the first
             * IO thread is named "RxIoScheduler-1" and the next "RxIoScheduler-2".
             */
            val counter = AtomicLong()

            override fun newThread(r: Runnable): Thread {
                val threadName = prefix + counter.incrementAndGet()
                val result = NamedThread(name, r, threadName)
                EventHub.getInstance().info(name, "created thread named ${result.name} with id ${result.id}")
                return result
            }

            class NamedThread(val tag: String, r: Runnable, name: String) : Thread(r, name) {
                init {
                    // Daemon threads do not keep the JVM alive on exit.
                    isDaemon = true
                }

                /**
                 * Logs every interrupt at verbose level before delegating, so interrupts on these
                 * threads show up in EventHub.
                 */
                override fun interrupt() {
                    EventHub.getInstance().verbose(tag, "interrupt() called on thread $name")
                    super.interrupt()
                }
            }
        }

        override fun perform() {
            FeatureOverrides.getBooleanPref(R.string.pref_enable_random_network_errors)
            // Passing null removes any RxJava 1 hook installed for these points.
            RxJavaHooks.setOnObservableStart(null)
            RxJavaHooks.setOnObservableReturn(null)
            RxJavaHooks.setOnObservableSubscribeError(null)

            // Replaces RxJava 3's default handling, which passes undeliverable errors to the
            // thread's uncaught-exception handler. Such errors are now logged and sent to
            // Crashlytics instead.
            RxJavaPlugins.setErrorHandler { e ->
                EventHub.getInstance().error(
                    "AppManager",
                    "RxJava exception captured! Check Crashlytics for details. Error-: $e"
                )
                Crashlytics.logException(e)
            }
        }
    }

    /**
     * Subclass of BaseTask which allows to gate the onEnabled invocation until Vid is selected, if multivid is enabled.
     */
    abstract class GatedTask : BaseTask() {

        abstract fun onEnabled()

        /**
         * Marked final so subclasses cannot bypass the gate. A skipped run is not retried here,
         * and nothing records it.
         */
        final override fun perform() {

            // Don't run these tasks until vid has been selected
            if (FeatureFlags.enableMultiVid) {
                // With multi-vid off, onEnabled() always runs.
                if (!VidManager.getInstance().isVidSelected()) {
                    return
                }
            }
            onEnabled()
        }
    }

    class VidSelectedTask : BaseTask() {

        override fun perform() {
            // Subscribes only when multi-vid is on and the user is not logged in. The subscription
            // is never disposed, so it lasts as long as the subject.
            if (FeatureFlags.enableMultiVid && !AppPreferences.getInstance().isLoggedIn()) {
                VidManager.getInstance().selectionSubject.subscribe { selected: Boolean ->
                    if (selected) {
                        // Calling perform() directly is equivalent to execute(), which only
                        // delegates to it.
                        StartupTask().perform()
                        EventHub.getInstance().publish(VidSelectedEvent())
                    }
                }
            }
        }
    }

}
