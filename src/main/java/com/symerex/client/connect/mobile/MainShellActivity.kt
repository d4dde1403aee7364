package com.symerex.client.connect.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.exoplayer.hls.n_2
import app.dialog.ErrorAlertDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ActivityDelegateFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.StartupStep

/**
 * The launcher for phones and TV. It shows the splash screen while the startup sequence runs;
 * when the sequence completes, the splash calls proceed(), which routes a phone to the main
 * screen (or a deep link's target) and attaches the TV controller on TV.
 */
class MainShellActivity : BaseMobileActivity(), StartupStep {

    val logTag: String = MainShellActivity::class.java.simpleName

    val fragmentNavigator = Navigator()

    val deepLinkRouter = DeepLinkRouter

    /** The fragment that the key, back and resume callbacks are handed to, once attached. */
    var delegateFragment: ActivityDelegateFragment? = null

    /** Puts a fragment in the shell's container in place of the splash and delegates to it. */
    inner class Navigator {
        fun attach(fragment: ActivityDelegateFragment) {
            delegateFragment = fragment
            supportFragmentManager.beginTransaction().replace(R.id.main_shell_container, fragment).commit()
        }
    }

    /** The app's close request (standby timeout, a fatal alert, an upgrade) ends the shell's task. */
    val closeAppReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppManager.lifecycle.finish(this@MainShellActivity)
        }
    }

    object DeepLinkRouter {
        const val tag = "DeepLinkRouter"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        setContentView(R.layout.activity_main_shell)
        LocalBroadcastManager.getInstance(this).registerReceiver(closeAppReceiver, IntentFilter("com.symerex.mobiconnect.CLOSE_APP"))
        // A restored activity keeps the fragment it had; only a fresh start shows the splash.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.main_shell_container, SplashFragment()).commit()
        } else {
            delegateFragment = supportFragmentManager.findFragmentById(R.id.main_shell_container) as? ActivityDelegateFragment
        }
    }

    /** Called by the splash once the startup sequence has completed. */
    override fun proceed() {
        n_2(this, 7).run()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val delegate = delegateFragment ?: return super.dispatchKeyEvent(event)
        if (delegate.handleKeyEvent(event)) return true
        // KeyEvent.dispatch keeps the down/up tracking, so the delegate also gets long presses.
        val callback = object : KeyEvent.Callback {
            override fun onKeyDown(keyCode: Int, event: KeyEvent) = delegate.onKeyDown(keyCode, event)
            override fun onKeyLongPress(keyCode: Int, event: KeyEvent) = delegate.onKeyLongPress(keyCode, event)
            override fun onKeyUp(keyCode: Int, event: KeyEvent) = delegate.onKeyUp(keyCode, event)
            override fun onKeyMultiple(keyCode: Int, count: Int, event: KeyEvent) = delegate.onKeyMultiple(keyCode, event)
        }
        return event.dispatch(callback, window.decorView.keyDispatcherState, this) || super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeAppReceiver)
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (delegateFragment?.handleBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
            delegateFragment?.onNewIntent(intent)
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        delegateFragment?.onResumeFragments()
    }

    @Deprecated("Deprecated in Java")
    override fun onVisibleBehindCanceled() {
        delegateFragment?.onVisibleBehindCanceled()
        super.onVisibleBehindCanceled()
    }

    override fun refreshUI(subscriptionId: String?) {}

    override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback? = null

    companion object {
        /** The session id of the last routing; a different one marks a new session. */
        @JvmStatic
        var pendingLink: String? = null
    }
}
