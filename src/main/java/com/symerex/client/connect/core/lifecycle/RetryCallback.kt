/*
 * Cancel broadcasts an app close; retry restarts startup on the current activity.
 */
package com.symerex.client.connect.core.lifecycle

import ui.alert.ErrorAlert
import com.symerex.client.connect.core.util.ClientUtils

/**
 * Retry/cancel callback of an alert, bound to [AppLifecycle].
 */
class RetryCallback(val lifecycle: AppLifecycle) : ErrorAlert.RetryListener {
    override fun onCancel() =
        ClientUtils.sendCloseAppBroadcast()

    override fun onRetry() {
        // Does nothing when there is no current activity.
        lifecycle.currentActivity()?.let { lifecycle.retryStartup(it) }
    }
}
