/*
 * Decides, after a token refresh, whether the login sequence may run, and then runs it and waits
 * on it through awaitCompletable. handlePostAuthResult works through the refresh result in a fixed
 * order. Mode-change and user-not-found errors stop it. A usable token, or a non-expiry refresh
 * failure while logged in, proceeds. Otherwise an optional interactive sign-in is tried. Every
 * path that proceeds goes through onHaveToken, which runs the injected Completable wrapped by
 * createLoginSequenceCompletable. That wrapper reruns the whole sequence after vending-update
 * failures, and after the user dismisses a network error alert for retryable network or server
 * errors.
 */
package com.symerex.client.connect.core.login

import android.content.Context
import app.errors.ErrorCodeBuilder
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthErrors
import com.symerex.client.auth.AuthModeChangedException
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.UserNotFoundException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.tasks.VendingUpdateException
import com.symerex.client.connect.core.util.ErrorLogAndJson
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.TimeUtils
import com.symerex.client.util.awaitCompletable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import retrofit2.HttpException
import java.util.concurrent.ExecutionException
import ui.alert.ErrorAlert
import ui.alert.NetworkErrorAlert

/**
 * This handler will be responsible for executing login after authentication is complete.
 */
class PostAuthLoginSequenceHandler(
    private val context: Context,
    private val authController: AuthController,
    private val loginSequence: Completable
) {
    companion object {
        const val TAG = "Login"
    }

    /**
     * Returns true only when onHaveToken succeeded. Every other path returns false, or throws, as
     * an InterruptedException error does.
     */
    fun handlePostAuthResult(
        refreshResult: RefreshResult,
        interactiveAuth: (() -> AuthenticationInfo?)?
    ): Boolean {
        val error = refreshResult.error
        EventHub.getInstance().info(TAG, "PostAuthLoginSequenceHandler.handlePostAuthResult START")

        try {
            // If this error means login cannot continue, then exit here.
            if (error is AuthModeChangedException) {
                EventHub.getInstance().info(
                    TAG,
                    "handlePostAuthResult: Authentication Mode is changed."
                )
                return false
            } else if (error is UserNotFoundException) {
                EventHub.getInstance().info(
                    TAG,
                    "handlePostAuthResult: User Not found with given details."
                )
                return false
            }
            // With a usable refresh result the login sequence is run right away.
            if (refreshResult.isUsable) {
                EventHub.getInstance().info(
                    TAG,
                    "handlePostAuthResult: have unexpired and valid token"
                )

                return onHaveToken()
            }

            // An interrupt is rethrown to the caller.
            if (error is InterruptedException) {
                // The finally block still logs END when this is thrown.
                throw error
            }

            // If there was a network/internal error trying to refresh credentials, we are going to act like we are logged in until such time as network recovers
            if (error !is RefreshTokensExpiredException && authController.isLoggedIn()) {
                EventHub.getInstance().info(
                    TAG,
                    "handlePostAuthResult: there was a network/internal error trying to refresh credentials, we are going to" +
                            " act like we are logged in until such time as network recovers"
                )

                return onHaveToken()
            }

            if (interactiveAuth != null) {
                EventHub.getInstance().info(
                    TAG,
                    "handlePostAuthResult: do NOT have unexpired and valid token, calling interactive auth"
                )

                // Call interactive Auth
                val authenticationInfo: AuthenticationInfo? = interactiveAuth.invoke()

                EventHub.getInstance().info(
                    TAG,
                    "handlePostAuthResult: interactive auth returned authinfo: $authenticationInfo"
                )

                // If the authInfo can be used, then do the stuff.
                if (authenticationInfo != null && authenticationInfo.isValid) {
                    // The new info must be valid and must also be accepted by
                    // updateAuthenticationInfo, stamped with the current time. If either check
                    // fails, control falls through to the error log and false.
                    if (authController.updateAuthenticationInfo(
                            authenticationInfo,
                            TimeUtils.now()
                        )
                    ) {
                        return onHaveToken()
                    }
                }

                EventHub.getInstance()
                    .error(TAG, "handlePostAuthResult: interactive auth not successful")
            } else {
                EventHub.getInstance()
                    .error(TAG, "handlePostAuthResult: no valid token, and no interactive auth")
            }

            return false
        } finally {
            // Runs on every exit, including returns and the rethrown interrupt, so START and END
            // always pair in the log.
            EventHub.getInstance().info(TAG, "PostAuthLoginSequenceHandler.handlePostAuthResult END")
        }
    }

    /**
     * Calls post auth login sequence.
     * @return true if login sequence completed without a fatal exception, false otherwise.
     */
    private fun onHaveToken(): Boolean {
        try {
            EventHub.getInstance().debug(TAG, "performing login sequence")

            runLoginSequence()
            // Reached only after the sequence returns, so a failed run never records the profile.
            ProfileManager.setLastLoggedInProfile()
            return true
        } catch (e: ExecutionException) {
            // Only ExecutionException is caught, and its cause is logged rather than the wrapper;
            // any other exception propagates to handlePostAuthResult's caller.
            ErrorLogAndJson.logError(TAG, "Login sequence", e.cause)
            return false
        }
    }

    private fun createLoginSequenceCompletable(): Completable {
        // subscribeOn makes the subscription to the sequence happen on the io scheduler rather
        // than on the waiting thread.
        return loginSequence
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .onErrorResumeNext(object : io.reactivex.rxjava3.functions.Function<Throwable, CompletableSource> {
                override fun apply(t: Throwable): CompletableSource {
                    EventHub.getInstance()
                        .error(TAG, "Error performing login sequence: $t")
                    EventHub.getInstance().error(TAG, DeviceUtils.getStackTraceString(t))
                    // A VendingUpdateException runs the entire sequence again
                    if (t is VendingUpdateException || t.cause is VendingUpdateException) {
                        return createLoginSequenceCompletable()
                    }

                    // Errors other than network or server errors are not retried
                    if (!(RestUtil.isNetworkOrServerError(t) || (t.cause != null
                                && RestUtil.isNetworkOrServerError(t.cause!!)))
                    ) {
                        return Completable.error(t)
                    }

                    if (t is HttpException) {
                        // An HTTP error that the auth config marks as non-retryable ends the
                        // sequence, even though it counts as a network or server error.
                        if (authController.config.isNonRetryableError
                                .invoke(AuthErrors.fromHttpException(t))
                        ) {
                            return Completable.error(t)
                        }
                    }

                    // Show a network error alert, then run the sequence again once it completes
                    val onSubscribe = CompletableOnSubscribe { emitter ->
                        val diagCode = RestUtil.diagnosticCode(t)
                        var diagCodeString: String? = null

                        // Without a diagnostic code, the alert gets a null code string.
                        if (diagCode != null) {
                            val diagInfo = ErrorCodeBuilder("NET")
                            diagInfo.subcode = diagCode.toInt()
                            diagInfo.recordError(t)
                            diagCodeString = diagInfo.describe()
                        }

                        val alert = NetworkErrorAlert()
                        alert.cancelable = true
                        alert.checkNetworkError(context)
                        alert.setCode(diagCodeString)
                        alert.setRetryListener(object : ErrorAlert.RetryListener {
                            // Retry or cancel completes the alert, which then reruns the sequence.
                            override fun onRetry() {
                                emitter.onComplete()
                            }

                            override fun onCancel() {
                                emitter.onComplete()
                            }
                        })

                        alert.showWithoutActivity()
                    }
                    // When the alert completes, andThen subscribes to a freshly built sequence
                    // that carries this same error handling, so alerts and reruns can repeat.
                    return CompletableCreate(onSubscribe).andThen(createLoginSequenceCompletable())
                }
            })
    }

    internal fun runLoginSequence() {
        // Errors the wrapper passes on surface here, at the wait.
        createLoginSequenceCompletable().awaitCompletable()
    }
}
