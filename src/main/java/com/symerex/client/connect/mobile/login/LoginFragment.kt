/*
 * Runs the sign-in screen. It checks the typed username and password, runs a background login call
 * and turns the outcome into either a broadcast that passes the auth info on, or one of several
 * error alerts. An attempt flows from onAttemptLogin to performLogin, which waits for startup
 * tasks and then subscribes to an Observable whose subscription starts a UserLoginTask. The task's
 * onPostExecute pushes an AuthenticateResult through the stored authEmitter, and loginWithAuth
 * hands it to onReceivedAuthenticationResult on the main thread. After a successful credential
 * check, the activity finishes only when loginSequenceListener hears onLoggedIn. authTask,
 * authEmitter and isLoginInProgress are shared between the task and the fragment's callbacks, and
 * the lifecycle methods start, cancel and announce the flow.
 */
package com.symerex.client.connect.mobile.login

import transformers.DefaultTaskTransformer
import app.dialog.AlertPresenter
import app.dialog.AlertShownListener
import app.dialog.BaseAlertDialog
import app.dialog.ErrorAlertDialog
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fortcollins.tv.platform.R
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.auth.AuthSignInEvent
import com.symerex.client.connect.core.log.event.payload.AuthPlatform
import com.symerex.client.connect.core.log.event.payload.AuthService
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginError
import com.symerex.client.connect.core.login.LoginError.Companion.toMobiErrorException
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.UserCredentialsCloudStore
import com.symerex.client.connect.core.login.getCredentialManager
import com.symerex.client.connect.core.sequencer.task.Sequence
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask
import com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask
import com.symerex.client.connect.core.sequencer.tasks.RemoteLoggingConfigTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.Operator
import com.symerex.client.rest.OperatorAPI
import com.symerex.client.util.NetworkUtil
import app.connect.component.ConnectComponentImpl
import platform.AppConfig
import diagnostics.toDiagnosticCode
import app.errors.ErrorDialogContent
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.schedulers.Schedulers
import app.activitylaunch.DefaultActivityLauncher
import okhttp3.OkHttpClient
import app.operator.OperatorAdapter
import app.operator.OperatorDialog
import rx.CompletableSubscriber
import rx.Subscription
import app.resources.VidManager
import app.resources.VidSelectTask
import app.deeplink.DeepLinkUrls
import java.io.IOException
import java.util.concurrent.Callable

private const val TAG = "LoginFragment"

class LoginFragment : Fragment(), LoginActions {
    /**
     * Resolves string resources for the error messages built in handleAuthenticationException and
     * showGenericErrorOnAuthFailure.
     */
    val dictionary = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
    private val operatorManager = (AppManager.appDependencies as ConnectComponentImpl).operatorManager
    private val loginView = LoginView()
    /**
     * Set by loginWithAuth and cleared when a result is delivered. onStop disposes it, which makes
     * the stored emitter report isDisposed, so onPostExecute then skips delivery.
     */
    private var authenticateDisposable: Disposable? = null
    /**
     * lateinit and assigned only on the small operator edition paths (onViewCreated or the
     * operator dialog). performLoginForOperator reads it, so reading it before either assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedOperator: Operator
    /**
     * Mirrors the last value passed to setIsLoginInProgress. onKeyUp reads it so that pressing
     * back during a login does not restart provider selection.
     */
    private var isLoginInProgress = false
    private var dialog: OperatorDialog? = null
    /**
     * Non-null while a login task runs. validateCredentials rejects new attempts and onStart skips
     * the credential fetch while it is set. onPostExecute and onCancelled clear it.
     */
    private var authTask: UserLoginTask? = null
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Emits the result of the login task started for the current subscription.
     */
    private var authEmitter: ObservableEmitter<AuthenticateResult>? = null

    /**
     * Assigned only in finishRestOfLogin. onError checks it through alertWasShown so it does not
     * put a second alert over one that appeared after the credentials were validated.
     */
    private var globalAlertListener: LoginFlowAlertListener? = null
    /**
     * Turned off when the credentials came from the cloud store, so storeUsernamePasswordIfSuccess
     * does not offer to save them again. Any onError turns it back on for the next manual attempt.
     */
    private var showPromptToStoreCredential = true

    /**
     * Registered in finishRestOfLogin. Each callback unregisters the listener first, so it reacts
     * only once per successful credential check.
     */
    private val loginSequenceListener = object : LoginListener {
        override fun onLoggedIn() {
            loginController.unregisterListener(this)
            EventHub.getInstance().publish(AuthSignInEvent(AuthPlatform.SYMEREX, AuthService.SYMEREX_AUTH, true))
            // The flag is written only when the preferences do not yet report a login. commit()
            // writes it synchronously before finishLogin closes the activity.
            if (!AppPreferences.getInstance().isLoggedIn) {
                AppPreferences.getInstance().prefsEditor.putBoolean("prefs_key_login_happened", true).commit()
            }
            finishLogin()
        }

        override fun onLoggedOut() {
            loginController.unregisterListener(this)

            // Mute the listener if we are logging out in case the alert is already showing
            globalAlertListener?.let { AlertPresenter.alertListeners.remove(it) }

            // onError with a null result shows the network "try again" alert, because null is not
            // treated as CANCELLED, unless an alert is already tracked as shown.
            loginView.clearPassword()
            onError(null)
        }
    }

    /**
     * Shared dismiss callback for authentication alerts. It clears the password and focuses it so
     * the user can retype.
     */
    private val clearFieldsOnDismiss = ErrorAlertDialog.ErrorCallback { loginView.clearPasswordAndRequestFocus() }
    private val loginController: LoginController = (AppManager.appDependencies as ConnectComponentImpl).loginController

    /**
     * When validation fails or a task is already running, the method returns before touching the
     * progress UI.
     */
    override fun onAttemptLogin(username: String, password: String) {
        if (!validateCredentials(username, password)) {
            return
        }

        setIsLoginInProgress(true)

        // On the small operator edition, before any login has happened, the selected operator is
        // switched first; otherwise the login starts directly.
        if (FeatureFlags.isSmallOperatorEdition && !AppPreferences.getInstance().isLoggedIn) {
            performLoginForOperator(username, password)
        } else {
            performLogin(username, password)
        }
    }

    /**
     * performLogin runs only after the switch completes. A detached fragment does nothing, and a
     * failed switch only logs and hides the progress UI, with no alert.
     */
    private fun performLoginForOperator(username: String, password: String) {
        val activity = activity
        if (activity != null) {
            RxJavaInterop.toV3Completable(AppManager.switchOperator(selectedOperator))
                .andThen(Completable.fromAction { performLogin(username, password) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { e ->
                    EventHub.getInstance().error(TAG, "Failed to switch operator: {}", e)
                    setIsLoginInProgress(false)
                })
        }
    }

    /**
     * Shows the dialog at once with the current operator list, then replaces the list when the
     * REST call answers. Without a context nothing happens.
     */
    override fun onSelectOperator() {
        context?.let {
            dialog = OperatorDialog(
                it,
                operatorManager,
                object : OperatorAdapter.OnOperatorSelectedListener {
                    override fun onOperatorSelected(operatorIndex: Int) {
                        // The chosen operator is used for the login and saved as the selection the next start restores
                        val operator = operatorManager.emptyList[operatorIndex]!!
                        operatorManager.selectedOperator = operator
                        selectedOperator = operator
                        loginView.updateOperator(operator)
                        AppPreferences.getInstance().saveOperator(operator)
                        VidManager.saveSelectedVid(operator.toVid())
                        dialog?.dismiss()
                    }
                })
            dialog?.show()
            // The list fills once the back end has answered.
            RxJavaInterop.toV3Single((AppManager.appDependencies as ConnectComponentImpl).getMobiRestConnector()
                .getNewService(OperatorAPI::class.java).getOperatorVidList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    operatorManager.emptyList = list.operator_list.orEmpty()
                    // The chain of null-safe calls skips the refresh if the dialog or its adapter
                    // is gone. A failed load only logs, and the dialog keeps its old list.
                    dialog?.operatorRecyclerView?.adapter?.notifyDataSetChanged()
                }, { error -> EventHub.getInstance().error(TAG, "Failed to load operators: $error") })
        }
    }

    override fun onSelectProvider() {
        changeMultiVidProvider()
    }


    @SuppressWarnings("checkstyle:MagicNumber")
    private fun changeMultiVidProvider() {
        // Clears the VidManager state before the sequence below runs.
        VidManager.getInstance().reset()
        // Throws if the fragment is no longer attached to an activity.
        val activity = activity!!
        val context = activity.applicationContext
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        val component = AppManager.appDependencies as ConnectComponentImpl

        // Four tasks are passed in this order: VID selection, client config, remote logging
        // config, dictionary. An error that reaches the subscriber below shows a fatal alert.
        val vidSelectSubsequence = Sequence.SequentialTaskSequence(
                listOf(
                        VidSelectTask(
                                activity,
                                localBroadcastManager,
                                DefaultActivityLauncher(activity),
                                VidManager.getInstance()),
                        LoadClientConfigTask(
                                context,
                                component.clientConfig),
                        RemoteLoggingConfigTask(context),
                        LoadDictionaryTask(
                                component.getNetworkConfig(),
                                localBroadcastManager,
                                context)),
                DefaultTaskTransformer())

        // Uses RxJava 1 types, unlike the v3 chains elsewhere in the class. The work runs on a new
        // thread and its callbacks come back on the main thread.
        rx.Completable.concat(listOf(vidSelectSubsequence).map { it.toCompletable() })
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : CompletableSubscriber {

                    override fun onSubscribe(d: Subscription) {
                        // Unused
                    }

                    override fun onCompleted() {
                        log("Change Provider Sequence Completed.")
                    }

                    override fun onError(e: Throwable) {
                        EventHub.getInstance().error(TAG, "onError called for Change Provider Sequence, Error: {}", e)
                        // Network availability picks the alert: when connected, GENERIC_ERROR;
                        // when not, NETWORK_ERROR.
                        val type = when (NetworkUtil.isNetworkAvailable(this@LoginFragment.context)) {
                            true -> ErrorType.GENERIC_ERROR
                            false -> ErrorType.NETWORK_ERROR
                        }
                        // The alert is fatal, cannot be cancelled and is shown without an
                        // activity, so a failed provider change leaves only Close.
                        ErrorAlertDialog.ErrorAlertBuilder(type).apply {
                            fatal = true
                            cancelable = false
                            positiveButtonTextId = R.string.close
                            cause = e
                        }.showWithoutActivity()
                    }
                })
    }

    override fun onForgotPassword(useWebView: Boolean) {
        if (useWebView) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://" + (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig().getResolvedString(R.string.forgot_password_url)))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                EventHub.getInstance().error(TAG, "Failed to open url with exception ${e.message}")
            }
        } else {
            // When the web view is not used, the view shows its own forgot-password alert instead.
            loginView.showForgotPasswordAlert(requireActivity())
        }
    }

    override fun onCancelLogin() {
        activity?.finish()
    }

    /**
     * Must run before onViewCreated, onStart and any login, because they all read the lateinit
     * loginViewModel; onCreate calls it first.
     */
    private fun setupLoginModel() {
        loginViewModel = LoginViewModel(
            resources.getBoolean(R.bool.login_should_forgot_password_be_clickable),
            operatorManager
        )
        loginViewModel.setIntent(requireActivity().intent)
        loginViewModel.listener = object : LoginViewModel.Listener {
            // Credentials pulled from the cloud store fill the fields and start a login at once,
            // with the prompt to save them turned off.
            override fun onRetrievedCloudCredentials(username: String, password: String) {
                showPromptToStoreCredential = false
                loginView.setUsernameAndPassword(username, password)
                loginView.focusOnPassword()
                onAttemptLogin(username, password)
            }

            override fun onFailedToRetrieveCloudCredentials(e: Throwable) {
                showPromptToStoreCredential = true
                // Hides the progress UI only when no task is running, so a manual login started
                // during the fetch keeps its spinner.
                if (authTask == null) {
                    loginView.showProgressUI(false)
                    loginView.focusOnUsername()
                }
            }
        }
    }

    private fun validateCredentials(username: String, password: String): Boolean {
        // A running task blocks a second attempt without showing any message.
        if (authTask != null) return false

        // Any state other than VALID is passed to the view to show; VALID clears earlier errors.
        val usernamePasswordState = loginViewModel.validateUsernamePasswordRules(username, password)
        return when (usernamePasswordState) {
            LoginViewModel.UsernamePasswordState.VALID -> {
                loginView.clearErrors()
                true
            }
            else -> {
                loginView.showUsernamePasswordValidationState(usernamePasswordState)
                false
            }
        }
    }

    /**
     * Chain: startup tasks complete, then the auth observable emits one result. The flatMap stores
     * the user name and, if allowed, the credentials on an io thread, then emits the same result
     * again so loginWithAuth sees it unchanged.
     */
    fun performLogin(username: String, password: String) {
        val createAuthObservable = createSymeRexAuthObservable(username, password)
        val authenticationCall2 = RxJavaInterop.toV3Completable(loginViewModel.ensureStartupTasksCompleted())
                .andThen(createAuthObservable)
                .flatMap { authenticateResult: AuthenticateResult ->
                    Observable.fromCallable(Callable {
                        // storeUsernamePasswordIfSuccess always returns Completable.complete(), so
                        // flatMapCompletable only sequences the storing before the result is
                        // passed on.
                        return@Callable storeUsernamePasswordIfSuccess(authenticateResult, username, password)
                    })
                    .subscribeOn(Schedulers.io())
                            .flatMapCompletable { completable: Completable -> completable }
                            .andThen(Observable.just(authenticateResult))
                }
        loginWithAuth(authenticationCall2.observeOn(Schedulers.io()))
    }

    /**
     * The emitter is kept in authEmitter instead of being used here; UserLoginTask.onPostExecute
     * emits through it later. Subscribing on the main thread means execute() is called on the UI
     * thread, as AsyncTask requires. Each subscription replaces both authEmitter and authTask.
     */
    private fun createSymeRexAuthObservable(username: String, password: String): Observable<AuthenticateResult> {
        return Observable.create<AuthenticateResult> { emitter ->
            log("Executing login task")
            authEmitter = emitter
            val task = UserLoginTask(username, password)
            authTask = task
            task.execute()
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Results arrive on the main thread. A stream error shows an alert whose dismissal calls
     * onError with a cancelled result; that hides the progress UI but, being CANCELLED, skips the
     * try-again alert.
     */
    private fun loginWithAuth(authenticationCall: Observable<AuthenticateResult>) {
        authenticateDisposable = authenticationCall
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<AuthenticateResult> { result ->
                    EventHub.getInstance().info(TAG, "authenticate result : {}", result.result)
                    onReceivedAuthenticationResult(result)
                    // Cleared only on the result path. After an error the field stays set until
                    // onStop disposes it.
                    authenticateDisposable = null
                }, Consumer<Throwable> { throwable ->
                    EventHub.getInstance().warn(TAG, "Throwable on loginWithAuth : {}", throwable)
                    EventHub.getInstance().info("NET003DEBUG", "error during login: throwable == {}", throwable)
                    val errorBuilder = ErrorAlertDialog.ErrorAlertBuilder(throwable)
                    errorBuilder.callback = ErrorAlertDialog.ErrorCallback { onError(AuthenticateResult.createCancelledResult()) }
                    errorBuilder.showIn(activity)
                }, Functions.EMPTY_ACTION)
    }

    /**
     * Called on an io thread from performLogin. Only a SUCCESS result stores the user name with
     * apply(). requireActivity throws if the fragment has been detached by then.
     */
    private fun storeUsernamePasswordIfSuccess(result: AuthenticateResult?, username: String, password: String): Completable {
        if (result?.result == AuthenticateResult.ResultType.SUCCESS) {
            val editor = AppPreferences.getInstance().prefsEditor
            editor.putString("current_logged_in_user_name", username)
            editor.apply()

            if (showPromptToStoreCredential) {
                val storeCloudStore = getCredentialsCloudStore(requireActivity())
                loginViewModel.saveCredentials(storeCloudStore, username, password, requireActivity())
            }
        }
        return Completable.complete()
    }

    /**
     * Checks run in this order: an alert already shown stops here; a network error with the
     * no-internet alert enabled shows the settings alert; an authentication error shows its own
     * alert and clears the password; an ERROR result gets the generic auth-failure alert; any
     * other result except CANCELLED, including null, gets the network try-again alert.
     */
    private fun onError(result: AuthenticateResult?) {
        setIsLoginInProgress(false)
        // Resets progress and the save prompt before any early return, so every path leaves the
        // screen ready for a new attempt.
        showPromptToStoreCredential = true

        if (alertWasShown()) {
            return  // skip - alert is overlaid on our window already
        }

        // A network-type error while noInternetSettingAlertEnabled is false is not handled here;
        // it falls through to the later checks.
        val isNoInternet = result != null && result.error != null && result.error.errorType === ErrorType.NETWORK_ERROR
        if (isNoInternet && AppConfig.current.noInternetSettingAlertEnabled)
        {
            loginView.showNoInternetSettingAlert()
            EventHub.getInstance().error(TAG, "authentication error. result {}", result?.result)
            return
        }

        val isAuthError = result != null && result.error != null && result.error.errorType === ErrorType.AUTHENTICATION_ERROR
        if (isAuthError) {
            // The !! cannot fail here, because isAuthError is true only when result and its error
            // are non-null.
            val errorBuilder = ErrorAlertDialog.ErrorAlertBuilder(result!!.error)
            errorBuilder.callback = clearFieldsOnDismiss
            errorBuilder.showIn(requireActivity())
            EventHub.getInstance().error(TAG, "authentication error. result {}", result.result)
            return
        }

        if (result != null && result.result == AuthenticateResult.ResultType.ERROR) {
            showGenericErrorOnAuthFailure(result)
        } else {
            if (result == null || result.result != AuthenticateResult.ResultType.CANCELLED) {
                val tryAgainAlert = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.NETWORK_ERROR)
                tryAgainAlert.positiveButtonTextId = R.string.sign_in_carrier_failure_dialog_btn_try_again
                tryAgainAlert.showIn(requireActivity())
            }
        }
        EventHub.getInstance().error(TAG, "authentication error. result {}", result?.result)
    }

    /**
     * False until finishRestOfLogin has installed a LoginFlowAlertListener and that listener has
     * seen an alert.
     */
    private fun alertWasShown(): Boolean {
        return globalAlertListener?.alertShown ?: false
    }

    /**
     * SUCCESS goes on to finishRestOfLogin; ERROR, CANCELLED and any other type all end in
     * onError, which picks the alert.
     */
    private fun onReceivedAuthenticationResult(value: AuthenticateResult) {
        when (value.result) {
            AuthenticateResult.ResultType.SUCCESS -> {
                // A SUCCESS result without authInfo throws AssertionError inside the subscriber
                // instead of continuing.
                val authInfo = value.authInfo ?: throw AssertionError("Got a null authInfo even though result was successful")
                finishRestOfLogin(authInfo)
            }
            AuthenticateResult.ResultType.ERROR -> {
                val thisError = value.error

                // Only logs the error type and resolved message text; the alert itself is chosen
                // by onError.
                EventHub.getInstance().info("NET003DEBUG", "error during login: type = {}, message = {}",
                        thisError.errorType, BaseAlertDialog.resolveText(thisError.messageId, thisError.message))
                onError(value)
            }
            AuthenticateResult.ResultType.CANCELLED ->
                onError(value)
            else -> {
                EventHub.getInstance().error(TAG, "Unknown authenticate result {}", value.result)
                onError(value)
            }
        }
    }

    @Throws(AuthenticationException::class)
    fun login(client: OkHttpClient, username: String, password: String): AuthenticationInfo {
        return AppManager.createIdmPlugin().login(client, username, password)
    }

    /**
     * Turning progress on also disables Cancel. Turning it off does not re-enable Cancel;
     * onPostExecute does that on its error path.
     */
    fun setIsLoginInProgress(isLoginInProgress: Boolean) {
        log("Set login in progress: $isLoginInProgress")
        this.isLoginInProgress = isLoginInProgress
        if (isLoginInProgress) {
            setCancelButtonEnabled(false)
            loginView.showProgressUI(true)
        } else {
            loginView.showProgressUI(false)
        }
    }

    fun setCancelButtonEnabled(enabled: Boolean) = loginView.setCancelButtonEnabled(enabled)

    private fun getCredentialsCloudStore(activity: Activity): UserCredentialsCloudStore {
        return getCredentialManager(activity)
    }

    private fun log(msg: String) {
        EventHub.getInstance().debug(TAG, msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLoginModel()
        // When no user is logged in, the startup info records that user interaction was needed.
        val isLoggedIn = AppManager.lifecycle.isLoggedIn()
        if (!isLoggedIn) {
            EventHub.getInstance().devStartupInfo.setReqUserInteraction(true)
        }
    }

    /**
     * Skips the credential fetch while a task is running. The progress UI is shown only when
     * fetchCredentials returns true, using the store's silent-login flag.
     */
    override fun onStart() {
        super.onStart()
        log("onStart()")
        val credentialsCloudStore = getCredentialsCloudStore(requireActivity())
        if (authTask == null) {
            if (loginViewModel.fetchCredentials(
                    credentialsCloudStore,
                    requireActivity(),
                    loginController.allowAutoSelect)
            ) {
                loginView.showProgressUI(true, credentialsCloudStore.isSilentLogin())
            }
        }
        loginView.focusOnUsername()
    }

    override fun onResume() {
        super.onResume()
        loginView.bindOnVidChange(this, loginViewModel)
        EventHub.getInstance().publish(ViewedScreenEvent("Sign In"))
    }

    /**
     * Disposing stops any in-flight result from being delivered. The AsyncTask may still finish,
     * but its onPostExecute finds the emitter disposed.
     */
    override fun onStop() {
        super.onStop()
        authenticateDisposable?.dispose()
        authenticateDisposable = null

        // Leaves the progress UI off, so a screen resumed after onStop shows the idle state.
        setIsLoginInProgress(false)  // this will cause us to reset the UI state to the "connecting" UI

    }

    /**
     * Unregisters the login listener and removes any alert listener. The LOGIN_SCREEN_CANCELLED
     * broadcast is sent on every destroy, including after finishLogin.
     */
    override fun onDestroy() {
        super.onDestroy()
        loginController.unregisterListener(loginSequenceListener)
        globalAlertListener?.let { AlertPresenter.alertListeners.remove(it) }
        val intent = Intent()
        intent.action = "symerex.intent.action.LOGIN_SCREEN_CANCELLED"
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
        // Dropping the listener stops late cloud-credential callbacks from touching this
        // fragment's view.
        loginViewModel.listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout root must be a ViewGroup for this cast.
        loginView.bindView(view as ViewGroup, this, loginViewModel)

        // On the small operator edition, a saved selection is restored into selectedOperator;
        // without one, the operator picker opens straight away.
        if (FeatureFlags.isSmallOperatorEdition) {
            val selectedOperator = operatorManager.selectedOperator
            if (selectedOperator != null) {
                this.selectedOperator = selectedOperator
            }
            if (selectedOperator == null) {
                onSelectOperator()
            }
        }
    }

    private fun finishRestOfLogin(authInfo: AuthenticationInfo) {
        // The listener and the alert tracker are installed before the broadcast, so they are
        // already in place when the rest of the login reacts to it.
        loginController.registerListener(loginSequenceListener)

        // Track any alert shown while the rest of the login completes.
        val listener = LoginFlowAlertListener()
        globalAlertListener = listener
        AlertPresenter.alertListeners.add(listener)

        // Hands the validated AuthenticationInfo to the rest of the login flow as an extra on a
        // local broadcast.
        LocalBroadcastManager.getInstance(requireContext())
                .sendBroadcast(Intent("symerex.intent.action.CREDENTIALS_VALIDATED")
                        .putExtra("symerex.intent.extra.AUTH_INFO", authInfo))
    }

    /**
     * This is called after the login is fully complete and we need to finish the login process.
     */
    private fun finishLogin() {
        activity?.finish()
    }

    /**
     * Handles only the back key. Returning false lets the system handle it (any other key, or
     * anonymous mode). Both remaining branches return true, so back never leaves the screen there.
     */
    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return false
        }
        if (FeatureFlags.allowAnonymousMode) {
            return false
        }

        if (FeatureFlags.enableMultiVid) {
            // With multiple VIDs, back restarts provider selection, but only before any login and
            // while no attempt is running.
            if (!AppPreferences.getInstance().isLoggedIn && !isLoginInProgress) {
                VidManager.getInstance().reset()
                changeMultiVidProvider()
            }
            return true
        }

        return true
    }

    override fun onLearnMore(url: String, text: String) {
        DeepLinkUrls.openWebView(activity, url, text, true)
    }

    /**
     * Records whether any alert was shown after registration. The flag is never reset, so a
     * listener stays "shown" once an alert appears.
     */
    class LoginFlowAlertListener : AlertShownListener {
        var alertShown = false

        override fun alertShown(alertDialog: AlertDialog) {
            alertShown = true
        }
    }

    /**
     * Represents an asynchronous login task.
     **/
    inner class UserLoginTask(private val mEmail: String, private val mPassword: String) : AsyncTask<Void, Void, Pair<AuthenticationInfo, LoginError>>() {
        /**
         * Returns a pair with exactly one side set: the auth info on success, or a LoginError. An
         * IOException becomes a network message that keeps the exception for onPostExecute.
         */
        override fun doInBackground(vararg params: Void): Pair<AuthenticationInfo, LoginError> {
            return try {
                val httpClient: OkHttpClient = (AppManager.appDependencies as ConnectComponentImpl).getMobiRestConnector().httpClient
                return Pair.create<AuthenticationInfo, LoginError>(this@LoginFragment.login(httpClient, mEmail, mPassword), null)
            } catch (e: AuthenticationException) {
                handleAuthenticationException(e)
            } catch (e: IOException) {
                EventHub.getInstance().error(TAG, "UserLoginTask exception {}", e.toString())
                val networkFailure = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig().getResolvedString(R.string.error_login_network)
                Pair.create(null, LoginError(networkFailure, e))
            }
        }

        /**
         * Runs on the main thread. authTask is cleared first so a new attempt passes
         * validateCredentials.
         */
        override fun onPostExecute(authInfoOrError: Pair<AuthenticationInfo, LoginError>) {
            val info = authInfoOrError.first
            val error = authInfoOrError.second
            authTask = null

            val emitter = authEmitter
            //not canceled
            val isFinished = emitter != null && !emitter.isDisposed

            // An IOException is reported through the emitter, reaching
            // onReceivedAuthenticationResult. An AuthenticationException calls onError directly,
            // and the emitter never emits or completes for that attempt.
            if (error != null) {
                //login error
                setIsLoginInProgress(false)
                setCancelButtonEnabled(true)

                when (error.exception) {
                    is IOException -> {
                        // fail with network error
                        if (isFinished) {
                            emitter?.onNext(AuthenticateResult(createAuthNetworkErrorAlert()))
                            emitter?.onComplete()
                        }
                    }
                    is AuthenticationException -> {
                        // fail with idm error
                        loginView.showPasswordErrorWithFocus(error.message)
                        // shouldShowDiagnosticCode was set in handleAuthenticationException; only
                        // then is the full alert from createAuthErrorAlert used.
                        if (error.shouldShowDiagnosticCode) {
                            onError(AuthenticateResult(createAuthErrorAlert(error)))
                        } else {
                            onError(AuthenticateResult(error.toMobiErrorException()))
                        }
                    }
                }
            } else if (isFinished) {
                //login success
                val settings = AppPreferences.getInstance()
                val editor = settings.prefsEditor

                // Success stores the entered user name in preferences before emitting the auth
                // info.
                editor.putString("logged_in_usern_id", mEmail)
                editor.apply()
                emitter?.onNext(AuthenticateResult(info))
                emitter?.onComplete()
            }
        }

        override fun onCancelled() {
            // A cancelled task reports a null result, which leads to the network try-again alert
            // unless an alert is already tracked.
            authTask = null
            onError(null)
        }
    }

    /**
     * Three outcomes. With the diagnostic message enabled and the fixed error code (compared
     * ignoring case), the message is the incorrect-credentials string plus a diagnostic code. With
     * it enabled and any other code, the message is empty plus a diagnostic code. Without it, the
     * message is the incorrect-credentials string and no code.
     */
    private fun handleAuthenticationException(authError: AuthenticationException): Pair<AuthenticationInfo, LoginError> {
        val error: LoginError
        EventHub.getInstance().error(TAG, "UserLoginTask exception {}", authError.toString())
        val result: Pair<AuthenticationInfo, LoginError>

        if (MobiAuthErrorAlertGenerator.shouldShowDiagnosticMessage(authError)) {
            if ("IDAM4013".equals(authError.errorCode, ignoreCase = true)) {
                val defaultMsg = dictionary.getResolvedString(R.string.error_incorrect_credentials)
                error = LoginError.create(defaultMsg, authError).showDiagnosticCode()
            } else {
                error = LoginError.create("", authError).showDiagnosticCode()
            }
            result = Pair.create(null, error)
        } else {
            val defaultMsg = dictionary.getResolvedString(R.string.error_incorrect_credentials)
            error = LoginError.create(defaultMsg, authError)
            result = Pair.create(null, error)
        }
        return result
    }

    /**
     * NETWORK_ERROR alert with the server-error title and message in place of the type's defaults.
     */
    private fun createAuthNetworkErrorAlert(): ErrorAlertDialog {
        val builder = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.NETWORK_ERROR)
        builder.titleId = R.string.server_error_title
        builder.messageId = R.string.obe_server_error
        return ErrorAlertDialog(builder)
    }

    private fun createAuthErrorAlert(loginError: LoginError): ErrorAlertDialog {
        val appDeps = AppManager.appDependencies
        val errorGenerator: ErrorDialogContent = MobiAuthErrorAlertGenerator(
                (appDeps as ConnectComponentImpl).getNetworkConfig(),
                loginError.httpCode, loginError.code,
                null)

        // The generator's code is shown unless the login error matches one of the two fixed codes
        // below and showAuthDiagnosticCode is off; then it becomes an empty string.
        var diagnosticCode = errorGenerator.code

        if ("IDM4013".equals(loginError.code, ignoreCase = true) ||
            "IDM4011".equals(loginError.code, ignoreCase = true)
        ) {
            val showCode = FeatureFlags.showAuthDiagnosticCode
            if (!showCode) {
                diagnosticCode = ""
            }
        }

        val builder = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR)
        builder.titleId = errorGenerator.title
        builder.messageId = errorGenerator.message
        builder.setCode(diagnosticCode)
        builder.positiveButtonTextId = errorGenerator.positiveButton
        builder.negativeButtonTextId = errorGenerator.negativeButton
        // Positive opens the need-help dialog with the generator's code. Negative opens the
        // operator picker only on the small operator edition with no saved operator.
        builder.buttonListener = BaseAlertDialog.ButtonClickListener { whichClicked: Int ->
            if (whichClicked == DialogInterface.BUTTON_POSITIVE) {
                loginView.showNeedHelpDialog(this, errorGenerator.code)
            } else if (FeatureFlags.isSmallOperatorEdition &&
                    !operatorManager.hasSavedOperator() &&
                    whichClicked == DialogInterface.BUTTON_NEGATIVE) {
                onSelectOperator()
            }
        }
        // When the alert is dismissed, leave the login screen if anonymous mode is allowed
        builder.callback = ErrorAlertDialog.ErrorCallback {
            if (FeatureFlags.allowAnonymousMode) {
                finishLogin()
            }
        }

        // On that edition with no saved operator, the negative button becomes operator selection
        // and the generator's negative text moves to neutral, replacing the value set above.
        if (FeatureFlags.isSmallOperatorEdition && !operatorManager.hasSavedOperator()) {
            builder.negativeButtonTextId = R.string.operator_selection_btn_label
            builder.neutralButtonTextId = errorGenerator.negativeButton
        }
        return ErrorAlertDialog(builder)
    }

    private fun showGenericErrorOnAuthFailure(result: AuthenticateResult) {
        // Unlike createAuthErrorAlert, the title here is resolved to text through dictionary
        // instead of being passed as a resource id.
        val errorGenerator: ErrorDialogContent = MobiAuthErrorAlertGenerator(dictionary,
                result.errorException.httpErrorCode, result.errorException.errorCode, null)

        val builder = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR)
        builder.title = dictionary.getResolvedString(errorGenerator.title)
        builder.messageId = errorGenerator.message
        builder.positiveButtonTextId = errorGenerator.positiveButton
        // The negative button is "try again" unless the edition check below turns it into operator
        // selection and moves "try again" to neutral.
        builder.negativeButtonTextId = R.string.sign_in_carrier_failure_dialog_btn_try_again
        builder.buttonListener = BaseAlertDialog.ButtonClickListener { whichClicked: Int ->
            if (whichClicked == DialogInterface.BUTTON_POSITIVE) {
                // Show a generic "Need Help?" dialog
                loginView.showNeedHelpDialog(this, errorGenerator.code)
            } else if (FeatureFlags.isSmallOperatorEdition &&
                    !operatorManager.hasSavedOperator() &&
                    whichClicked == DialogInterface.BUTTON_NEGATIVE) {
                onSelectOperator()
            }
        }
        // Dismissing clears the password and focuses it, as for the authentication alert in
        // onError.
        builder.callback = clearFieldsOnDismiss

        if (FeatureFlags.isSmallOperatorEdition && !operatorManager.hasSavedOperator()) {
            builder.negativeButtonTextId = R.string.operator_selection_btn_label
            builder.neutralButtonTextId = R.string.sign_in_carrier_failure_dialog_btn_try_again
        }

        result.errorException?.let {
            // The auxiliary code comes from the HTTP and error codes and is turned into the
            // displayed diagnostic code with the "AUTH" argument.
            val code = MobiAuthErrorAlertGenerator.getAuxCode(it.httpErrorCode, it.errorCode)
            builder.code = code.toDiagnosticCode("AUTH", it)
        }
        builder.showIn(requireActivity())
    }

    companion object {
        /** Button handler of the generic auth-failure alert: "Need Help?" or, on small operator editions without a saved operator, operator selection. */
        @JvmStatic
        fun onGenericAuthErrorButtonClicked(fragment: LoginFragment, errorGenerator: ErrorDialogContent, whichClicked: Int) {
            // Reaches the private loginView and operatorManager of the given fragment, which the
            // companion object is allowed to access.
            if (whichClicked == DialogInterface.BUTTON_POSITIVE) {
                fragment.loginView.showNeedHelpDialog(fragment, errorGenerator.code)
            } else if (FeatureFlags.isSmallOperatorEdition &&
                    !fragment.operatorManager.hasSavedOperator() &&
                    whichClicked == DialogInterface.BUTTON_NEGATIVE) {
                fragment.onSelectOperator()
            }
        }
    }
}
