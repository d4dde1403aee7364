/*
 * Runs a queue of screens after a login-status change and tears state down after logout.
 * onStatusChanged builds a TaskQueue of steps for terms of use, personalized ads consent,
 * viewership data and OTT sign-up, adding profile selection and post-login setup in multi-user
 * mode, then starts it. Each step reports through canSkip whether its screen is needed, and
 * otherwise pushes a fragment or waits for a callback before calling finish. When the queue
 * empties, a ReconnectAction gets the fragment that was current when the sequence began.
 * loginListener invokes the profile selection's onReady on login, and on logout, unless profiles
 * are being switched, resets profile selection, presenters, purchase refresh, navigation and
 * playback.
 */
package com.symerex.client.connect.tv

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.player2.ValueSupplier
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.connect.tv.profile.ProfileSelectionController
import com.symerex.client.util.StringUtils
import eas.alerts.EasAlertPoller
import alert.EasAlertService
import app.search2.PresenterFactory
import app.legal.PersonalizedAdsManager
import app.legal.TermsOfServiceManager
import app.legal.ViewershipDataManager
import app.mainmenu.ActivityHost
import ottsignup.OttSignUpFragment
import ottsignup.OttSignUpModel
import ui.settings.PersonalizedAdsFragment
import app.tasks2.Task
import app.tasks2.TaskQueue
import app.terms.TermsOfUseFragment
import viewership.TermsFragment

/**
 * Controller to manage transitions after login/logouts.
 *
 * The controller runs the sequence of UI steps after login
 * and resets the screens after logout.
 *
 */
class LoginStatusChangeController(
    activity: FragmentActivity, navigator: FragmentNavigator, private val playbackController: BackgroundPlaybackFragment,
    val profileSelection: ProfileSelectionController, val loginController: LoginController,
    val presenterFactory: PresenterFactory, val purchaseRefresher: TvDependencies
) {

    private val activity: Activity = activity
    /**
     * Stored as ActivityHost but cast back to FragmentNavigator below; the constructor only
     * accepts a FragmentNavigator, so those casts hold.
     */
    @JvmField val navigator: ActivityHost = navigator
    val loginListener: LoginListener

    /**
     * Disposed on logout when set and still active.
     */
    @JvmField var uiSequenceSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    /**
     * Set when a sequence starts; while true, further onStatusChanged calls are dropped.
     */
    @JvmField var uiSequenceRunning: Boolean = false

    inner class OttSignupStep : Task() {

        /**
         * One model per step instance, shared by canSkip and run, so the fragment gets the same
         * model that decided the step was needed.
         */
        private val pageModel: OttSignUpModel

        init {
            this.pageModel = OttSignUpModel()
        }

        override fun run() {
            val currFragment = OttSignUpFragment()
            currFragment.model = pageModel
            // The listener is a static field on the fragment class, so each run replaces whatever
            // listener was set before.
            OttSignUpFragment.listener = CallbackDispatcher(this, 9)
            navigator.pushUIFragment(currFragment, true)
        }

        override fun canSkip(): Boolean {
            val isOttSignupSupported = pageModel.isOttSignupSupported
            return !isOttSignupSupported
        }
    }

    inner class WelcomeStep : Task() {

        private val model = TermsOfServiceManager()

        override fun run() {
            val termsFragment = TermsOfUseFragment()
            TermsOfServiceManager.listener = CallbackDispatcher(this, 10)
            termsFragment.termsHelper = model
            navigator.pushUIFragment(termsFragment, true)
        }

        override fun canSkip(): Boolean {
            // Skipped when the terms manager reports that no acceptance is needed.
            return !model.needsTermsAcceptance()
        }
    }

    inner class SignupStep : Task() {

        private val model: PersonalizedAdsManager

        init {
            this.model = PersonalizedAdsManager()
        }

        override fun run() {
            val currFragment = PersonalizedAdsFragment()
            // Accepting and declining both clear the static listener and finish, so the sequence
            // moves on either way and the static field keeps no reference to this step.
            PersonalizedAdsManager.listener = object : PersonalizedAdsManager.PersonalizedAdsListener {
                override fun onAccepted() {
                    PersonalizedAdsManager.listener = null
                    finish()
                }

                override fun onDeclined() {
                    PersonalizedAdsManager.listener = null
                    finish()
                }
            }
            currFragment.model = model
            navigator.pushUIFragment(currFragment, true)
        }

        override fun canSkip(): Boolean {
            return !model.needsConsent()
        }

    }

    inner class TermsStep : Task() {

        private val model: ViewershipDataManager

        init {
            this.model = ViewershipDataManager()
        }

        override fun run() {
            val currFragment = TermsFragment()
            // Same pattern as the ads step: the choice is not acted on here, only used to end the
            // step.
            ViewershipDataManager.listener = object : ViewershipDataManager.ViewershipDataListener {
                override fun onAccepted() {
                    ViewershipDataManager.listener = null
                    finish()
                }

                override fun onDeclined() {
                    ViewershipDataManager.listener = null
                    finish()
                }
            }
            currFragment.model = model
            navigator.pushUIFragment(currFragment, true)
        }

        override fun canSkip(): Boolean {
            return !model.needsAgreement()
        }

    }

    inner class ProfileSelectStep : Task() {
        override fun run() {
            // finish is passed as the callback, so this step ends only once a profile has been
            // selected.
            profileSelection.ensureProfileSelected { finish() }
        }

        override fun canSkip(): Boolean {
            return false
        }
    }

    inner class PostLoginStep : Task() {
        override fun run() {
            // The factory is disposed before a new alert poller is put into its disposable slot.
            presenterFactory.dispose()
            // These casts assume the factory's providers are a ProfileManager, a Context and an
            // ActivityHost; any other type throws ClassCastException.
            val profileManager = presenterFactory.stateProvider as ProfileManager
            val alertsPoller = EasAlertService(presenterFactory.dataProvider as Context, presenterFactory.configProvider as ActivityHost,
                profileManager)
            presenterFactory.disposable = alertsPoller

            // Alert polling starts only when the profile has a non-empty fips_code property.
            val fipsCode = profileManager.getExtendedProperty("fips_code")
            if (StringUtils.isNotEmpty(fipsCode)) {
                (presenterFactory.disposable as EasAlertPoller?)?.startPolling(fipsCode)
            }

            // Stopped again by the logout handler.
            purchaseRefresher.start()

            // The network error is hidden only when the user is not out of home.
            if (!ClientUtils.isUserOutOfHome) {
                playbackController.hideNetworkError()
            }

            // Everything above runs synchronously, so the step finishes straight away.
            finish()
        }

        override fun canSkip(): Boolean {
            return false
        }
    }

    /* BEGIN logic for a sequence of UI elements after login */

    fun onStatusChanged(isMultiUserModeEnabled: Boolean) {

        if (uiSequenceRunning) {
            EventHub.getInstance().debug("LoginStatusChangeController", "UI Sequence is already executing. So killing the new UI sequence")
            return
        }
        uiSequenceRunning = true

        // Captured before any step pushes a fragment, so the reconnect action sees the screen from
        // before the sequence.
        var currentFragment = (this.navigator as FragmentNavigator).currentFragment
        val sequence = TaskQueue()
        // Steps run in insertion order: four steps without multi-user mode, six with profile
        // selection and post-login setup added at the end.
        sequence.tasks.add(WelcomeStep())
        sequence.tasks.add(SignupStep())
        sequence.tasks.add(TermsStep())
        sequence.tasks.add(OttSignupStep())
        if (isMultiUserModeEnabled) {
            sequence.tasks.add(ProfileSelectStep())
            sequence.tasks.add(PostLoginStep())
        }
        // Called once the queue has no tasks left, after the last step finishes.
        sequence.onEmpty = { ReconnectAction(this, currentFragment).invoke() }
        sequence.runNext()
    }

    /* END logic for a sequence of UI elements after login */

    init {
        loginListener = object : LoginListener {
            override fun onLoggedIn() {
                if (profileSelection.isMultiUserModeEnabled) {
                    // onReady is nullable; nothing happens on login until a handler is registered.
                    val registered = this@LoginStatusChangeController.profileSelection.onReady
                    registered?.invoke()
                }
            }

            override fun onLoggedOut() {
                EventHub.getInstance().debug("LoginStatusChangeController", "logged out")
                // A profile switch logs out and back in, so the teardown is skipped and session
                // state stays in place.
                if (loginController.switchingProfiles) {
                    return
                }
                profileSelection.handleLogout()
                presenterFactory.dispose()
                purchaseRefresher.stop()

                if (uiSequenceSubscription != null && !uiSequenceSubscription!!.isDisposed()) {
                    uiSequenceSubscription!!.dispose()
                }

                (this@LoginStatusChangeController.navigator as FragmentNavigator).popToFirstFragment(false)
                // The media end reason is recorded as a user sign-out before the playback
                // controller is told.
                EventHub.getInstance().mediaStats.setEndReason(MediaStats.EndReason.USER,
                    "signed_out")
                playbackController.onSignedOut()
            }
        }

    }
}
