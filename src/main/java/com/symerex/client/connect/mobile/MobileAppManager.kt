package com.symerex.client.connect.mobile

import android.content.pm.ApplicationInfo
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.activitylaunch.DefaultActivityLauncher
import app.resources.VidManager
import app.resources.VidSelectTask
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.AppManagerTasks.StartupTask
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.tasks.ForegroundRestoreLoggedInStateTask
import com.symerex.client.connect.core.sequencer.task.DefaultSequenceBuilder
import com.symerex.client.connect.core.sequencer.tasks.AppCheckTask
import com.symerex.client.connect.core.sequencer.tasks.AppLaunchTask
import com.symerex.client.connect.core.sequencer.tasks.CacheClearTask
import com.symerex.client.connect.core.sequencer.tasks.CachePollingTask
import com.symerex.client.connect.core.sequencer.tasks.EchoIpVerifyTask
import com.symerex.client.connect.core.sequencer.tasks.FeatureFlagListenerTask
import com.symerex.client.connect.core.sequencer.tasks.GeoFenceCheck
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask
import com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask
import com.symerex.client.connect.core.sequencer.tasks.LoadPcdBackupTask
import com.symerex.client.connect.core.sequencer.tasks.MediaUrlTemplatesTask
import com.symerex.client.connect.core.sequencer.tasks.NetworkCheckTask
import com.symerex.client.connect.core.sequencer.tasks.OttDeeplinkTask
import com.symerex.client.connect.core.sequencer.tasks.PerfLoggingTask
import com.symerex.client.connect.core.sequencer.tasks.PreInitImaSdkTask
import com.symerex.client.connect.core.sequencer.tasks.ProviderListTask
import com.symerex.client.connect.core.sequencer.tasks.TestIpv6Connectivity
import com.symerex.client.connect.mobile.login.promptForUserCredentials
import com.symerex.client.util.DevAccessConfig

/**
 * The Application of the phone, tablet and TV app. It builds the app on top of [AppManager]:
 * the dependency graph first, then the operator and logging setup, then the app lifecycle and the
 * mobile tasks.
 */
class MobileAppManager : AppManager() {

    override fun onCreate() {
        super.onCreate()
        createTaskList(
            // Builds the dependency graph; every later task reads it.
            AppManagerTasks.InitAppComponents(),
            createTaskList(
                AppManagerTasks.Log4jSetupTask(),
                AppManagerTasks.LogLevelTask(),
                AppManagerTasks.RxSchedulerTask(),
                AppManagerTasks.BuildKonfigTask()
            ),
            // The client config defaults and the operator host come before anything reads them.
            AppManagerTasks.ClientConfigTask(),
            AppManagerTasks.FeatureFlagsTask(),
            AppManagerTasks.OperatorInitTask(),
            AppManagerTasks.AppContextTask(),
            // Finishes the graph (device type, main controller), then session, images and vending.
            createStartupTask(),
            createTask(
                AppManagerTasks.CrashReportingTask(),
                AppManagerTasks.LoggingHeaderTask(),
                AppManagerTasks.DeviceIdLogTask(),
                AppManagerTasks.OperatorCountlyTask(),
                AppManagerTasks.RetaInitTask(),
                AppManagerTasks.RemoteLoggingInitTask()
            ),
            AppManagerTasks.StethoInitTask(),
            AppManagerTasks.DeviceInfoTask(),
            // The device manager's login controller listens on the lifecycle, so it comes first.
            AppManagerTasks.AppLifecycleTask(),
            AppManagerTasks.InitDeviceManager(),
            AppManagerTasks.RemoteLoggingTask(),
            AppManagerTasks.ServerClockTask(),
            AppManagerTasks.LeakWatcherTask(),
            AppManagerTasks.LifecycleCleanupTask(),
            AppManagerTasks.RetryHandlerTask(),
            AppManagerTasks.AppExtensionsInitTask(),
            AppManagerTasks.AppExtensionsStartTask(),
            AppManagerTasks.FireTvDependencyTask(),
            AppManagerTasks.VidSelectedTask(),
            // The mobile tasks; the EAS observer goes on the lifecycle made above.
            MessageWardenInitTask(),
            EasInitTask(),
            PlaybackInitTask(),
            FirebaseTokenTask()
        ).execute()
    }

    /** Debug builds and non-production environments send the developer access headers. */
    override fun createConfig(): DevAccessConfig = DevAccessConfig(isDebug(), !isDebug())

    override fun createStartupTask(): StartupTask = StartupTask()

    override fun getAuthenticationInfo(): AuthenticationInfo =
        AppManager.getDependencyProvider().getAuthController().authenticationInfo

    override fun isDebug(): Boolean = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** Shows the login screen over the current activity and waits; a cancelled login fails. */
    override fun promptForUserCredentials(): AuthenticationInfo {
        val activity = AppManager.getCurrentActivity() ?: throw IllegalStateException("No activity to show the login screen")
        return promptForUserCredentials(this, activity) ?: throw IllegalStateException("Login cancelled")
    }

    /**
     * Each start clears the cache and waits for the network, lets the user choose the provider
     * where several are offered, then loads the client config, asks whether this version must be
     * upgraded and loads the dictionary; the tasks that read that config run next, and the start
     * ends by restoring the sign-in or prompting for one.
     */
    override fun createStartupSequenceProvider(): AppStartupSequence.Provider = AppStartupSequence.Provider { activity ->
        val dependencies = AppManager.getDependencyProvider()
        val clientConfig = dependencies.getClientConfig()
        DefaultSequenceBuilder().apply {
            addSequence(listOf(CacheClearTask(activity), NetworkCheckTask(activity, dependencies.getNetworkManager(), dependencies.getAuthController())))
            addSequence(listOf(VidSelectTask(activity, LocalBroadcastManager.getInstance(activity), DefaultActivityLauncher(activity), VidManager.getInstance()),
                LoadClientConfigTask(activity, clientConfig), AppCheckTask(activity, dependencies.getMobiRestConnector().coreServices),
                LoadDictionaryTask(dependencies.getNetworkConfig(), LocalBroadcastManager.getInstance(activity), activity)))
            addSequence(
                listOf(
                    MediaUrlTemplatesTask(activity, dependencies.getPcdManager()),
                    LoadPcdBackupTask(activity, dependencies.getUserPreferences()),
                    ProviderListTask(activity, dependencies.getOttAppProvider()),
                    OttDeeplinkTask(activity, dependencies.getOttDeeplinkHandler()),
                    PreInitImaSdkTask(),
                    TestIpv6Connectivity(activity),
                    GeoFenceCheck(activity, clientConfig),
                    PerfLoggingTask(activity, clientConfig),
                    CachePollingTask(activity, clientConfig),
                    AppLaunchTask(activity, dependencies.getAuthController(), EventHub.getInstance()),
                    EchoIpVerifyTask(dependencies.getEchoIpChecker(), clientConfig, activity)
                )
            )
            addSequence(listOf(ForegroundRestoreLoggedInStateTask(activity, dependencies.getLoginController(), dependencies.getProfileManager(), dependencies.getNetworkManager())))
            // Signed in, the start listens for a sign-out, which runs it again to ask for a sign-in (ForceLoginMonitor).
            addSequence(listOf(FeatureFlagListenerTask()))
        }
    }

    companion object {
        /** Queues the dialogs that screens show on resume; set by MessageWardenInitTask. */
        lateinit var messageWarden: MessageWarden
    }
}
