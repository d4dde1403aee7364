package com.symerex.client.connect.mobile.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.log.EventHub
import java.util.concurrent.CountDownLatch

/**
 * Tag for every EventHub message written by promptForUserCredentials.
 */
private const val TAG = "UserCredentialsPrompter"

/**
 * To be called from a thread other than the main onClick thread to avoid blocking the UI when waiting for user credentials.
 *
 * This will kick off showing the login activity, wait for the user to log in, then return the user credentials.
 */
fun promptForUserCredentials(context: Context, activity: Activity): AuthenticationInfo? {
    val intentFilter = IntentFilter().apply {
        addAction("symerex.intent.action.CREDENTIALS_VALIDATED")
        addAction("symerex.intent.action.LOGIN_SCREEN_CANCELLED")
    }

    // A count of one is released by whichever of the two actions arrives first.
    val loginScreenLatch = CountDownLatch(1)
    // One-slot holder that lets the receiver hand the result back to this function; it stays null
    // when the login screen is cancelled.
    val authInfoContainer = arrayOfNulls<AuthenticationInfo?>(1)

    val receiver = object : BroadcastReceiver() {
        /**
         * If the login screen was cancelled, no auth info is stored; the latch is released either way.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if ("symerex.intent.action.CREDENTIALS_VALIDATED" == intent.action) {
                authInfoContainer[0] = intent.getParcelableExtra("symerex.intent.extra.AUTH_INFO")
            }
            loginScreenLatch.countDown()
        }
    }

    // Registered before the activity is started, so a result sent right after launch is not
    // missed.
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter)
    // start the login screen
    activity.runOnUiThread {
        EventHub.getInstance().info(TAG, "Starting login activity")
        activity.startActivity(Intent(context, LoginActivity::class.java))
    }

    // then wait until the login screen reports back
    var loginAuthInfo: AuthenticationInfo? = null
    try {
        // Waits with no timeout until either action is received.
        loginScreenLatch.await()
        loginAuthInfo = authInfoContainer[0]
    } catch (e: InterruptedException) {
        EventHub.getInstance().error(TAG, "got interrupted exception waiting for login")
    } finally {
        // Unregisters on every path, including an interrupted wait.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    return loginAuthInfo
}
