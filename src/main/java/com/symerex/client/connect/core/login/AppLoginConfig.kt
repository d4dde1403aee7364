/*
 * Connects the auth library to the app. It sends auth logging to EventHub, builds an
 * AuthController that reads profile state on demand, and builds a LoginController whose login and
 * logout sequences are RxJava Completables. The login chain runs optional permission and location
 * tasks, then fetches profiles, then restores the earlier profile, then runs the
 * LoginSequenceBuilder work, and finally records the last logged-in profile. The logout chain
 * stops media sessions and then runs session cleanup, device deregistration, local state reset,
 * stopping of polling, a vending refresh and the clearing of loaded profiles, in that order. Both
 * sequences are built inside Completable.defer, so they read shared state when they are
 * subscribed.
 */
package com.symerex.client.connect.core.login

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthConfiguration
import com.symerex.client.auth.AuthEnvironment
import com.symerex.client.auth.AuthProfileInfo
import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.responseBody
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ClientSessionCleanup
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.sequencer.task.Sequence
import com.symerex.client.connect.core.sequencer.task.BaseSequencerTask
import com.symerex.client.connect.core.sequencer.tasks.DeviceDeregistration
import com.symerex.client.connect.core.sequencer.tasks.PermissionsCheck
import com.symerex.client.connect.core.sequencer.tasks.LocationDetectionTask
import com.symerex.client.connect.core.sequencer.tasks.VendingRefreshTask
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.PermissionManager
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.rest.ResponseBodyMatcher
import com.symerex.client.util.StringUtils
import com.symerex.client.util.asIterable
import com.symerex.client.vending.VendingManager
import com.symerex.platform.identity.dto.ErrorWrapper

import app.connect.component.DependencyProvider
import transformers.DefaultTaskTransformer

import drm.DrmKeyLoadManager

import hu.akarnokd.rxjava3.interop.RxJavaInterop

import io.reactivex.rxjava3.core.Completable

import app.localization.LocalizedStrings

import org.json.JSONObject

// Routes the auth library's logging to the app logger.
private val tempMobiLogSupplier: Unit = run {
    // The environment is installed while this private top-level property is initialized, so it
    // takes effect once the file's top-level declarations are first used. The property's value is
    // only Unit; the assignment is what matters.
    AuthController.environment = object : AuthEnvironment() {
        override fun getLog() = object : AuthEnvironment.Log {
            override fun v(tag: String, msg: String) = EventHub.getInstance().verbose(tag, msg)
            override fun d(tag: String, msg: String) = EventHub.getInstance().debug(tag, msg)
            override fun i(tag: String, msg: String) = EventHub.getInstance().info(tag, msg)
            fun w(tag: String, msg: String) = EventHub.getInstance().warn(tag, msg)
            override fun e(tag: String, msg: String) = EventHub.getInstance().error(tag, msg)
        }
    }
}

/**
 * Create an Authentication Controller.
 * @param context Application context.
 * @param profileManager Profile manager.
 * @param idmPluginProvider Provider for IdmAuthPlugin
 */
fun createAuthController(
    context: Context,
    profileManager: ProfileManager,
    idmPluginProvider: () -> IdmAuthPlugin,
    ): AuthController {
    // Each member reads profileManager through a getter at call time, so the auth library always
    // sees the current profile state, never a copy taken at construction.
    val profileInfo = object : AuthProfileInfo {
        override val currentExternalIp: String
            get() = profileManager.extIp

        // A null adminProfile makes the left side null, so the comparison with the active id is
        // false.
        override fun isAdminProfile() =
            profileManager.adminProfile?.profile_id == profileManager.activeProfileId

        // An empty active id falls back to the last active one. For example, active "" with last
        // "p7" yields "p7".
        override val currentProfileId: String
            get() = profileManager.activeProfileId.takeIf { it.isNotEmpty() } ?: profileManager.lastActiveProfileId
    }

    // The rest connector and the secure host are lambdas, so they are resolved each time the auth
    // library calls them. A null host becomes an empty string. Auth errors are judged by
    // authErrorUnrecoverable.
    val authConfig = AuthConfiguration(
        appContext = context,
        idmPluginProvider = idmPluginProvider,
        restApiProvider = { AppManager.component.getMobiRestConnector() },
        restApiConfProvider = { OperatorConfig.getSecureHost().orEmpty() },
        logoutOnError = ::authErrorUnrecoverable,
        profileInfo = profileInfo,
        isDebugMode = AppManager.instance.isDebug(),
    )
    return AuthController(authConfig)
}

fun createLoginController(
    authController: AuthController,
    profileManager: ProfileManager,
    vendingManager: VendingManager,
    deviceManager: DeviceManager,
    clientDictionary: LocalizedStrings,
    userCredentialsPrompter: () -> AuthenticationInfo,
): LoginController {
    // The logout getter needs the controller that is still being built. login is assigned in
    // also() before the controller is returned, so calling the logout getter during the
    // constructor would throw UninitializedPropertyAccessException.
    lateinit var login: LoginController
    return LoginController(
        authController = authController,
        userCredentialsPrompter = userCredentialsPrompter,
        loginSequenceGetter = { context ->
            getLoginSequence(authController.config.appContext, authController, profileManager, context)
        },
        logoutSequenceGetter = {
            getLogoutSequence(authController.config.appContext, login, profileManager, vendingManager, deviceManager, clientDictionary)
        }
    ).also { login = it }
}

/**
 * Restores the profile that was active before the session was re-established; completes at once
 * when the active profile already is the last active one.
 */
fun switchProfileIfNeeded(profileManager: ProfileManager, authController: AuthController): Completable =
    // Restores the profile that was active before the session was re-established
    if (profileManager.lastActiveProfileId.isNotEmpty() &&
        profileManager.activeProfileId != profileManager.lastActiveProfileId
    ) {
        val activeProfileId = profileManager.activeProfileId
        val lastActiveProfileId = profileManager.lastActiveProfileId
        // This call runs as soon as the function is evaluated, not on subscription. Callers that
        // need it to run later must wrap it in defer, as the login sequence does.
        val switchResult = authController.switchProfileToken(activeProfileId, lastActiveProfileId)
        if (switchResult.isUsable) {
            profileManager.loadProfilesCompletable(lastActiveProfileId)
        } else {
            // When the failed result has no error, a fixed-message UnknownError takes its place.
            Completable.error(switchResult.error ?: UnknownError("could not switch profile token"))
        }
    } else {
        Completable.complete()
    }

/**
 * Login sequence - tasks to perform when starting a new authenticated session
 */
internal fun getLoginSequence(
    appContext: Context,
    authController: AuthController,
    profileManager: ProfileManager,
    context: String?,
): Completable {
    // Deferring rebuilds the chain on every subscription, so the context check and the dependency
    // lookup happen per login.
    return Completable.defer {
        val agreementsTaskCompletable = when {
            // When StringUtils.isNotEmpty(context) holds, the permission and location tasks are
            // skipped entirely.
            StringUtils.isNotEmpty(context) -> Completable.complete()
            else -> {
                val dependencyProvider = AppManager.getDependencyProvider()
                // The two tasks run one after the other through a single SequentialTaskSequence,
                // converted to an RxJava 3 Completable.
                Completable.concat(
                    listOf(
                        Sequence.SequentialTaskSequence(
                            listOf(
                                PermissionsCheck(appContext, PermissionManager.getInstance()),
                                LocationDetectionTask(
                                    appContext,
                                    LocationDetectionManager,
                                    dependencyProvider.getDataCache()
                                )
                            ).filterNotNull(),
                            DefaultTaskTransformer()
                        )
                    ).map { it.toRxJava3Completable() }
                )
            }
        }

        // Each step starts only after the previous one completes. An error at any step ends the
        // chain, so the last-logged-in profile is not recorded.
        agreementsTaskCompletable
            .andThen(initAndFetchProfilesTaskCompletable(appContext, profileManager, context))
            .andThen(Completable.defer {
                // Deferring delays reading the profile ids and the token switch until after
                // profiles have been fetched. Without it, both would happen when the chain is
                // assembled.
                switchProfileIfNeeded(profileManager, authController)
            })
            .andThen(
                Completable.fromSingle(
                    LoginSequenceBuilder()
                        .enableBackgroundVending(FeatureFlags.enableBackgroundVending)
                        .build(appContext)
                )
            )
            .andThen(Completable.fromAction {
                // The stored last-logged-in profile is cleared first and then set from the current
                // state.
                profileManager.clearLastLoggedInProfile()
                ProfileManager.setLastLoggedInProfile()
            })
    }
}

/**
 * Logout sequence - tasks to perform when clearing data for the current authenticated session
 */
private fun getLogoutSequence(
        context: Context,
        loginController: LoginController,
        profileManager: ProfileManager,
        vendingManager: VendingManager,
        deviceManager: DeviceManager,
        clientDictionary: LocalizedStrings
): Completable {
    return Completable.defer {
        // Errors from stopping sessions are swallowed, so a media failure never blocks the rest of
        // the logout.
        val mediaSessionRelease = RxJavaInterop.toV3Completable(MediaSessionFactory.stopAllSessions())
            .onErrorComplete()

        // Deregistration is skipped while profiles are being switched.
        val deRegisterDeviceTask = when (loginController.switchingProfiles) {
            true -> Completable.complete()
            false -> deRegisterDevice(context, deviceManager, loginController.authController, profileManager)
        }

        // The list is run by concat in order. Each Completable does its work only when reached,
        // and an error ends the remaining tasks.
        val logoutSequenceTasks = listOf(
            ClientSessionCleanup.cleanupCompletable(),
            deRegisterDeviceTask,
            logoutCleanupActions(context, loginController),
            stopPolling(AppManager.getDependencyProvider()),
            RxJavaInterop.toV3Completable(VendingRefreshTask(vendingManager, clientDictionary, context).toCompletable()),
            Completable.fromAction { profileManager.clearLoadedProfiles() }
        )

        // Media sessions are released before any other logout task starts.
        mediaSessionRelease.andThen(Completable.concat(logoutSequenceTasks))
    }
}

/**
 * Runs [ProfileManager.InitAndFetchProfilesTask] as a Completable.
 */
private fun initAndFetchProfilesTaskCompletable(appContext: Context, profileManager: ProfileManager, context: String?): Completable {
    // The task is created and executed per subscription. Its listener maps onto the emitter, which
    // ignores any signal after the first terminal one.
    return Completable.create { emitter ->
        ProfileManager.InitAndFetchProfilesTask(profileManager, appContext, context).apply {
            setListener(object : BaseSequencerTask.Listener {
                override fun onError(ex: Throwable) {
                    emitter.onError(ex)
                }

                override fun onCompleted() {
                    emitter.onComplete()
                }
            })
        }.execute()
    }
}

/**
 * Everything runs synchronously on subscription. During a profile switch, the location
 * subscription, DMA polling, recordings and EPG preferences are kept; the rest is reset either
 * way.
 */
private fun logoutCleanupActions(context: Context, loginController: LoginController): Completable {
    return Completable.fromAction {
        val dependencyProvider = AppManager.getDependencyProvider()
        if (!loginController.switchingProfiles) {
            LocationDetectionManager.resetLocationSubscription()
            dependencyProvider.getLocationProvider().stopDmaPolling()
        }
        dependencyProvider.getPrefsModelProxy().switchToAnonymousModel()
        dependencyProvider.getUserSession().clear()
        if (FeatureFlags.shouldRefreshUi()) {
            // The UI refresh is sent through LocalBroadcastManager, so only receivers in this
            // process see it, and only when the feature flag allows it.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("com.symerex.mobiconnect.REFRESH_UI"))
        }

        if (!loginController.switchingProfiles) {
            RecordingManager.reset()
        }

        DrmKeyLoadManager.lastKeyRequest = null

        dependencyProvider.getProfileDataCache().clear()
        dependencyProvider.getRefreshPolicyHandler().clear()
        dependencyProvider.getIpChecker().disable()
        dependencyProvider.getEchoIpChecker().disable()
        dependencyProvider.getEpgDmaManager().setState(EpgDmaManager.EpgState.Inactive)
        if (!loginController.switchingProfiles) {
            // Each removal is committed on its own, so these are two separate synchronous writes.
            val editor = dependencyProvider.getUserPreferences().editor
            editor.remove("pref_epg_mode_enabled").commit()
            editor.remove("pref_first_visible_channel_id").commit()
        }
    }
}

private fun stopPolling(provider: DependencyProvider): Completable =
    Completable.fromAction { provider.getPollingManager().stopPolling() }

internal fun deRegisterDevice(
    context: Context,
    deviceManager: DeviceManager,
    authController: AuthController,
    profileManager: ProfileManager,
): Completable {
    // Deregistration is skipped when there is no active profile id or the user is not logged in.
    return Completable.defer {
        if (StringUtils.isEmpty(profileManager.activeProfileId) || !authController.isLoggedIn) {
            return@defer Completable.complete()
        }

        // The admin profile is made active first and its emitted value is discarded.
        // Deregistration starts only after that switch completes, and an error in the switch skips
        // it.
        val adminProfileSwitchCompletable = profileManager.setAdminProfileActiveSingle(true).ignoreElement()
        val deRegistrationCompletable = RxJavaInterop.toV3Completable(DeviceDeregistration(deviceManager, context).toCompletable())

        adminProfileSwitchCompletable.andThen(deRegistrationCompletable)
    }
}

/**
 * Reads the "logout_on_errors" list from client config on every call and keeps only its JSON
 * object entries. It returns true when ResponseBodyMatcher finds an entry that matches the error's
 * response body; AuthConfiguration uses this result as logoutOnError.
 */
private fun authErrorUnrecoverable(error: ErrorWrapper): Boolean {
    val errors = AppManager.getDependencyProvider().getClientConfig().getJsonArray("logout_on_errors")
        .asIterable()
        .filterIsInstance<JSONObject>()

    return ResponseBodyMatcher(
        errors,
        object : ResponseBodyMatcher.Logger {
            override fun e(tag: String, message: String) {
                EventHub.getInstance().error(tag, message)
            }
        }).match(error.responseBody()) != null
}
