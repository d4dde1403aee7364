/*
 * Shows a toast for each retry wait event while its lifecycle owner is started. ON_START
 * subscribes to RetryOptionInterceptor.retryWaitEvents and ON_STOP unsubscribes; other events are
 * ignored.
 */
package com.symerex.client.connect.core.rest.retry

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.callback.SearchCallbacks
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DispatchAction3
import com.symerex.client.connect.core.ui.ToastHelper
import app.connect.component.ConnectComponentImpl
import rx.Subscription

internal class RetryOptionUIHandler : LifecycleEventObserver {
    private var subscription: Subscription? = null
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Clearing the field lets the next ON_START start fresh.
            Lifecycle.Event.ON_STOP -> {
                if (subscription != null && !subscription!!.isUnsubscribed) {
                    subscription!!.unsubscribe()
                }
                subscription = null
            }
            Lifecycle.Event.ON_START -> {
                // Any leftover subscription is dropped first, so repeated ON_START events never
                // leave two active subscriptions.
                if (subscription != null && !subscription!!.isUnsubscribed) {
                    subscription!!.unsubscribe()
                }
                subscription = null
                // Each event must be a Long; it is cast and passed to the toast, and errors go to
                // the SearchCallbacks action.
                subscription = RetryOptionInterceptor.retryWaitEvents.subscribe(
                    DispatchAction3({ message: Any? ->
                        showToastMessage(
                            message as Long
                        )
                    }, 1), SearchCallbacks(2) as rx.functions.Action1<Throwable>
                )
            }
            else -> {}
        }
    }

    private fun showToastMessage(message: Long) {
        // Context and message text are read from the global AppManager dependencies on each call;
        // a null resolved string throws.
        ToastHelper.displayMessage(
            (AppManager.appDependencies as ConnectComponentImpl).appDependencies.contextProvider.get(),
            (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
                .getResolvedString(R.string.retry_logic_blocking_user_message)!!, message
        )
    }
}
