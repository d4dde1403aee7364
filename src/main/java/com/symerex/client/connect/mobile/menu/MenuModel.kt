/*
 * Switches the active profile off the main path and reports the outcome to a listener, and also
 * turns a logout into a Completable completion. switchProfile cancels any earlier switch, bridges
 * the RxJava 3 Single to an RxJava 1 Single, subscribes on the io scheduler and delivers on the
 * reporter scheduler. Success resets the last-logged-in profile state before the listener hears of
 * it. Failure shows an error alert on the MenuLayout behind the listener. subscribe completes the
 * emitter once the login controller reports logout.
 */
package com.symerex.client.connect.mobile.menu

import android.app.Activity
import android.app.AlertDialog
import app.dialog.BaseAlertDialog
import com.symerex.client.connect.core.DispatchingRunnable
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.RestUtil
import com.symerex.client.rest.data.Profile
import app.activitylaunch.RxSchedulers
import ui.alert.ErrorAlert
import rx.CompletableEmitter
import rx.SingleSubscriber
import rx.Subscription
import app.errors.ErrorCodeBuilder

class MenuModel(
    val profileManager: ProfileManager,
    val scheduler: RxSchedulers,
    val loginController: LoginController
) {

    /**
     * Holds only the most recent switch request; each switchProfile call replaces it.
     */
    var subscription: Subscription? = null
    var listener: MenuModelCallback? = null

    fun switchProfile(profileId: String) {
        // Cancelling first stops a slower, older switch from reporting to the listener after a
        // newer one starts.
        subscription?.unsubscribe()
        subscription = null
        val profileSingle = profileManager.switchActiveProfileSingle(profileId)
        subscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(profileSingle)
            .subscribeOn(scheduler.ioScheduler())
            .observeOn(scheduler.reporter())
            .subscribe(object : SingleSubscriber<Profile>() {
                override fun onSuccess(result: Profile) {
                    val resultProfile: Profile = result as Profile
                    profileManager.clearLastLoggedInProfile()
                    ProfileManager.setLastLoggedInProfile()
                    profileManager.setProfileSelected(true)
                    // With no listener the result is dropped, but the profile state changes above
                    // have already been applied.
                    val callback = listener ?: return
                    callback.onProfileSwitched(resultProfile)
                }

                override fun onError(throwable: Throwable) {
                    val callback = listener ?: return
                    // The listener is assumed to be a MenuLayout.MenuLayoutListener; any other
                    // listener type throws ClassCastException on this path.
                    val menuLayout2: MenuLayout = (callback as MenuLayout.MenuLayoutListener).menuLayout
                    menuLayout2.dismissProgress()
                    val diagnosticCode: Int? = RestUtil.diagnosticCode(throwable)
                    val s: String
                    // A null diagnostic code leaves the alert message empty. Otherwise the "NET"
                    // builder takes the code as subcode and records the throwable, and describe()
                    // supplies the text.
                    if (diagnosticCode == null) {
                        s = ""
                    } else {
                        val info = ErrorCodeBuilder(
                            "NET",
                        ).also {
                            it.subcode = diagnosticCode
                        }
                        info.recordError(throwable)
                        s = info.describe()
                    }
                    val defaultErrorAlertBuilder =
                        ErrorAlert.Builder("Menu Layout switchProfile error: " + throwable)
                    defaultErrorAlertBuilder.message = s
                    // Only the negative button acts, running DispatchingRunnable with the same
                    // profileId.
                    defaultErrorAlertBuilder.buttonListener = BaseAlertDialog.ButtonClickListener { if (it == AlertDialog.BUTTON_NEGATIVE) DispatchingRunnable(2, menuLayout2, profileId).call() }
                    defaultErrorAlertBuilder.showIn(menuLayout2.layoutContext as? Activity)
                }
            })
    }

    /**
     * Only onCompleted is ever signalled, after logUserOut invokes the callback.
     */
    fun subscribe(emitter: CompletableEmitter) {
        val loggedOutCallback = LogoutCallback(emitter)
        loginController.logUserOut(loggedOutCallback::onLoggedOut)
    }

    interface MenuModelCallback {
        fun onProfileScreenRequested()

        fun onProfileSwitched(profile: Profile?)
    }

    companion object {

        private class LogoutCallback(private val emitter: CompletableEmitter) {
            fun onLoggedOut() {
                emitter.onCompleted()
            }
        }
        }

}
