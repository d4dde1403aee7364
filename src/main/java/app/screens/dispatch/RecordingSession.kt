package app.screens.dispatch

import android.app.Activity
import app.deeplink.DeepLinkUrls
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.ProfileManager
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The session of the phone main screen: while it is active, a login sends the user to profile
 * selection when a profile still has to be chosen. MainActivity starts it on each start.
 */
class RecordingSession(
    @JvmField val activity: Activity,
    @JvmField val profileManager: ProfileManager,
    @JvmField val loginController: LoginController
) {
    /** Watches the network config while no profile selection is pending; released by stop(). */
    @JvmField
    var disposable: Disposable? = null

    @JvmField
    var active = false

    @JvmField
    val loginListener = object : LoginListener {
        override fun onLoggedIn() {
            active = true
            Step().finish()
        }

        override fun onLoggedOut() {
            active = false
        }
    }

    fun stop() {
        loginController.unregisterListener(loginListener)
        disposable?.dispose()
        disposable = null
    }

    /** A step of the session start; finishing it goes on to profile selection if one is needed. */
    inner class Step {
        fun finish() {
            if (active && profileManager.isProfileSelectionNeeded) {
                androidx.appcompat.widget.j_2.openDeepLink(activity, DeepLinkUrls.profileSelectionPath())
            }
        }
    }
}
