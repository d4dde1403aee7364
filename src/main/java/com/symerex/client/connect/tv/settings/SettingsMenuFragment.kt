/*
 * Builds a TV settings menu whose options are shown, hidden, relabelled and given default focus
 * according to the profile manager's UX mode, login state, feature flags and client configuration,
 * and turns DPAD-center or Enter presses into pushed sub-screens, a sign-out dialog or system
 * settings launches. onCreate obtains the view model, onCreateView inflates the binding and
 * creates the focus listener, and onViewCreated wires listeners and visibility. handleKeyUp
 * records the id of the focused view, and onResume uses that id to restore focus and scroll
 * position when the fragment comes back. The top-level logout function starts an interactive
 * log-out through the fragment's login controller and relays the outcome to an optional caller
 * callback.
 */
package com.symerex.client.connect.tv.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.storage.FileStorage
import callbacks.LoginCallbackType
import com.fortcollins.tv.platform.R
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.location.ResultHandler
import com.symerex.client.connect.core.login.LogOutCallback
import com.symerex.client.connect.core.login.LoginError
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.recording.RecordingDismissListener
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.legal.LegalMenuFragment
import com.symerex.client.connect.tv.settings.preferredstreamingapps.PreferredStreamingAppsFragment
import com.symerex.client.connect.tv.settings.profiles.ManageProfilesFullViewFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileMenuFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileUserEducationFragment
import com.symerex.client.util.StringUtils
import com.fortcollins.tv.platform.databinding.SettingsMenuBinding
import app.connect.component.ConnectComponentImpl as ConnectComponent
import app.dialog.SimpleAlertDialog
import app.mainmenu.TvBaseFragment
import menu.HelpFragment as HelpMenuFragment
import app.flags.FeatureOverrides
import app.parental.CreatePinFragment
import app.parental.ParentalControlsFragment
import platform.AppConfig
import app.tv.privacy.PrivacyMenuFragment
import views.applyFocusHighlight

/**
 * On this fragment users can view the app's settings.
 */
class SettingsMenuFragment : TvBaseFragment() {
    /**
     * Set in onCreate, which runs before any view callback, so onViewCreated and loginController
     * can read it; reading loginController before onCreate throws because the property is
     * lateinit.
     */
    private lateinit var viewModel: RecordingQuotaViewModel
    /**
     * Created per view in onCreateView and dropped in onDestroyView; onViewCreated hands this same
     * instance to every option that scrolls on focus.
     */
    private var focusListener: FocusScrollListener? = null
    /**
     * Points at the sign-out option once onViewCreated runs; only the full-mode branch gives it
     * the focus listener and the horizontal lock.
     */
    var accountOption: TextView? = null
    /**
     * Kept only in memory, not in savedInstanceState. NO_ID means nothing has been saved yet,
     * which onViewCreated uses to pick a default focus and onResume uses to skip restoring.
     */
    private var lastFocusedId = View.NO_ID

    /**
     * Reassigned on every onCreateView, so code that uses it runs only after the view has been
     * inflated.
     */
    lateinit var binding: SettingsMenuBinding

    /**
     * Left non-private so the top-level logout function can reach the controller through a
     * fragment instance.
     */
    val loginController: com.symerex.client.connect.core.login.LoginController
        get() = viewModel.loginController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(RecordingQuotaViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        initialized = false
        handlesKeys = false
        binding = SettingsMenuBinding.inflate(inflater, container, false)
        // With voice-over announcing on, the who's-watching option and the header text become
        // focusable; onResume depends on the header being focusable when it requests focus on it.
        if (AppManager.mainController.voiceOver.isAnnounceEnabled) {
            binding.run {
                tvSettingsMenuOptionWhosWatching.isFocusable = true
                tvSettingsMenuSettingsText.isFocusable = true
            }
        }
        focusListener = FocusScrollListener(this)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        focusListener = null
    }

    override fun handleKeyUp(keyEvent: KeyEvent): Boolean {
        // Whatever super returns is kept for any key other than center or Enter, and for every key
        // when nothing is focused.
        val handled = super.handleKeyUp(keyEvent)

        val activity = activity
        // A detached fragment has no activity, so there is no focused view and the key falls
        // through to super's result.
        val currentFocus: View? = if (activity == null) null else activity.currentFocus

        if (currentFocus == null) {
            return handled
        } else {
            // Recorded for every key release, arrows included, so onResume refocuses whichever
            // option was last under focus, for example after returning from a pushed screen.
            lastFocusedId = currentFocus.id
        }

        var handled2 = handled
        if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
            val currentId = currentFocus.id
            if (currentId == R.id.tv_settings_menu_option_profiles) {
                // The profiles branch checks uiFragmentInterface for null, but the other branches
                // use !! on it, so they throw if it is null.
                if (uiFragmentInterface != null) {
                    val adminProfile = (AppManager.appDependencies as ConnectComponent).profileManager.adminProfile
                    // An admin profile counts as incomplete only when it exists and has an empty
                    // nick name or avatar URL; for example, a nick name with an empty avatar URL
                    // opens the education screen, and a null admin profile opens the
                    // manage-profiles screen.
                    val adminProfileIncomplete = ((adminProfile != null) && (StringUtils.isEmpty(adminProfile!!.user_nick_name) || StringUtils.isEmpty(adminProfile!!.avatar_url)))
                    if (adminProfileIncomplete) {
                        val profileUserEducationFragment = ProfileUserEducationFragment()
                        (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(profileUserEducationFragment, true)

                    } else {
                        val editFragment = ManageProfilesFullViewFragment()
                        (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(editFragment, true)
                    }
                }
            } else if (currentId == R.id.tv_settings_menu_option_sign_out) {
                // The dialog's button and dismiss handlers both receive this fragment; what each
                // does lives in those classes.
                val signOutListener = ResultHandler(this, 2)
                val dismissListener = RecordingDismissListener(this, 4)
                // activity is non-null here because currentFocus was read from it.
                SimpleAlertDialog.SimpleAlertBuilder().apply {
                    titleId = R.string.sign_out_message
                    setButtons(R.string.yes, -1, R.string.no)
                    hasTitle = true
                    buttonListener = signOutListener
                    this@apply.dismissListener = dismissListener
                }.showIn(activity)
            } else if (currentId == R.id.tv_settings_menu_option_device_info) {
                val deviceInfoFragment = DeviceInfoFragment()
                (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(deviceInfoFragment, true)
            } else if (currentId == R.id.tv_settings_menu_option_help) {
                val menuFragment = HelpMenuFragment()
                (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(menuFragment, true)
            } else if (currentId == R.id.tv_settings_menu_option_parental_text) {
                // Without an active profile nothing is pushed, but the press is still reported as
                // handled. With a PIN enabled the controls screen opens; otherwise the PIN must be
                // created first.
                val profile = (AppManager.appDependencies as ConnectComponent).profileManager.activeProfile
                if (profile != null) {
                    if (profile.account.pin_enabled) {
                        val parentalControlsFragment = ParentalControlsFragment()
                        (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(parentalControlsFragment, true)
                    } else {
                        val editFragment = CreatePinFragment()
                        (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(editFragment, true)
                    }
                }
            } else if (currentId == R.id.tv_settings_menu_option_legal) {
                val legalMenuFragment = LegalMenuFragment()
                (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(legalMenuFragment, true)
            } else if (currentId == R.id.tv_settings_menu_option_privacy) {
                val privacySettingsMenuFragment = PrivacyMenuFragment()
                (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(privacySettingsMenuFragment, true)
            } else if (currentId == R.id.tv_settings_menu_android_settings) {
                //start the tv system settings screen
                val release = Intent(Settings.ACTION_SETTINGS)
                // startActivity throws if no activity resolves the intent.
                startActivity(release)
            } else if (currentId == R.id.tv_settings_menu_remote_settings) {
                //start the system remote settings screen
                val intent = Intent("com.nes.intent.action.ACCESSORIES")
                        .setPackage("com.android.tv.settings")
                // A device without this settings screen throws ActivityNotFoundException, which is
                // caught, so the press does nothing visible.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // the remote settings screen is not available on this device
                }
            } else if (currentId == R.id.tv_settings_menu_option_filter_ott_apps) {
                //show the preferred streaming apps screen
                val preferredStreamingAppsFragment = PreferredStreamingAppsFragment()
                (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(preferredStreamingAppsFragment, true)
            }
            // Any center or Enter press is reported as handled, even when the focused id matches
            // none of the options above.
            handled2 = true
        }
        return handled2
    }


    /**
     * Locks the focus to the option as such pressing LEFT/RIGHT essentially does nothing
     */
    private fun lockHorizontalFocus(optionView: TextView) {
        // Pointing both side directions at the view itself keeps focus in place when LEFT or RIGHT
        // is pressed.
        optionView.nextFocusLeftId = optionView.id
        optionView.nextFocusRightId = optionView.id
    }

    /**
     * Keeps both system settings shortcuts and their separators in step; onViewCreated calls it
     * with VISIBLE or GONE depending on AppConfig.
     */
    private fun setSectionsVisibility(visibility: Int) {
        binding.tvSettingsMenuAndroidSettings.visibility = visibility
        binding.tvSettingsMenuRemoteSettings.visibility = visibility
        binding.tvSettingsAndroidSettingsSeparator.visibility = visibility
        binding.tvSettingsRemoteSettingsSeparator.visibility = visibility
    }

    /**
     * Used for lite mode and again at the end of onViewCreated when the user is not logged in; the
     * sign-out option is not touched here.
     */
    private fun hideOptionalItems() {
        //hide items needed when user signs in/ when he signs out
        binding.run {
            whosWatchingSeparator.visibility = View.GONE
            tvSettingsMenuOptionParentalText.visibility = View.GONE
            parentalSeparator.visibility = View.GONE
            tvSettingsMenuOptionProfiles.visibility = View.GONE
            profilesSeparator.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        val view = view
        // With lastFocusedId still NO_ID, findViewById returns null and the else branch runs.
        val lastFocusedView = view?.findViewById<View>(lastFocusedId)
        if (lastFocusedView != null) {
            lastFocusedView.requestFocus()
            // Sending the focused event as well as requesting focus lets accessibility services
            // announce the restored option.
            lastFocusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            lastFocusedView.applyFocusHighlight()
            // The option's top offset becomes the scroll target, so the restored option is brought
            // back into view inside the scroll view.
            val focusedOptionTopOffset = lastFocusedView.top
            binding.run {
                scrollView.smoothScrollTo(0, focusedOptionTopOffset)
            }
        } else {
            // Without a saved option, voice-over users get the header announced; focus is actually
            // moved to the header only on the one device type checked below.
            if (AppManager.mainController.voiceOver.isAnnounceEnabled) {
                if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
                    binding.run {
                        tvSettingsMenuSettingsText.requestFocus()
                    }
                }
                binding.run {
                    tvSettingsMenuSettingsText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.run {

            // From here on the sign-out view is also reachable as accountOption.
            accountOption = tvSettingsMenuOptionSignOut

            // Add focus listeners
            tvSettingsMenuOptionHelp.onFocusChangeListener = focusListener
            // Only these options and the legal option scroll on focus in every mode; profiles and
            // parental never get the listener, and sign-out gets it only in full mode.
            tvSettingsMenuOptionDeviceInfo.onFocusChangeListener = focusListener
            tvSettingsMenuOptionPrivacy.onFocusChangeListener = focusListener
            tvSettingsMenuAndroidSettings.onFocusChangeListener = focusListener
            tvSettingsMenuRemoteSettings.onFocusChangeListener = focusListener
            tvSettingsMenuOptionFilterOttApps.onFocusChangeListener = focusListener

            // prevents user from moving focus to the sides
            lockHorizontalFocus(tvSettingsMenuOptionHelp)
            lockHorizontalFocus(tvSettingsMenuOptionDeviceInfo)
            lockHorizontalFocus(tvSettingsMenuOptionLegal)
            tvSettingsMenuOptionLegal.onFocusChangeListener = focusListener

            // Three modes: lite hides every optional entry plus sign-out and focuses device info;
            // the second mode hides only the profile entries and focuses parental controls; any
            // other mode gets the full menu.
            if (viewModel.profileManager.isLiteUXMode) {
                hideOptionalItems()
                legalSeparator.visibility = View.GONE
                tvSettingsMenuOptionSignOut.visibility = View.GONE
                tvSettingsMenuOptionDeviceInfo.requestFocus()
            } else {
                if (viewModel.profileManager.isBte1UXMode) {
                    whosWatchingSeparator.visibility = View.GONE
                    tvSettingsMenuOptionProfiles.visibility = View.GONE
                    profilesSeparator.visibility = View.GONE
                    tvSettingsMenuOptionParentalText.requestFocus()
                } else {

                    accountOption?.onFocusChangeListener = focusListener
                    accountOption?.let { lockHorizontalFocus(it) }
                    lockHorizontalFocus(tvSettingsMenuOptionProfiles)
                    lockHorizontalFocus(tvSettingsMenuOptionParentalText)

                    val profileManager = (AppManager.appDependencies as ConnectComponent).profileManager
                    // More than one registered profile shows the embedded profile picker; zero or
                    // one keeps the plain profiles option.
                    if (profileManager.numberOfRegisteredProfiles > 1 && !viewModel.profileManager.isLiteUXMode) {
                        whosWatchingParentContainer.visibility = View.VISIBLE
                        val fm = childFragmentManager
                        // The child fragment manager can still hold the picker under this tag when
                        // the view is recreated, so the existing one is refreshed instead of
                        // adding a duplicate to the container.
                        var profileMenuFragment: Fragment? = fm.findFragmentByTag("ProfileMenuFragment")
                        if (profileMenuFragment == null) {
                            profileMenuFragment = ProfileMenuFragment()
                            profileMenuFragment.apply {
                                isTopLevelFragment = true
                                uiFragmentInterface = this@SettingsMenuFragment.uiFragmentInterface
                                uiActionHandler = this@SettingsMenuFragment.tvController
                                isProfileSelectionSettings = true
                                isFragmentInBack = true
                            }
                            // commit() is asynchronous, so the picker is attached after this
                            // method returns.
                            fm.beginTransaction().add(R.id.profile_menu_fragment_container, profileMenuFragment!!, "ProfileMenuFragment").commit()
                        } else {
                            (profileMenuFragment as ProfileMenuFragment).refreshProfiles()
                        }
                    } else {
                        val adminProfile = profileManager.adminProfile
                        // Uses the same incomplete-admin test as handleKeyUp, so the relabelled
                        // create-profile option leads to the education screen.
                        if (adminProfile != null && (StringUtils.isEmpty(adminProfile.user_nick_name) || StringUtils.isEmpty(adminProfile.avatar_url))) {
                            val createProfileTxt = (AppManager.appDependencies as ConnectComponent).networkConfig.getResolvedString(R.string.create_profile_title_text)
                            tvSettingsMenuOptionProfiles.text = createProfileTxt
                        }
                        // place focus somewhere when no focused option was saved
                        if (lastFocusedId == View.NO_ID) {
                            tvSettingsMenuOptionParentalText.requestFocus()
                        }
                    }
                }
            }

            // Both the unsupported case and a null lineup yield an empty string. The cast throws
            // if the raw value is not a String.
            val clientLineup = (if (isSuperAggregationSupported()) {
                (AppManager.appDependencies as ConnectComponent).clientConfig.getRaw("lineup") as String?
            } else {
                ""
            } ?: "")

            // The match is case-sensitive, so "BTE2" would not qualify. This block only ever shows
            // the filter option; otherwise it keeps the layout's visibility.
            if (clientLineup.contains("bte2", false)) {
                // When super-aggregation overrides are enabled, the override value wins over the
                // remote feature flag.
                val isProviderFilterEnabled = if (FeatureOverrides.SuperAggregation.isSuperAggregationOverridesEnabled) {
                    FeatureOverrides.SuperAggregation.isProviderFilterEnabled()
                } else {
                    FeatureFlags.useProviderFilter
                }
                if (isProviderFilterEnabled) {
                    tvSettingsMenuOptionFilterOttApps.visibility = View.VISIBLE
                    tvSettingsMenuOptionFilterOttAppsSeparator.visibility = View.VISIBLE
                }
            }

            val profileManager: ProfileManager = (AppManager.appDependencies as ConnectComponent).profileManager
            val clientDictionary = (AppManager.appDependencies as ConnectComponent).networkConfig
            FileStorage()

            // Each agreement needs both its flag and non-empty dictionary text; personalized ads
            // are checked only when viewership is not shown, and either one shows the privacy
            // option.
            val showViewership = FeatureFlags.enableDataViewershipAgreement && clientDictionary.getStringByKey("viewership_data_sharing_text").isNotEmpty()

            val showPersonalizedAds = if (!showViewership) {
                val adsDictionary = (AppManager.appDependencies as ConnectComponent).networkConfig
                FileStorage()
                (AppManager.appDependencies as ConnectComponent).profileManager
                FeatureFlags.enablePersonalizedAdsAgreement && adsDictionary.getStringByKey("personalized_ads_text").isNotEmpty()
            } else {
                false
            }

            if (showViewership || showPersonalizedAds) {
                tvSettingsMenuOptionPrivacy.visibility = View.VISIBLE
                tvSettingsMenuOptionPrivacySeparator.visibility = View.VISIBLE
            } else {
                tvSettingsMenuOptionPrivacy.visibility = View.GONE
                tvSettingsMenuOptionPrivacySeparator.visibility = View.GONE
            }

            // Sign-out shows only for username/password logins outside lite mode; a null
            // authenticationInfo compares unequal and hides it. When system settings are disabled,
            // sign-out keeps whatever the mode branch left.
            if (AppConfig.instance.systemSettingsEnabled) {
                setSectionsVisibility(View.VISIBLE)
                val isLoggedIn = (AppManager.appDependencies as ConnectComponent).authController.authenticationInfo?.loginSourceEnum == AuthController.LoginSource.UsernamePassword && !viewModel.profileManager.isLiteUXMode
                tvSettingsMenuOptionSignOut.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
            } else {
                setSectionsVisibility(View.GONE)
            }

            // Runs last, so any status other than LoggedIn hides the profiles and parental entries
            // even in full mode.
            if (viewModel.loginController.loginStatus != LoginStatus.LoggedIn) {
                hideOptionalItems()
            }
        }
    }

    override fun getTitle(): String {
        return "Settings"
    }

    companion object {
        private const val DEFAULT_INDEX4 = 0

    }

}

/**
 * Requires the fragment's onCreate to have run, since loginController reads the view model.
 */
internal fun logout(settingsMenuFragment: SettingsMenuFragment, callback: LoginCallbackType?) {
    val logoutCallback = LogoutCallback(callback)
    settingsMenuFragment.loginController.interactiveLogOut(logoutCallback)
}


/**
 * Adapts the login controller's log-out callback to the caller's type; with a null callback both
 * outcomes are dropped.
 */
private class LogoutCallback(private val callback: LoginCallbackType?) : LogOutCallback {
    override fun onSuccess() {
        callback?.onSuccess()
    }

    /**
     * The error is passed through unchanged and may be null.
     */
    override fun onFailure(loginError: LoginError?) {
        callback?.onFailure(loginError)
    }
}
