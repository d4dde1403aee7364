/*
 * Restores a previous sign-in as one asynchronous step of a startup sequence, and finishes through
 * taskComplete or taskError. execute starts the login timer. It then either completes at once when
 * the offline shortcut applies, or calls attemptLogin, which asks the login controller to log in
 * without a credentials prompt. A logged-in result runs the suspended-account check and then the
 * out-of-home check before completing; any other result may offer a re-authentication dialog. The
 * cancelled flag is set by cancel and reset on each login attempt, and the asynchronous callbacks
 * check it so that a cancelled run completes without further prompts.
 */
package com.symerex.client.connect.core.login.tasks

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import app.connect.component.ConnectComponentImpl
import app.dialog.BaseAlertDialog
import app.dialog.SimpleAlertDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.NetworkManager
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import platform.AppConfig

/**
 * A task class that restores the logged-in state as a step of the login sequence.
 * Each step in the sequence runs async so this task
 * needs to callback when completes to the SequencerTask.
 */
class ForegroundRestoreLoggedInStateTask(
    context: Context,
    private val loginController: LoginController,
    private val profileManager: ProfileManager,
    private val networkManager: NetworkManager
) : SequencerTask(context) {
    /**
     * Written by cancel and read inside later callbacks; execute resets it only on the path that
     * attempts login.
     */
    private var cancelled = false
    override fun execute() {
        EventHub.getInstance().info(TAG, "$TAG starting")
        // Closes the startup-to-login interval and opens the login interval that onFinished stops.
        AppStartupSequence.getStartupTimer().stopTimer("startup_to_login")
        AppStartupSequence.getStartupTimer().startTimer("login")
        val connected = networkManager.connected
        val userPreviouslyLoggedIn = loginController.authController.isLoggedIn
        if (userPreviouslyLoggedIn) {
            EventHub.getInstance().devAppStateInfo.setPreviouslyLoggedIn(true)
        }

        // All three must hold: with offline mode enabled, a previous login and no network, the
        // task completes at once without contacting the login controller.
        val continueToHomePage = (AppConfig.getOfflineConfig().isEnabled()
                && userPreviouslyLoggedIn && !connected)
        if (continueToHomePage) {
            // We're not connected but were logged in before;
            // exit now.
            taskComplete()
        } else {
            // Cleared before each attempt so that a cancel from an earlier run does not end this
            // one.
            cancelled = false
            attemptLogin()
        }
    }

    private fun attemptLogin() {
        // We will never prompt for user credentials directly
        // here.
        loginController.tryToLoginButDoNotPromptForCredentials { loginStatus: LoginStatus? ->
            if (cancelled || loginController.switchingProfiles) {
                taskComplete()
                return@tryToLoginButDoNotPromptForCredentials
            }
            // Only LoggedIn counts as success; null or any other status takes the logged-out path.
            if (LoginStatus.LoggedIn == loginStatus) {
                EventHub.getInstance().retaContext.setLogInContext("true")
                onLoggedIn()
            } else {
                EventHub.getInstance().retaContext.setLogInContext("false")
                onLoggedOut()
            }
        }
    }

    /**
     * Reloads profiles, then on the main thread either calls onNotSuspended or, for a suspended
     * account, stops all media sessions and shows the suspended alert. That alert's callback runs
     * attemptLogin again, so the whole check repeats after each dismissal. Any failure while
     * loading profiles ends the task with an error.
     */
    @SuppressLint("CheckResult")
    fun checkAccountNotSuspended(onNotSuspended: () -> Unit) {
        profileManager
            .loadProfilesCompletable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (profileManager.isAccountSuspended) {
                    // The stop is fire-and-forget; the alert is shown without waiting for it to
                    // finish.
                    RxJavaInterop.toV3Completable(MediaSessionFactory.stopAllSessions())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                    ClientUtils.showAuthError(
                        MobiAuthErrorAlertGenerator(
                            errorType = MobiAuthErrorAlertGenerator.ErrorType.SUSPENDED
                        )
                    ) { attemptLogin() }
                } else {
                    onNotSuspended()
                }
            }) { error: Throwable? ->
                taskError(IllegalStateException("Foreground Login Sequence was cancelled"))
            }
    }

    /**
     * Shows a dialog that cannot be cancelled; the positive button yields true and any other
     * button yields false.
     */
    private fun checkIfUserWantsToReauthenticate(onResponse: (Boolean) -> Unit) {
        SimpleAlertDialog.SimpleAlertBuilder().apply {
            titleId = R.string.token_expired_title
            messageId = R.string.sign_in_prompt
            disableCancel()
            positiveButtonTextId = R.string.token_expired_login_yes
            negativeButtonTextId = R.string.token_expired_login_no
            buttonListener = BaseAlertDialog.ButtonClickListener { whichButton: Int ->
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    onResponse(true)
                } else {
                    onResponse(false)
                }
            }
        }.showWithoutActivity()
    }

    private fun checkUserInHome(onInHome: () -> Unit) {
        val userInHome = profileManager.isUserInHome
        // Continues immediately when the user is in home or the restriction flag is false or null;
        // only an explicit true defers to checkUserOutOfHome.
        if (userInHome
            || profileManager.isUserRestrictedInOOH != true
        ) {
            onInHome()
        } else {
            // User is out of home and restricted: check before continuing.
            profileManager
                .checkUserOutOfHome {
                    onInHome()
                }
        }
    }

    /**
     * Success path: suspension check, then home check, then completion, with each step reached
     * only from the callback of the one before.
     */
    private fun onLoggedIn() {
        checkAccountNotSuspended {
            checkUserInHome { taskComplete() }
        }
    }

    private fun onLoggedOut() {
        // The prompt appears only when anonymous mode is allowed and the auth controller still
        // reports logged in after the silent login did not succeed; otherwise the task completes.
        val anonymousMode = (FeatureFlags.allowAnonymousMode
                && loginController.authController.isLoggedIn)
        if (anonymousMode) {
            checkIfUserWantsToReauthenticate { signIn: Boolean ->
                if (cancelled) {
                    taskComplete()
                } else {
                    if (signIn) {
                        // An interactive login; the task completes when its callback fires,
                        // whatever the outcome.
                        loginController.tryToLogin { taskComplete() }
                    } else {
                        taskComplete()
                    }
                }
            }
        } else {
            taskComplete()
        }
    }

    override fun cancel() {
        cancelled = true
    }

    /**
     * Always false, so this task never reports itself as already done.
     */
    override fun isCompleted(): Boolean {
        return false
    }

    /**
     * Records the login type only when the authentication info carries a login source, then stops
     * the timer that execute started.
     */
    override fun onFinished() {
        EventHub.getInstance().info(TAG, "$TAG finished")
        val info = loginController.authController.authenticationInfo
        val loginSource = info?.loginSourceEnum
        if (loginSource != null) {
            EventHub.getInstance().devAppStateInfo.updateLoginType(
                loginSource,
                ClientUtils.isSinglePassAuthEnabled((AppManager.getAppDependencies() as ConnectComponentImpl).clientConfig)
            )
        }
        AppStartupSequence.getStartupTimer().stopTimer("login")
    }

    companion object {
        val TAG = ForegroundRestoreLoggedInStateTask::class.java.simpleName

        /** The restore's error alert reported [type]: the task ends with that error. */
        @JvmStatic
        fun handleRestoreError(task: ForegroundRestoreLoggedInStateTask, type: com.symerex.client.connect.core.ui.alert.ErrorType) {
            // Wraps the alert's error type in a SimpleException before passing it to taskError.
            task.taskError(com.symerex.client.connect.core.ui.alert.SimpleException(type))
        }
    }
}
