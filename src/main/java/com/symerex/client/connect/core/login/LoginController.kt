/*
 * Drives the user's sign-in state through LoggedOut, LoggingIn, LoggedIn and LoggingOut. Login,
 * token-refresh and logout work runs as tasks on one worker queue held by the companion object.
 * Public entry points such as autoLogin, tryToLogin, logUserOut and switchActiveProfile either
 * submit a task or, when one is already in flight, attach their callback to it, and every result
 * callback is posted to callbackHandler (the main looper by default). Status changes go through
 * set_loginStatus, which posts listener notifications only for the settled LoggedIn and LoggedOut
 * states and holds them back while a profile switch runs. Token events from AuthController and app
 * foreground/background events restart or stop the refresh timer and can force a logout, until
 * invalidate unhooks them.
 */
package com.symerex.client.connect.core.login

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import auth.expiry.TokenListener
import com.fortcollins.tv.platform.R
import com.symerex.client.auth.AccountSuspendedException
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthController.LoginSource
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.TokenRefreshScheduler
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.auth.AuthSignInEvent
import com.symerex.client.connect.core.log.event.auth.AuthSignOutEvent
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.log.event.payload.AuthPlatform
import com.symerex.client.connect.core.log.event.payload.AuthService
import com.symerex.client.connect.core.log.event.payload.LoginType
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ErrorLogAndJson
import com.symerex.client.util.TimeUtils
import com.symerex.client.util.awaitSingle
import com.symerex.client.workerqueue.WorkerQueue
import com.symerex.client.workerqueue.WorkerQueue.WorkerTaskWithArg
import platform.AppConfig
import app.dialog.BaseAlertDialog
import app.dialog.ErrorAlertDialog
import app.dialog.ErrorAlertDialog.ErrorAlertBuilder
import app.dialog.LoginErrorHelper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.rxSingle
import kotlinx.coroutines.withContext

/**
 * The LoginController is the "brains" of the Auth System.
 * This class manages logging the user in and out using the various off-device and on-device credentials and refreshed tokens that are available to keep the User logged in.
 */
class LoginController(
    val authController: AuthController,
    private val callbackHandler: Handler = Handler(Looper.getMainLooper()),
    private val userCredentialsPrompter: () -> AuthenticationInfo,
    private val loginSequenceGetter: (profileId: String?) -> Completable,
    private val logoutSequenceGetter: () -> Completable,
    private val postAuthLoginSequenceHandlerGetter: (profileId: String?) -> PostAuthLoginSequenceHandler = { profileId ->
        PostAuthLoginSequenceHandler(
            authController.dependencies.config,
            authController,
            loginSequenceGetter(profileId)
        )
    }
) {

    // Set by invalidate; every listener callback that takes the controller lock checks it first,
    // so a discarded controller stops touching the timer or logging the user out.
    private var invalidated: Boolean = false
    // True only while the suspend switchActiveProfile runs; set_loginStatus then changes the
    // status without notifying listeners, and the switch notifies once in its finally block.
    private var _switchingProfiles: Boolean = false

    val switchingProfiles
        get() = _switchingProfiles

    // Set by interactiveLogOut; tryToLoginButDoNotPromptForCredentials then treats IP auto login
    // as off unless HSN auto login is enabled. Nothing in this class sets it back to false.
    var skipIpAutoLogin: Boolean = false

    // Started after a successful refresh or on foreground while logged in; stopped on background,
    // on logout and in invalidate.
    private val refreshTimer: TokenRefreshScheduler = TokenRefreshScheduler(authController)
    var allowAutoSelect: Boolean = true

    // Registered with authController in init and removed in invalidate; its refresh callbacks hold
    // the controller lock, so they never interleave with the synchronized public methods.
    private val tokenStatusListener = object :
        TokenListener {
        // A suspended account shows an alert first; the logout for that case happens only in the
        // alert's callback, and only if the user is still LoggedIn when that callback fires.
        @SuppressWarnings("synthetic-access")
        override fun onTokenRefreshFailed(refreshResult: RefreshResult) {
            synchronized(this@LoginController) {
                if (!invalidated) {
                    val refreshError = refreshResult.error
                    if (refreshError is AccountSuspendedException) {
                        ClientUtils.showAuthError(
                            MobiAuthErrorAlertGenerator(
                                httpCode = refreshError.httpCode,
                                idmErrorCode = refreshError.errorCode.orEmpty()
                            )
                        ) {
                            if (loginStatus == LoginStatus.LoggedIn) {
                                EventHub.getInstance()
                                    .error(TAG, "User account suspended - logging user out")
                                logUserOut()
                            }
                        }
                    }
                    // Independent of the suspension check, so a result that both reports a
                    // suspension and requires logout also logs out at once; a second logUserOut
                    // while the first is in flight only joins it.
                    if (loginStatus == LoginStatus.LoggedIn && authController.isLogoutRequired(
                            refreshResult
                        )
                    ) {
                        EventHub.getInstance().error(TAG, "logging user out")
                        logUserOut()
                    }
                }
            }
        }

        // Each successful refresh re-arms the refresh timer.
        override fun onTokenRefreshed(refreshResult: RefreshResult) {
            synchronized(this@LoginController) {
                if (!invalidated) {
                    EventHub.getInstance().info(TAG, "token refreshed, starting refresh timer")
                    refreshTimer.startRefreshTimer()
                }
            }
        }

        // Passes cleanStored false, so the saved auth info stays in place while the status moves
        // to LoggedOut.
        override fun onTokenCleared() {
            // log out without clearing the stored auth info
            if (loginStatus != LoginStatus.LoggedOut) {
                logUserOut(null, false)
            }
        }

    }

    private val appLifecycleListener = object : AppLifecycleListener {
        // Restarts the timer only for a LoggedIn user, so a logged-out app coming to the
        // foreground makes no refresh attempts.
        override fun onForeground(wasLaunch: Boolean, wasBackgrounded: Boolean) {
            synchronized(this@LoginController) {
                if (!invalidated && loginStatus == LoginStatus.LoggedIn) {
                    refreshTimer.startRefreshTimer()
                }
            }
        }

        // Stops the timer on every background, whatever the status, so no scheduled refresh runs
        // while the app is backgrounded.
        override fun onBackground(wasDestruction: Boolean) {
            synchronized(this@LoginController) {
                if (!invalidated) {
                    refreshTimer.stopRefreshTimer()
                }
            }
        }
    }

    // Hooks this instance to token and lifecycle events at construction; invalidate must be called
    // to remove them.
    init {
        EventHub.getInstance()
            .info(TAG, "Login Controller instance $this registering token status listener")
        authController.addTokenListener(tokenStatusListener)
        AppManager.lifecycle.addListener(appLifecycleListener)
    }

    // Read from the current client config on every call, so a config change affects the next
    // logLoginType.
    private fun isSinglePass(): Boolean {
        val clientConfig = AppManager.component.clientConfig
        return ClientUtils.isSinglePassAuthEnabled(clientConfig)
    }

    // Copy-on-write so the notifiers can iterate on the callback thread while other threads
    // register or unregister.
    private val listeners = CopyOnWriteArrayList<LoginListener>()

    private var _loginStatus = LoginStatus.LoggedOut
    val loginStatus: LoginStatus
        get() {
            return _loginStatus
        }

    // All writes to the status go through here so the log and listener notification stay in step
    // with the stored value.
    private fun set_loginStatus(value: LoginStatus) {
        EventHub.getInstance()
            .info(TAG, "setting login status to $value - switchingProfiles: $switchingProfiles")
        this._loginStatus = value
        if (!switchingProfiles) {
            notifyListenersOfCurrentLoginStatus()
        }
    }

    // Checks in priority order HSN, IP, single pass, else two-pass; the HSN and IP checks read the
    // login source of the stored auth info, so this must run after that info is saved. For example
    // a device-id login source yields AUTOLOGINHSN even when single pass is enabled.
    private fun logLoginType() {
        if (this.isAutoLoginHSN) {
            EventHub.getInstance().eventContext.userInfo.userLoginType =
                LoginType.AUTOLOGINHSN.loginType
        } else if (this.isAutoLoginIP) {
            EventHub.getInstance().eventContext.userInfo.userLoginType =
                LoginType.AUTOLOGINIP.loginType
        } else if (isSinglePass()) {
            EventHub.getInstance().eventContext.userInfo.userLoginType =
                LoginType.PASSTHROUGH.loginType
        } else {
            EventHub.getInstance().eventContext.userInfo.userLoginType =
                LoginType.TWOPASS.loginType
        }
    }

    // Reads the status once into a local so the branch and the logs agree; transitional states are
    // logged only and post nothing, so listeners see just LoggedIn or LoggedOut.
    private fun notifyListenersOfCurrentLoginStatus() {
        val currentLoginStatus = loginStatus
        when (currentLoginStatus) {
            LoginStatus.LoggedIn -> {
                logLoginType()
                EventHub.getInstance().retaContext.setLogInContext("true")
                EventHub.getInstance().info(TAG, "notifying listeners of logged in status")
                // Posting a fresh notifier means listeners run later on the callback thread, over
                // whatever listeners are registered at that time.
                callbackHandler.post(LoggedInNotifier())
            }
            LoginStatus.LoggedOut -> {
                EventHub.getInstance().retaContext.setLogInContext("false")
                EventHub.getInstance().info(TAG, "notifying listeners of logged out status")
                callbackHandler.post(LoggedOutNotifier())
            }
            else -> {
                EventHub.getInstance().info(
                    TAG,
                    "NOT notifying listeners of transitional login state: $currentLoginStatus"
                )
            }
        }
    }

    /**
     * perform auto login to return authentication info received from the webservice or the cached client info
     */
    @Throws(AuthenticationException::class)
    private fun performAutoLogin(): AuthenticationInfo {
        // Called on the login queue from loginTask; returns the auth info synchronously using the
        // REST connector's HTTP client, or throws AuthenticationException carrying HTTP and IDM
        // codes.
        val idmAuthPlugin: IdmAuthPlugin = AppManager.instance.getIdmPlugin()
        return idmAuthPlugin.autoLogin(AppManager.component.getMobiRestConnector().httpClient)
    }

    // Runs inline on the calling thread, which is the queue thread or a profile-switch coroutine.
    private fun runLogoutSequence() {
        EventHub.getInstance().info(TAG, "running logout sequence")
        try {
            // The andThen/onErrorReturn chain turns completion into true and any error into false,
            // so a failing logout sequence is logged but never stops the rest of the logout.
            val logoutResult = logoutSequenceGetter()
                .andThen(
                    Single.just(true)
                )
                .onErrorReturn { false }
                .awaitSingle()
            EventHub.getInstance().info(TAG, "finished logout sequence - status: $logoutResult")

            // Only reached when the await returns; the catch paths below leave the start time
            // unchanged.
            EventHub.getInstance().appLaunchInfo.AppStartTime = System.currentTimeMillis()
        } catch (e: InterruptedException) {
            ErrorLogAndJson.logError(TAG, "logout sequence", e)
        } catch (e: ExecutionException) {
            // Logs the wrapped cause rather than the ExecutionException itself.
            val cause = e.cause
            ErrorLogAndJson.logError(TAG, "logout sequence", cause)
        }
    }

    // Returns the status to store instead of setting it; callers pass the result to
    // set_loginStatus. On failure it first runs logUserOutSync, which, because callers have just
    // set LoggingIn, moves the status through LoggingOut to LoggedOut, stops the timer and clears
    // stored auth info.
    private fun runPostAuth(authenticationResult: RefreshResult, promptForCredentials: Boolean) =
        try {
            val postAuth = postAuthLoginSequenceHandlerGetter(null)
            // Only when prompting is allowed does the post-auth handler get the credentials
            // prompter; otherwise it must settle with the refresh result alone.
            val userInputHandler = if (promptForCredentials) {
                userCredentialsPrompter
            } else {
                null
            }
            val postAuthSucceeded =
                postAuth.handlePostAuthResult(authenticationResult, userInputHandler)
            if (postAuthSucceeded) {
                LoginStatus.LoggedIn
            } else {
                logUserOutSync()
                LoginStatus.LoggedOut
            }
        } catch (e: InterruptedException) {
            EventHub.getInstance().error(TAG, "Login sequence interrupted")
            logUserOutSync()
            LoginStatus.LoggedOut
        }

    // Used by doLogin. Acts only from LoggedOut, where it refreshes the stored token and runs
    // post-auth; from any other status it just returns the current one, e.g. a call while LoggedIn
    // returns LoggedIn with no network work.
    private val refreshAndLoginTask: WorkerTaskWithArg<Boolean, LoginStatus> =
        object : WorkerTaskWithArg<Boolean, LoginStatus>(queue) {
            override fun taskBody(promptForCredentials: Boolean): LoginStatus {
                EventHub.getInstance().info(
                    TAG,
                    "refreshAndLoginTask START (allow prompt = $promptForCredentials)"
                )
                try {
                    val currentLoginStatus = loginStatus
                    if (currentLoginStatus == LoginStatus.LoggedOut) {
                        set_loginStatus(LoginStatus.LoggingIn)

                        val refreshResult: RefreshResult =
                            authController.refreshAccessToken(false, false)
                        EventHub.getInstance().info(
                            TAG,
                            "refreshAndLoginTask: refreshAccessToken result: $refreshResult"
                        )
                        // runPostAuth may itself already have passed the status through LoggingOut
                        // and LoggedOut before this final value is stored.
                        set_loginStatus(runPostAuth(refreshResult, promptForCredentials))
                    }
                    EventHub.getInstance()
                        .info(TAG, "refreshAndLoginTask: returning login status: $loginStatus")
                    return loginStatus
                } finally {
                    EventHub.getInstance().info(TAG, "refreshAndLoginTask END")
                }
            }
        }

    // Used by login for both auto (true) and interactive (false) login. Unlike refreshAndLoginTask
    // it runs from any status and always sets LoggingIn first.
    @SuppressWarnings("synthetic-access")
    private val loginTask: WorkerTaskWithArg<Boolean, LoginResult> =
        object : WorkerTaskWithArg<Boolean, LoginResult>(queue) {
            override fun taskBody(forceAutologin: Boolean): LoginResult {
                try {
                    set_loginStatus(LoginStatus.LoggingIn)
                    var result: LoginStatus
                    var ex: Exception? = null

                    // Auto-login failures are caught here and kept in ex rather than thrown, so
                    // the task still settles at LoggedOut and hands the exception back in
                    // LoginResult for attemptAutoLogin to choose an alert.
                    val authInfo: AuthenticationInfo? = if (forceAutologin) {
                        EventHub.getInstance()
                            .debug(TAG, "Performing Auto Login to get auth info")
                        try {
                            performAutoLogin()
                        } catch (e: AuthenticationException) {
                            // Built only to get the error code for the published ErrorEvent; no
                            // alert is shown here.
                            val autoLoginError =
                                MobiAuthErrorAlertGenerator(
                                    httpCode = e.httpCode,
                                    idmErrorCode = e.errorCode.orEmpty()
                                )
                            EventHub.getInstance().error(
                                TAG,
                                "Auto Login failed. Error Code : ",
                                e.errorCode
                            )
                            EventHub.getInstance().error(
                                TAG,
                                "Auto Login failed. Error Detail : ",
                                e.errorMessage
                            )
                            EventHub.getInstance().publish(
                                ErrorEvent(
                                    autoLoginError.code,
                                    "AutoLogin",
                                    e.errorMessage,
                                    EventHub.getInstance().currentContent
                                )
                            )
                            ex = e
                            null
                        } catch (e: Exception) {
                            ex = e
                            null
                        }

                    } else {
                        EventHub.getInstance().debug(
                            TAG,
                            "interactiveLoginTask: Calling user credentials prompter to get auth info"
                        )
                        // The interactive path never sets ex, so LoginResult.exception stays null
                        // and attemptInteractiveLogin decides on the status alone.
                        userCredentialsPrompter()
                    }

                    // Taken after the auth info arrives, so time spent waiting for the user is not
                    // counted; the same value goes to the save and to the RefreshResult.
                    val loginTime = TimeUtils.currentTimestamp()

                    //If auth info is valid, store the auth tokens
                    if (authInfo != null && authInfo.isValid) {
                        // A failed save ends at LoggedOut without running either the post-auth or
                        // the logout sequence.
                        val saved = authController.saveAuthenticationInfo(authInfo, loginTime)
                        if (!saved) {
                            EventHub.getInstance().error(TAG, "LoginTask: could not save auth info")
                            result = LoginStatus.LoggedOut
                        } else {
                            EventHub.getInstance().debug(TAG, "LoginTask: saved auth info")
                            val refreshResult = if (authInfo.isValid) {
                                //auth info is valid, perform post auth tasks
                                RefreshResult(error = null, authInfo = authInfo, timestampSecs = loginTime)
                            } else {
                                RefreshResult(error = NoTokenToRefresh())
                            }
                            //run the post auth login sequence and take its login status
                            result = runPostAuth(refreshResult, false)
                        }

                    } else {
                        EventHub.getInstance().error(TAG, "LoginTask: Auth Info is not valid")
                        result = LoginStatus.LoggedOut
                    }
                    set_loginStatus(result)
                    EventHub.getInstance()
                        .info(TAG, "LoginTask: returning login status $loginStatus")
                    // Returns the live status together with the auto-login exception, if any, for
                    // the login callbacks.
                    return LoginResult(loginStatus, ex)
                } finally {
                    EventHub.getInstance().info(TAG, "LoginTask END")
                }
            }
        }

    // Queue task behind logUserOut; its argument decides whether stored auth info is cleared.
    private val logUserOutTask =
        object : WorkerTaskWithArg<Boolean, Unit>(queue) {
            public override fun taskBody(cleanStored: Boolean) {
                this@LoginController.logUserOutSync(cleanStored)
            }
        }

    // Called inline from queue tasks and from the profile switch, and through logUserOutTask. Only
    // LoggedIn or LoggingIn are acted on, so a second logout after the first has finished does
    // nothing. The timer stops before the logout sequence so it cannot start a refresh while the
    // sequence runs, and auth info is cleared only after the sequence.
    private fun logUserOutSync(cleanStored: Boolean = true) {
        EventHub.getInstance().info(TAG, "logUserOutTask START")
        try {
            val currentStatus = loginStatus
            if (currentStatus == LoginStatus.LoggedIn || currentStatus == LoginStatus.LoggingIn) {
                set_loginStatus(LoginStatus.LoggingOut)
                EventHub.getInstance().info(TAG, "logout: stopping refresh timer")
                refreshTimer.stopRefreshTimer()
                runLogoutSequence()
                //remove the stored auth info when the user logs out
                if (cleanStored) {
                    authController.clearAuthInfo()
                }
                set_loginStatus(LoginStatus.LoggedOut)
                EventHub.getInstance()
                    .info(TAG, "runLogoutSequence END set loginStatus= $loginStatus")
            }
        } finally {
            EventHub.getInstance().info(TAG, "logUserOutTask END")
        }
    }

    // Wraps the completion so it always runs on callbackHandler. If a loginTask is already in
    // flight the callback joins it and this call's forceAutologin is dropped, so an interactive
    // request can receive the result of a running auto login.
    @Synchronized
    private fun login(
        forceAutologin: Boolean,
        completion: ((LoginResult) -> Unit)
    ) {
        val callback: (LoginResult) -> Unit = { result: LoginResult ->
            callbackHandler.post {
                completion(result)
            }
        }

        if (!loginTask.addCallback(callback)) {
            loginTask.submitToQueue(forceAutologin, callback)
        } else {
            EventHub.getInstance().info(TAG, "Login Task joined")
        }
    }

    // When the refresh result is not usable or the caller asked to skip, the status stays where
    // logUserOutSync left it, LoggedOut, and the switch reports LoggedOut.
    private fun loginAfterSwitchProfile(
        result: RefreshResult,
        toProfileId: String,
        skippedLoginSequence: Boolean
    ) {
        if (result.isUsable && !skippedLoginSequence) {
            EventHub.getInstance()
                .info(
                    TAG,
                    "switch profile complete - running login sequence to get back to logged in state"
                )
            this.set_loginStatus(LoginStatus.LoggingIn)

            // Builds a handler for the target profile and runs it without a credentials prompter;
            // failure sets LoggedOut without another logout, since the session was already logged
            // out before the switch.
            val loginStatus = if (postAuthLoginSequenceHandlerGetter(toProfileId).handlePostAuthResult(result, null)) {
                LoginStatus.LoggedIn
            } else {
                LoginStatus.LoggedOut
            }
            this.set_loginStatus(loginStatus)
        } else {
            EventHub.getInstance()
                .info(
                    TAG,
                    "did not switch profile (either could not get valid token or we were to skip login sequence)"
                )
        }
    }

    // Steps run in order: logout keeping stored auth info, token switch on the IO dispatcher,
    // optional post-auth login, then rethrow of any switch error. Because loginAfterSwitchProfile
    // runs before the rethrow, a result carrying an error still gets the login sequence when it is
    // usable.
    private suspend fun switchActiveProfile(
        oldProfileId: String?,
        toProfileId: String,
        skipLoginSequence: Boolean
    ) {
        EventHub.getInstance().info(
            TAG,
            "running logout sequence in preparation to switch profiles"
        )

        // Until the finally block, set_loginStatus changes the status silently; the single notify
        // there means listeners see the final state only, e.g. LoggedIn after a switch without an
        // intermediate LoggedOut.
        this._switchingProfiles = true
        try {
            // Runs the logout directly in this coroutine, not through the queue.
            this.logUserOutSync(cleanStored = false)

            EventHub.getInstance().info(TAG, "switch profile to $toProfileId")
            val refreshResult = withContext(Dispatchers.IO) {
                this@LoginController.authController.switchProfile(
                    oldProfileId,
                    toProfileId
                )
            }
            loginAfterSwitchProfile(refreshResult, toProfileId, skipLoginSequence)

            // Rethrown so the public Single fails with the switch error.
            refreshResult.error?.also { throw it }
        } finally {
            this._switchingProfiles = false
            notifyListenersOfCurrentLoginStatus()
        }
    }

    // The positive button opens a diagnostic error dialog whose Runnable reopens this same alert;
    // the negative button retries auto login with the same onResult, which can bring this alert
    // back if that fails again.
    fun showHSNLoginFailureAlert(
        error: LoginError,
        onResult: (LoginStatus) -> Unit = {}
    ) {
        // The network config serves as the source of the alert's localized text.
        val localizationStrings =
            AppManager.component.networkConfig
        val loginErrorAlertConfig =
            MobiAuthErrorAlertGenerator(localizationStrings, error.httpCode, error.code, null)

        val listener = { which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    //Show new error dialog to diagnose issue
                    val errorDialogHelper = LoginErrorHelper()
                    errorDialogHelper.showErrorDialog(null,
                        loginErrorAlertConfig.code,
                        Runnable {
                            showHSNLoginFailureAlert(error, onResult)
                        })
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    attemptAutoLogin(onResult)
                }
            }
        }

        val dialog = ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR).apply {
            titleId = loginErrorAlertConfig.title
            messageId = loginErrorAlertConfig.message
            code = loginErrorAlertConfig.code
            positiveButtonTextId = loginErrorAlertConfig.positiveButton
            negativeButtonTextId = loginErrorAlertConfig.negativeButton
            buttonListener = BaseAlertDialog.ButtonClickListener(listener)
            callback = ErrorAlertDialog.ErrorCallback {
                EventHub.getInstance().debug(TAG, "HSN Auto-Login error alert dismissed")
            }
        }

        dialog.showWithoutActivity()
    }

    // Same button layout as showHSNLoginFailureAlert but with fixed network-error strings, used
    // when the auto-login exception is not an AuthenticationException.
    private fun showHSNLoginGenericFailureAlert(onResult: (LoginStatus) -> Unit = {}) {
        val dialog = ErrorAlertBuilder(ErrorType.NETWORK_ERROR).apply {
            titleId = R.string.server_error_title
            messageId = R.string.obe_server_error
            positiveButtonTextId = R.string.device_info_label
            negativeButtonTextId = R.string.sign_in_carrier_failure_dialog_btn_try_again
            buttonListener = BaseAlertDialog.ButtonClickListener { which: Int ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> LoginErrorHelper().showErrorDialog(null,
                        "",
                        Runnable {
                            showHSNLoginGenericFailureAlert(onResult)
                        })
                    DialogInterface.BUTTON_NEGATIVE -> attemptAutoLogin(onResult)
                }
            }
            callback = ErrorAlertDialog.ErrorCallback {
                EventHub.getInstance()
                    .debug(TAG, "HSN Auto-Login network error alert dismissed")
            }
        }

        dialog.showWithoutActivity()
    }

    // Same join-or-submit pattern as login, over refreshAndLoginTask; a joining caller's
    // promptForCredentials is dropped, so tryToLogin may receive the result of a non-prompting
    // run.
    private fun doLogin(promptForCredentials: Boolean, completion: ((LoginStatus) -> Unit)) {
        val callback: (LoginStatus) -> Unit = { result: LoginStatus ->
            callbackHandler.post {
                completion(result)
            }
        }

        if (!refreshAndLoginTask.addCallback(callback)) {
            EventHub.getInstance().info(
                TAG,
                "submitting refreshAndLoginTask (prompt==$promptForCredentials)"
            )
            refreshAndLoginTask.submitToQueue(promptForCredentials, callback)
        } else {
            EventHub.getInstance().info(
                TAG,
                "refreshAndLoginTask (prompt==$promptForCredentials) joined"
            )
        }
    }

    /**
     * Attempts an auto login; on failure shows an error alert or falls back to interactive login.
     */
    private fun attemptAutoLogin(onResult: (LoginStatus) -> Unit = {}) {
        // LoggedIn logs the login type, publishes a sign-in and reports LoggedIn; with HSN auto
        // login enabled and an exception present, an HSN alert is shown and onResult is left to
        // its buttons; otherwise interactive login follows, or LoggedOut when anonymous mode is
        // allowed. E.g. LoggedOut with no exception and anonymous mode off starts the credentials
        // prompt.
        autoLogin { loginResult ->
            val expectedValue = LoginStatus.LoggedIn
            val exception = loginResult.exception
            if (expectedValue == loginResult.loginStatus) {
                logLoginType()
                EventHub.getInstance()
                    .publish(AuthSignInEvent(AuthPlatform.SYMEREX, AuthService.SYMEREX_AUTH, false))
                EventHub.getInstance().info(TAG, "Auto Login Complete")
                onResult(expectedValue)
            } else if (ClientUtils.isHsnAutologinEnabled() && exception != null) {
                EventHub.getInstance().error(TAG, "Could not Auto login - Showing error alert")
                when (exception) {
                    is AuthenticationException -> {
                        val hsnLoginError = LoginError.create("", exception)
                        showHSNLoginFailureAlert(hsnLoginError, onResult)
                    }
                    else -> showHSNLoginGenericFailureAlert(onResult)
                }
            } else {
                if (!(FeatureFlags.allowAnonymousMode)) {
                    EventHub.getInstance()
                        .error(TAG, "Could not Auto login - trying again with interactive login")
                    attemptInteractiveLogin(onResult)
                } else {
                    onResult(LoginStatus.LoggedOut)
                }
            }
        }
    }

    /**
     * Perform interactive login using credentials entered by the user
     */
    internal fun attemptInteractiveLogin(onResult: (LoginStatus) -> Unit = {}) {
        // Retries by calling itself from the result callback, so with retryOnFailure set it keeps
        // prompting until a login succeeds; onResult is called once, with the final status.
        forceInteractiveLogin { loginResult ->
            if (loginResult.loginStatus == LoginStatus.LoggedIn) {
                EventHub.getInstance().info(TAG, "Interactive Login Complete")
                onResult(loginResult.loginStatus)

            } else {
                EventHub.getInstance().error(TAG, "Could not login - trying again")
                if (AppConfig.instance.retryOnFailure) {
                    attemptInteractiveLogin(onResult)
                } else {
                    onResult(LoginStatus.LoggedOut)
                }
            }
        }
    }

    /**
     * Is user auto-logged in to the Application using HSN.
     */
    val isAutoLoginHSN: Boolean
        get() {
            // A missing auth info is mapped to source value 0 before the lookup.
            val loginSource =
                LoginSource.fromValue(authController.authenticationInfo?.loginSource ?: 0)
            return loginSource == LoginSource.DeviceId
        }

    /**
     * Is user auto-logged in to the Application using Client IP.
     */
    val isAutoLoginIP: Boolean
        get() {
            val loginSource =
                LoginSource.fromValue(authController.authenticationInfo?.loginSource ?: 0)
            return loginSource == LoginSource.IPAddress
        }

    /**
     * Is the user logged in or currently logging in
     */
    val isLoggedInOrLoggingIn: Boolean
        get() = loginStatus == LoginStatus.LoggedIn || loginStatus == LoginStatus.LoggingIn


    /**
     * The controller is being destroyed, deinit all internal properties, etc and remove listeners.
     */
    @Synchronized
    fun invalidate() {
        // Set first, under the same lock the listener callbacks take, so a callback waiting on the
        // lock sees it and does nothing.
        invalidated = true
        AppManager.lifecycle.removeListener(appLifecycleListener)
        authController.removeTokenListener(tokenStatusListener)
        refreshTimer.stopRefreshTimer()
    }

    fun finalize() {
        invalidate()
    }

    // Registering does not replay the current status; the listener hears only about later settled
    // changes.
    fun registerListener(listener: LoginListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: LoginListener) {
        listeners.remove(listener)
    }

    /**
     * Logs the user in using auto login; onResult is called on the callback handler with the login result.
     */
    @Synchronized
    @JvmOverloads
    fun autoLogin(onResult: ((LoginResult) -> Unit) = {}) {
        EventHub.getInstance().info(TAG, "Auto Login Task START")
        // true selects the auto-login path of loginTask.
        login(true, onResult)
    }

    @Synchronized
    @JvmOverloads
    fun forceInteractiveLogin(onResult: (LoginResult) -> Unit = {}) {
        EventHub.getInstance().info(TAG, "interactiveLoginTask START")
        login(false, onResult)
    }

    /**
     * Interactive logout of user.
     * Skips IP auto login afterwards.
     */
    @Synchronized
    @JvmOverloads
    fun interactiveLogOut(onResult: () -> Unit = {}) {
        // Set before the logout so the next tryToLoginButDoNotPromptForCredentials skips IP auto
        // login.
        skipIpAutoLogin = true
        logUserOut(onResult, true)
    }

    /**
     * Logout the user from the application.
     * Clean up any storage and run the logout sequence
     * onResult - block called following the logout.
     */
    @Synchronized
    @JvmOverloads
    fun logUserOut(onResult: (() -> Unit) = {}) {
        logUserOut(onResult, true)
    }

    /**
     * Internal logout method for the controller, that will optionally keep the user's auth data
     */
    @Synchronized
    internal fun logUserOut(completion: (() -> Unit)?, cleanStored: Boolean) {
        // Skips the sign-out event when the status is already LoggingOut or LoggedOut, so logging
        // out a user who is not signed in is not reported.
        if (loginStatus != LoginStatus.LoggingOut &&
            loginStatus != LoginStatus.LoggedOut
        ) {
            EventHub.getInstance()
                .publish(
                    AuthSignOutEvent(
                        AuthPlatform.SYMEREX,
                        AuthService.SYMEREX_AUTH
                    )
                )
        }

        val callback: () -> Unit = {
            callbackHandler.post {
                if (completion != null) {
                    completion()
                }
            }
        }

        // When joining a running logout, this call's cleanStored is not passed on; the running
        // task's value applies.
        if (!logUserOutTask.addCallback(callback)) {
            EventHub.getInstance().info(TAG, "submitting logUserOutTask")
            logUserOutTask.submitToQueue(cleanStored, callback)
        } else {
            EventHub.getInstance().info(TAG, "logUserOutTask joined")
        }

        // The stored user name is cleared right away on the calling thread, before the queued
        // logout has run.
        AppPreferences.getInstance().run {
            prefsEditor.run {
                putString("current_logged_in_user_name", "")
                apply()
            }
        }
    }

    @Synchronized
    @JvmOverloads
    fun tryToLogin(onResult: (LoginStatus) -> Unit = {}) {
        // true lets the refresh-and-login task pass the credentials prompter to post-auth.
        doLogin(true, onResult)
    }

    @Synchronized
    @JvmOverloads
    fun tryToLoginButDoNotPromptForCredentials(onResult: (LoginStatus?) -> Unit = {}) {
        // Example: the refresh fails, HSN auto login is disabled, IP auto login is enabled and
        // skipIpAutoLogin is false, so the else-if fails and attemptAutoLogin runs; after
        // interactiveLogOut the same config goes to interactive login. During a profile switch
        // onResult gets null.
        doLogin(false) { loginStatus ->
            if (!switchingProfiles) {
                if (LoginStatus.LoggedIn == loginStatus) {
                    onResult(loginStatus)
                } else if (!ClientUtils.isHsnAutologinEnabled() && (!ClientUtils.isAutologinEnabled() || skipIpAutoLogin)) {
                    if (!(FeatureFlags.allowAnonymousMode)) {
                        attemptInteractiveLogin(onResult)
                    } else {
                        onResult(LoginStatus.LoggedOut)
                    }
                } else {
                    attemptAutoLogin(onResult)
                }
            } else {
                onResult(null)
            }
        }
    }

    // @Synchronized guards only the creation of the Single; rxSingle is cold, so the checks and
    // the switch run on Dispatchers.Default when it is subscribed.
    @Synchronized
    fun switchActiveProfile(
        toProfileId: String,
        skipLoginSequence: Boolean
    ): Single<LoginStatus> = rxSingle(Dispatchers.Default) {
        val oldProfileId = authController.dependencies.profileRepository.getCurrentProfileId()

        if (oldProfileId == toProfileId) {
            throw IllegalArgumentException("cannot switch to same profile id")
        }
        // Thrown inside the coroutine, so these arrive as errors of the Single rather than at the
        // call.
        if (oldProfileId == null || this@LoginController._loginStatus == LoginStatus.LoggedOut) {
            throw IllegalArgumentException("need to call this while logged in")
        }

        switchActiveProfile(oldProfileId, toProfileId, skipLoginSequence)

        // The status after the switch, e.g. LoggedOut when skipLoginSequence was true.
        this@LoginController._loginStatus
    }

    companion object {
        private const val TAG = "Login"
        /**
         * Held by the companion, so every LoginController instance submits its tasks to this one
         * queue.
         */
        private val queue = WorkerQueue("Login thread")
    }

    // Posted by notifyListenersOfCurrentLoginStatus and run on callbackHandler's thread.
    private inner class LoggedInNotifier : Runnable {
        @SuppressWarnings("synthetic-access")
        override fun run() {
            for (listener in listeners) {
                listener.onLoggedIn()
            }
        }
    }

    private inner class LoggedOutNotifier : Runnable {
        @SuppressWarnings("synthetic-access")
        override fun run() {
            for (listener in listeners) {
                listener.onLoggedOut()
            }
        }
    }
}
