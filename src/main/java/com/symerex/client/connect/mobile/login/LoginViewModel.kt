/*
 * Backs the login screen with state that outlives the activity: it checks username and password
 * rules, supplies display text for the provider, operator and username, and saves credentials to a
 * cloud store. Stored credentials are fetched at most once at a time, and results reach the
 * listener on the main thread. credentialFetchSubscription is what blocks a second fetch;
 * onCleared cancels it. When the model is created with no connection, ensureStartupTasksCompleted
 * waits for a network status and then reloads the client config and the dictionary. Call setIntent
 * before getUsername so an email passed in the intent takes priority.
 */
package com.symerex.client.connect.mobile.login

import transformers.DefaultTaskTransformer
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import app.connect.component.ConnectComponentImpl
import app.operator2.OperatorSelectionState
import app.resources.VidManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.UserCredentials
import com.symerex.client.connect.core.login.UserCredentialsCloudStore
import com.symerex.client.connect.core.sequencer.task.Sequence
import com.symerex.client.connect.core.sequencer.task.TaskSequence
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask
import com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.util.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import rx.internal.subscriptions.Unsubscribed
import rx.Completable
import rx.SingleSubscriber
import rx.Subscription

class LoginViewModel(
    private val shouldForgotPwBeClickable: Boolean,
    private val operatorManager: OperatorSelectionState
) : ViewModel() {
    /**
     * Each fetch calls exactly one of these methods, on the main thread.
     */
    interface Listener {
        fun onFailedToRetrieveCloudCredentials(throwable: Throwable)
        fun onRetrievedCloudCredentials(username: String, password: String)
    }

    /**
     * If this is null, results are dropped, but the fetch still ends and a new one can start.
     */
    var listener: Listener? = null

    /**
     * Starts as unsubscribed, so the first fetchCredentials call passes its guard.
     */
    private var credentialFetchSubscription: Subscription = Unsubscribed.INSTANCE
    private var authTask: Any? = null
    private var intentEmail: String? = null
    /**
     * Read once, at construction, so later changes in connectivity do not affect
     * ensureStartupTasksCompleted.
     */
    private val startedWithInternet: Boolean =
        (AppManager.appDependencies as ConnectComponentImpl).networkManager.connected

    fun ensureStartupTasksCompleted(): Completable {
        if (startedWithInternet) {
            // Started with a connection, so there is nothing to wait for.
            return Completable.complete()
        }

        // Reload the client config, then the dictionary.
        val context = AppManager.appContext
        val deps = AppManager.appDependencies as ConnectComponentImpl
        val config = deps.clientConfig
        val dictionary = deps.networkConfig
        val broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
        val networkManager = deps.networkManager
        val sequences = mutableListOf<TaskSequence>(
            Sequence.SequentialTaskSequence(
                listOf(
                    LoadClientConfigTask(context, config),
                    LoadDictionaryTask(dictionary, broadcastManager, context)
                ),
                DefaultTaskTransformer()
            )
        )

        // concat subscribes to each sequence only after the previous one completes. An empty list
        // would complete at once.
        val combinedTask = Completable.concat(sequences.map { it.toCompletable() })
        // The status value is discarded, and the reloads start only once it succeeds. An error
        // there skips them and fails the returned Completable.
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(networkManager.fetchNetworkStatus()).toCompletable().andThen(combinedTask)
    }

    /**
     * Returns true only if a new fetch was started by this call.
     */
    fun fetchCredentials(
        cloudStore: UserCredentialsCloudStore,
        activity: Activity,
        useFingerprint: Boolean = false
    ): Boolean {
        // Don't start credential fetch if we've already started it or have started an auth attempt.
        return if (credentialFetchSubscription.isUnsubscribed && authTask == null) {
            credentialFetchSubscription = cloudStore
                .retrieve(activity, CoroutineScope(Dispatchers.IO), useFingerprint)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<UserCredentials>() {
                    override fun onSuccess(userCredentials: UserCredentials) {
                        log("Successfully retrieved cloud credentials!")
                        listener?.onRetrievedCloudCredentials(
                            userCredentials.username,
                            userCredentials.password ?: ""
                        )
                        // Unsubscribing marks the stored subscription as done, which lets a later
                        // fetchCredentials call start again.
                        unsubscribe()
                    }

                    override fun onError(e: Throwable) {
                        log("Failed to retrieve cloud credentials: $e")
                        listener?.onFailedToRetrieveCloudCredentials(e)
                        unsubscribe()
                    }
                })
            true
        } else {
            false
        }
    }

    override fun onCleared() {
        // Cancels a pending fetch, so the listener is not called after the model is cleared.
        credentialFetchSubscription.unsubscribe()
        super.onCleared()
    }

    fun getProviderName(): String = VidManager.getSelectedVidName() ?: ""

    fun getSelectedOperatorName(): String {
        val operator = operatorManager.selectedOperator
        // Falls back to the hint text while no operator is selected.
        return operator?.operatorName ?: AppManager.appContext.getString(R.string.operator_selection_hint)
    }

    fun getShouldForgotPwBeClickable(): Boolean = shouldForgotPwBeClickable

    /**
     * The intent email is checked only for null, so an intent email of "" returns "" even if a
     * saved username exists. A saved username is used only when it is non-empty.
     */
    fun getUsername(): String {
        return intentEmail.takeIf {
            it != null
        } ?: AppPreferences.getInstance().preferences.getString("logged_in_usern_id", "").takeIf {
            StringUtils.isNotEmpty(it)
        } ?: ""
    }

    fun saveCredentials(
        cloudStore: UserCredentialsCloudStore,
        username: String,
        password: String,
        activity: Activity
    ) {
        log("saving credential... ")
        // The outcome is only logged; callers get no result.
        val success = cloudStore.store(username, password, activity)

        if (success) log("Credential Saved Successfully :-) :  $username")
        else log("Failure in saving credentials... :-(")
    }

    fun setIntent(intent: Intent?) {
        // A null intent or a missing extra resets intentEmail to null, so getUsername falls back
        // to preferences.
        intentEmail = intent?.getStringExtra("com.example.android.authenticatordemo.extra.EMAIL")
    }

    fun showChangeProvider(): Boolean = FeatureFlags.enableMultiVid &&
            (!AppPreferences.getInstance().isLoggedIn())

    fun showOperatorSelection(): Boolean = !operatorManager.hasSavedOperator()

    fun supportsMultiVid(): Boolean = FeatureFlags.enableMultiVid

    /**
     * The checks run in order and the first match wins. For example, ("", "ab") gives
     * EMPTY_USERNAME rather than PASSWORD_TOO_SHORT, ("u", "abc") gives PASSWORD_TOO_SHORT, and
     * ("u", "abcd") gives VALID.
     */
    fun validateUsernamePasswordRules(username: String, password: String): UsernamePasswordState {
        if (username.isEmpty() && password.isEmpty()) {
            return UsernamePasswordState.EMPTY_USERNAME_AND_PASSWORD
        }

        if (username.isEmpty()) {
            return UsernamePasswordState.EMPTY_USERNAME
        }

        if (password.isEmpty()) {
            return UsernamePasswordState.EMPTY_PASSWORD
        }

        if (password.length < 4) {
            return UsernamePasswordState.PASSWORD_TOO_SHORT
        }

        return UsernamePasswordState.VALID
    }

    private fun log(s: String) {
        EventHub.getInstance().debug("LoginViewModel", s)
    }

    enum class UsernamePasswordState {
        VALID,
        EMPTY_USERNAME,
        EMPTY_PASSWORD,
        PASSWORD_TOO_SHORT,
        EMPTY_USERNAME_AND_PASSWORD
    }
}
