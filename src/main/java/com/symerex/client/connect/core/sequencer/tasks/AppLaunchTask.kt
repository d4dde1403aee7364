/*
 * Runs one of two startup steps chosen by the constructor: turning on the IP checker and verifying
 * the IP, or preparing and publishing the app launch analytics event. The mode constant picks the
 * branch in both execute and isCompleted. The two Any fields hold different types in each mode, so
 * each branch casts them back. In event mode, the first run for a given EventHub fills the event
 * context, stores an anonymous user id and starts the analytics services. Every run then sets the
 * build, launch-type, profile and in-home details before publishing AppLaunchEvent and completing.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.connect.component.ConnectComponentImpl
import app.deferred.TaskDispatchRunnable
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.applifecycle.AppLaunchEvent
import com.symerex.client.connect.core.log.event.payload.AppLaunchInfo
import com.symerex.client.connect.core.log.event.performance.DevAppBuildInfo
import com.symerex.client.connect.core.log.event.performance.DevAppStateInfo
import com.symerex.client.connect.core.login.IPChecker
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete
import logging.CountlyEventLogger
import nielsen.bridge.NielsenManager
import java.util.Locale
import java.util.UUID

class AppLaunchTask : SequencerTask {

    /**
     * Either AppLaunchIPMode (0) or AppLaunchEventMode (1), fixed by whichever constructor built
     * the task.
     */
    private val mode: Int
    /**
     * Holds a ProfileManager in IP mode and an EventHub in event mode; casting it for the other
     * mode throws ClassCastException.
     */
    private val profileOrLogger: Any
    /**
     * Holds an IPChecker in IP mode and an AuthController in event mode.
     */
    private val authOrIpChecker: Any

    /**
     * Enables the IP checker and verifies the IP.
     * The task counts as completed when the in-home check is disabled.
     */
    constructor(
        ipChecker: IPChecker, profileManager: ProfileManager,
        context: Context
    ) : super(context) {
        mode = AppLaunchIPMode
        authOrIpChecker = ipChecker
        profileOrLogger = profileManager
    }

    /**
     * Builds the event-mode task that prepares and publishes the app launch event.
     */
    constructor(
        context: Context, authController: AuthController,
        eventHub: EventHub
    ) : super(context) {
        mode = AppLaunchEventMode
        authOrIpChecker = authController
        profileOrLogger = eventHub
    }

    override fun execute() {
        when (mode) {
            AppLaunchIPMode -> {
                val checker = authOrIpChecker as IPChecker
                checker.enable()
                // The wrapper with alwaysTrue turns any verifyIp error into completion. The
                // TaskDispatchRunnable action therefore runs whether verification succeeds or
                // fails, and a verification failure never reaches the error consumer.
                CompletableOnErrorComplete(checker.verifyIp(), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()).subscribe(
                    TaskDispatchRunnable(this, 4),
                    Functions.ON_ERROR_MISSING
                )
            }
            else -> {
                val logger = profileOrLogger as EventHub
                // The enabled flag makes the setup below run once per EventHub. It is set true
                // before the analytics services start, so later runs go straight to the per-launch
                // details.
                if (!logger.enabled) {
                    val device = context
                    if (!logger.enabled) {
                        val carrier: String = OperatorConfig.getCarrier().orEmpty()
                        val locale: String = OperatorConfig.baseUrl
                        // Locale("en") displayed in English gives "English", so the language
                        // passed to setAppInfo is always English.
                        val currentLocale = Locale("en")
                        val language: String = currentLocale.getDisplayLanguage(Locale.ENGLISH)
                        EventHub.getInstance().eventContext.setAppInfo(carrier, locale, language)
                        EventHub.getInstance().eventContext.setProfileInfo()
                        EventHub.getInstance().eventContext.setDeviceInfo(device, AppManager.getDeviceTypeGA())
                        val appPrefs: AppPreferences = AppPreferences.getInstance()
                        // A missing key reads back as the default "", so an id is created only
                        // when none is stored yet, and the same id is kept on later launches.
                        if ("" == appPrefs.prefs.getString("anonymous_user_id", "")) {
                            val anonUserId: String = UUID.randomUUID().toString()
                            val editor = appPrefs.prefsEditor
                            editor.putString("anonymous_user_id", anonUserId)
                            // apply writes to disk in the background, while the new value is
                            // readable from the preferences at once.
                            editor.apply()
                        }
                        logger.enabled = true
                        // The analytics services start again with the client config that has
                        // arrived by now: Countly with its key, RETA with its sink, remote logging.
                        AppManagerTasks.OperatorCountlyTask().execute()
                        AppManagerTasks.RetaInitTask().execute()
                        AppManagerTasks.RemoteLoggingTask().execute()
                        // Nielsen measurement, where that config turns it on, follows the main
                        // playback sessions from now on.
                        if ((AppManager.getAppDependencies() as ConnectComponentImpl).clientConfig
                                .getBoolean("enable_nielsen_logging")
                        ) {
                            NielsenManager.getInstance()
                        }
                        if ((AppManager.getAppDependencies() as ConnectComponentImpl).clientConfig
                                .getBoolean("enable_countly_logging")
                        ) {
                            val countlyObserver = CountlyEventLogger()
                            logger.subscribe("c", countlyObserver)
                        }
                    }
                }

                // Build variant changes
                val build: DevAppBuildInfo? = EventHub.getInstance().devAppBuildInfo
                // devAppBuildInfo must be set before this runs, or the !! throws. The build type
                // is always "release".
                build!!.updateBuildType("release")
                // A chameleon operator takes precedence over the small operator edition flag;
                // every other case reports "operator".
                if (ClientUtils.isChameleonOperator) {
                    build.updateBuildFlavor("chameleon")
                } else if (FeatureFlags.isSmallOperatorEdition) {
                    build.updateBuildFlavor("small_operators_edition")
                } else {
                    build.updateBuildFlavor("operator")
                }

                // <!-- DEV APP Event Change -->
                val stateInfo: DevAppStateInfo = EventHub.getInstance().devAppStateInfo
                val prefs: AppPreferences =
                    (AppManager.getAppDependencies() as ConnectComponentImpl).userPreferences
                // Only an empty launch type is filled, so a type recorded earlier in this process
                // is left unchanged. A last launched version of "UNKNOWN" gives first_launch, and
                // any other value gives cold_start.
                if (stateInfo.appLaunchType.length == 0) {
                    if ("UNKNOWN" == prefs.lastLaunchedVersion) {
                        stateInfo.updateAppLaunchType("first_launch")
                    } else {
                        stateInfo.updateAppLaunchType("cold_start")
                    }
                }
                // <!-- End of DEV APP Event Change -->

                //add otherAttributes for App Launch for Analytics
                val prefs3: AppPreferences =
                    (AppManager.getAppDependencies() as ConnectComponentImpl).userPreferences
                val profileManager: ProfileManager =
                    (AppManager.getAppDependencies() as ConnectComponentImpl).profileManager
                // The active profile's account id is preferred. When it is not valid, the stored
                // current account id is used, and "NA" when that is missing too.
                var profileId: String? = profileManager.activeProfileAccountId
                if (!StringUtils.isValid(profileId)) {
                    profileId = prefs3.prefs.getString("pref_current_account_id", "NA")
                }

                //<!-- Add the FirstLaunch to App Launch event -->
                val version: String? =
                    if (prefs3.lastLaunchedVersion == "UNKNOWN") "" else prefs3.lastLaunchedVersion
                // "UNKNOWN" maps to an empty version, so isFirstLaunch is true only when no
                // previous version was recorded.
                val isFirstLaunch: Boolean = version.isNullOrBlank()
                // Example: lastLaunchedVersion "UNKNOWN" gives version "", so FirstLaunch is "yes"
                // and "app_launch_type" is removed with a blocking commit. A null version also
                // counts as a first launch, and any other non-blank value gives "no".
                val appLaunchInfo: AppLaunchInfo = logger.appLaunchInfo
                if (isFirstLaunch) {
                    appLaunchInfo.FirstLaunch = "yes"
                    prefs3.prefsEditor
                        .remove("app_launch_type")
                        .commit()
                } else {
                    appLaunchInfo.FirstLaunch = "no"
                }
                // The in-home state and the account id go into the shared event context before
                // publish, so the AppLaunchEvent carries them.
                if (profileManager.isUserInHome) {
                    EventHub.getInstance().eventContext.setInHome("yes")
                } else {
                    EventHub.getInstance().eventContext.setInHome("no")
                }
                //Adding mobiAccountId
                EventHub.getInstance().eventContext.updateMobiAccountID(profileId)
                logger.publish(AppLaunchEvent())

                // clears the app launch duration
                appLaunchInfo.AppLaunchDurationSecs = ""

                // Event mode completes synchronously inside execute, while IP mode completes
                // through the dispatch action once verification ends.
                taskComplete()
            }
        }
    }

    /**
     * IP mode counts as done when the in-home check is disabled, while event mode always returns
     * false.
     */
    override fun isCompleted(): Boolean =
         when (mode) {
            AppLaunchIPMode -> !(profileOrLogger as ProfileManager).isInHomeCheckEnabled
            else -> false
        }

    companion object {
        private const val AppLaunchEventMode = 1
        private const val AppLaunchIPMode = 0
    }
}
