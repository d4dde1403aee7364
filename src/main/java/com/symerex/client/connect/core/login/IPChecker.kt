/*
 * Re-checks the device's IP address through the auth controller whenever the network manager
 * reports a connection, and reloads profiles whenever the auth controller reports a refreshed
 * token. enable() registers both listeners and disable() removes them. The enabled flag means
 * repeated calls to either method do nothing. verifyIp wraps the blocking check in a Completable
 * that runs on the io scheduler once subscribed. The work that the listeners start ignores errors
 * and keeps no handle to the subscription.
 */
package com.symerex.client.connect.core.login

import com.fortcollins.tv.platform.R
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.RefreshResult
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.NetworkUtil
import app.connect.component.ConnectComponentImpl
import app.flags.FeatureOverrides
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete
import io.reactivex.rxjava3.schedulers.Schedulers
import auth.expiry.TokenListener

class IPChecker(
    private val authController: AuthController,
    private val networkManager: NetworkManager
) {

    private val networkChangeListener: NetworkManager.NetworkChangeListener =
        NetworkChangeListener()

    private val loginListener: TokenListener = AccessTokenChangeListener()

    /**
     * True only between enable() and disable(). Both methods check it before touching either
     * listener, so the two registrations always change together.
     */
    private var enabled = false

    fun disable() {
        if (enabled) {
            networkManager.removeNetworkChangeListener(networkChangeListener)

            EventHub.getInstance().info(TAG, "disable: unregistering token status listener")

            authController.removeTokenListener(loginListener)
            enabled = false
        }
    }

    fun enable() {
        if (!enabled) {
            // The override value is read but does not decide the registration
            FeatureOverrides.getBooleanPref(
                R.string.pref_config_disable_network_manager_network_change_notification
            )
            networkManager.addNetworkChangeListener(networkChangeListener)

            EventHub.getInstance().info(TAG, "enable: registering token status listener")

            authController.addTokenListener(loginListener)
            enabled = true
        }
    }

    /**
     * Nothing runs until subscription. Each subscriber triggers its own verifyIpAddress call on an
     * io thread.
     */
    fun verifyIp(): Completable {
        val completable = CompletableCreate(
            CompletableOnSubscribe { emitter -> verifyIpOnSubscribe(emitter) })
        return completable.subscribeOn(Schedulers.io())
    }

    /**
     * InterruptedException is the only exception caught here; it is passed to the emitter as an
     * error.
     */
    private fun verifyIpOnSubscribe(emitter: CompletableEmitter) {
        try {
            authController.verifyIpAddress()
            emitter.onComplete()
        } catch (e: InterruptedException) {
            emitter.onError(e)
        }
    }

    inner class NetworkChangeListener : NetworkManager.NetworkChangeListener {
        override fun onNetworkConnected(state: NetworkUtil.NetworkState) {
            EventHub.getInstance().info(TAG, "network change detected.  Verifying IP")
            // The always-true predicate turns any error from the check into completion, so the
            // bare subscribe() has no error to handle. The returned Disposable is not kept.
            CompletableOnErrorComplete(verifyIp(), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue())
                .subscribe()
        }

        override fun onNetworkDisconnected() {
            // Don't really need to do anything here.
        }
    }

    inner class AccessTokenChangeListener : TokenListener {
        override fun onTokenRefreshFailed(refreshResult: RefreshResult) {
        }

        override fun onTokenRefreshed(refreshResult: RefreshResult) {
            EventHub.getInstance()
                .debug(TAG, "IPChecker - onTokenRefreshed: reloading profiles")
            // This uses the same error-swallowing pattern as the network listener. The cast
            // assumes the app dependencies are a ConnectComponentImpl; any other type throws
            // ClassCastException here.
            CompletableOnErrorComplete((AppManager.appDependencies as ConnectComponentImpl).profileManager.loadProfilesCompletable(), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue())
                .subscribe()

        }

        override fun onTokenCleared() {
        }
    }

    companion object {
        private const val TAG = "IPChecker"
    }
}
