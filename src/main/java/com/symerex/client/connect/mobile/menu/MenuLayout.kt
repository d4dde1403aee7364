/*
 * Builds and runs a side drawer with three parts: a header button showing the active profile's
 * name and avatar, a list of loaded profiles, and a list of menu entries that depends on login
 * status and feature flags. onFinishInflate must run first, because it binds every lateinit view
 * and wires the profile list, the MenuModel callback and the menu adapter before building the
 * items. When a user picks a profile, ProfileClickListener calls MenuModel.switchProfile, and
 * MenuModel reports back through MenuLayoutListener, which closes the progress dialog and
 * refreshes the header. Sign-out goes through a confirmation dialog, then a progress dialog, then
 * a Completable wrapped around the callback-based logout. Menu clicks open deep links or a PIN
 * creation dialog.
 */
package com.symerex.client.connect.mobile.menu

import com.adobe.mobile.Analytics
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.j_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.media3.exoplayer.hls.p_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.google.android.material.snackbar.Snackbar
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.BaseMobileActivity
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import com.symerex.client.rest.data.Profile
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.deeplink.DeepLinkUrls
import app.dialog.BaseAlertDialog
import app.dialog.SimpleAlertDialog
import modules.PresenterAdapter
import app.parental2.CreatePinDialog
import app.screens.dispatch.ProfileListAdapter
import rx.Completable
import app.activitylaunch.AppSchedulers
import app.storage.FileStorage

/**
 * Side menu showing the active profile, the profile list and the menu items.
 */
class MenuLayout : RelativeLayout {

    /**
     * The view fields are assigned in onFinishInflate, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var accountImage: SimpleDraweeView
    lateinit var menuItemRecycler: RecyclerView
    lateinit var menuListLayout: LinearLayout
    /**
     * profileAdapter and profiles are set only by loadProfiles, which onFinishInflate skips in
     * edit mode.
     */
    lateinit var profileAdapter: ProfileListAdapter
    lateinit var profileList: ListView
    lateinit var profileListLayout: LinearLayout
    /**
     * Holds the loadedProfiles list that loadProfiles also hands to profileAdapter, so
     * ProfileClickListener can index it by list position.
     */
    lateinit var profiles: List<Profile>
    lateinit var signInButton: Button
    lateinit var switchUserButton: Button
    /**
     * Null until setDrawerLayout is called. onLogoutConfirmed and ProfileClickListener dereference
     * it with !!, so it must be set before a user can confirm sign-out or pick another profile.
     */
    internal var drawerLayout: DrawerLayout? = null

    /**
     * Created on the first showProgress call and reused after that.
     */
    var progressDialogOrNull: ProgressDialog? = null
    /**
     * Non-null view of progressDialogOrNull that throws IllegalStateException before the first
     * showProgress, which is why dismissProgress checks the nullable field first.
     */
    private val progressDialog: ProgressDialog
        get() = progressDialogOrNull ?: throw IllegalStateException("Non-null value was null.")

    val menuModel = p_2(5)
    lateinit var menuAdapter: PresenterAdapter
    /**
     * Backing list owned by menuAdapter. setMenuItems changes it in place so the adapter keeps
     * seeing the same instance.
     */
    val menuItems = mutableListOf<MobileMenuItem>()
    val loginController = (AppManager.component as ConnectComponentImpl).loginController
    val profileManager = (AppManager.component as ConnectComponentImpl).profileManager
    val dictionary  = (AppManager.component as ConnectComponentImpl).networkConfig
    @JvmField
    val menuController = MenuModel((AppManager.component as ConnectComponentImpl).profileManager,
            AppSchedulers(), loginController)
    /**
     * The Context passed to whichever constructor ran. getActivity casts it, so the activity is
     * found only when the view was inflated with a BaseMobileActivity context.
     */
    val layoutContext: Context

    constructor(context: Context) : super(context) {
        layoutContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutContext = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        layoutContext = context
    }

    /**
     * When the context is not a BaseMobileActivity, the ClassCastException is caught, an error is
     * logged and null is returned. Callers either skip their work on null or pass the null on.
     */
    private fun getActivity() = try {
        layoutContext as BaseMobileActivity?
    } catch (e: ClassCastException) {
        EventHub.getInstance().error("MenuLayout", "Activity not found")
        null
    }

    /**
     * Runs when MenuModel reports a finished switch. It closes the progress dialog opened by
     * ProfileClickListener, refreshes the header and the profile rows, returns to the menu list
     * and then notifies others. A null profile throws at the !! before the header changes.
     */
    private fun onProfileSwitched(profile: Profile?) {
        dismissProgress()
        Analytics.trackAction("Switch Profile", null)
        setActiveProfile(profile!!)
        profileAdapter.notifyDataSetChanged()
        profileListLayout.invalidate()
        // Runs the toggle installed in onFinishInflate. If the profile list is visible, the toggle
        // hides it. If the list is hidden, the toggle reopens it, and showMenuList on the next
        // line hides it again.
        signInButton.callOnClick()
        showMenuList()

        // Sends a REFRESH_UI broadcast within the app's own process so that registered receivers
        // can reload for the new profile.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.symerex.mobiconnect.REFRESH_UI"))

        // Show profile switched notification
        val toastMessage = dictionary.getStringWithReplacements(R.string.profile_switched,
                (ImmutableMap.ofOne("{PROFILE_NAME}", profile.user_nick_name) as Map<String, String>))
        // The snackbar is anchored to the activity's main_layout, so the notice is skipped when no
        // activity is found; 3000 is its display time in milliseconds.
        val activity = getActivity()
        if (activity != null) {
            Snackbar.make(activity.findViewById<View>(R.id.main_layout)!!, toastMessage, 3000).apply {
                view.setBackgroundColor(ClientUtils.getColorCompat(layoutContext, R.color.highlight))
                (view.findViewById<View>(R.id.snackbar_text) as TextView)
                        .setTextColor(ClientUtils.getColorCompat(layoutContext, R.color.black))
                // Stretches the snackbar to the full parent width before show().
                view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
                show()
            }
        }
    }

    /**
     * Fills the header button text, both accessibility descriptions and the avatar from a single
     * profile.
     */
    private fun setActiveProfile(profile: Profile) {
        var profileName: String? = profile.user_nick_name

        // The admin label replaces the name only when the nickname is empty and is_admin_profile
        // parses as true. parseBoolean treats anything other than a case-insensitive "true" as
        // false, so a non-admin profile with no nickname shows an empty name.
        if (StringUtils.isEmpty(profileName) && java.lang.Boolean.parseBoolean(profile.is_admin_profile)) {
            profileName = dictionary.getResolvedString(R.string.admin_profile_text)
        }
        signInButton.setText(profileName)
        signInButton.contentDescription = dictionary.getStringWithReplacements(
                R.string.accessibility_profile_list_button,
                (ImmutableMap.ofOne("{PROFILE_NAME}", profileName) as Map<String, String>))
        accountImage.contentDescription = dictionary.getStringWithReplacements(
                R.string.accessibility_profile,
                (ImmutableMap.ofOne("{PROFILE_NAME}", profileName) as Map<String, String>))
        ProfileAvatarManager.loadAvatar(profile, accountImage, true, null)
    }

    fun setDrawerLayout(drawerLayout: DrawerLayout) {
        this.drawerLayout = drawerLayout
    }

    /**
     * Binds every view before the edit-mode check so that layout previews still find them. In edit
     * mode it returns early, leaving profiles, profileAdapter and menuAdapter unset and no
     * listeners attached.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()
        menuItemRecycler = findViewById(R.id.menu_item_recycler)!!
        signInButton = findViewById(R.id.sign_in_button)!!
        switchUserButton = findViewById(R.id.switch_user_button)!!
        accountImage = findViewById(R.id.account_image)!!
        menuListLayout = findViewById(R.id.menu_list_layout)!!
        profileListLayout = findViewById(R.id.profile_list_layout)!!
        profileList = findViewById(R.id.profile_list)!!

        if (isInEditMode) return

        profileList.onItemClickListener = ProfileClickListener(this)
        menuController.listener = MenuLayoutListener()

        // Fills profiles and profileAdapter, which ProfileClickListener reads on every tap.
        loadProfiles()

        // Switches between the profile list and the menu list and sets the arrow to match.
        signInButton.setOnClickListener {
            if (profileListLayout.visibility == View.VISIBLE) {
                showMenuList()
            } else {
                profileListLayout.visibility = View.VISIBLE
                menuListLayout.visibility = View.GONE
                updateSignInArrow()
            }
        }

        val profileManager = menuController.profileManager
        // With fewer than two loaded profiles there is nothing to switch to, so the button is not
        // clickable and updateSignInArrow shows no arrow. For example, with 3 profiles and the
        // profile list hidden, the button is clickable and shows the down arrow.
        signInButton.isClickable = profileManager.loadedProfiles.size > 1
        updateSignInArrow()
        refreshActiveProfile()

        // menuAdapter has to exist before buildMenuItems runs, because setMenuItems calls
        // notifyDataSetChanged on it.
        val presenter = MenuItemAdapter()
        presenter.listener = MenuItemAdapter.ItemClickListener { item -> handleMenuItemClick(this, item) }
        menuAdapter = PresenterAdapter(getActivity(), presenter, menuItems)
        menuItemRecycler.adapter = menuAdapter
        menuItemRecycler.layoutManager = LinearLayoutManager(context)

        buildMenuItems()

        // The sign-out button is labeled and shown here whatever the login status.
        switchUserButton.text = dictionary.getResolvedString(R.string.sign_out_button_title)
        switchUserButton.visibility = View.VISIBLE
        switchUserButton.setOnClickListener {
            showSignOutDialog(this)
        }
    }

    /**
     * Rebuilds the entries in a fixed order: parental controls, device info, privacy, help, legal.
     * It reads the login status and flags on every call, so calling it again reflects their
     * current values.
     */
    fun buildMenuItems() {
        val menuItems: MutableList<MobileMenuItem> = ArrayList()
        // Parental controls appear only when loginStatus is exactly LoggedIn.
        if (loginController.loginStatus === LoginStatus.LoggedIn) {
            menuItems.add(MobileMenuItem(R.id.menu_parental_control, R.string.parental_controls_text, R.drawable.menu_icon_parental_control))
        }
        menuItems.add(MobileMenuItem(R.id.menu_device_info, R.string.device_info, R.drawable.menu_icon_device_info))

        val platform = AppManager.component as ConnectComponentImpl
        val profileManager = platform.profileManager
        val config = platform.networkConfig
        FileStorage()
        var displayPrivacy = false
        // Privacy is shown when the viewership agreement flag is on and its text key resolves to a
        // non-empty string. Failing that, the personalized ads flag and its text get the same
        // check. For example, if the viewership flag is on but its text is empty, while the ads
        // flag is on with text present, a privacy entry is still added.
        if (FeatureFlags.enableDataViewershipAgreement) {
            val viewershipDataSharingKey = config.getStringByKey("viewership_data_sharing_text")
            displayPrivacy = viewershipDataSharingKey.length > 0
        }
        if (!displayPrivacy) {
            val platform = AppManager.component as ConnectComponentImpl
            val profileManager = platform.profileManager
            val config = platform.networkConfig
            FileStorage()

            if (FeatureFlags.enablePersonalizedAdsAgreement) {
                val viewershipDataSharingKey = config.getStringByKey("personalized_ads_text")
                displayPrivacy = viewershipDataSharingKey.length > 0
            } else {
                displayPrivacy = false
            }
        }
        if (displayPrivacy) {
            menuItems.add(MobileMenuItem(R.id.menu_privacy, R.string.privacy_text, R.drawable.menu_icon_privacy))
        }

        menuItems.add(MobileMenuItem(R.id.menu_help, R.string.help_text, R.drawable.menu_icon_help))

        menuItems.add(MobileMenuItem(R.id.menu_legal, R.string.legal_text, R.drawable.menu_icon_legal))

        // Hands the freshly built list to setMenuItems, which copies it into the adapter's list.
        setMenuItems(menuItems)
    }

    /**
     * Clears and refills the list instance the adapter already holds instead of replacing it, then
     * reports a full data change.
     */
    private fun setMenuItems(newItems: List<MobileMenuItem>) {
        menuItems.clear()
        menuItems.addAll(newItems)
        menuAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing if no dialog was ever created or the dialog is already hidden, so the success
     * and error paths of logout and profile switching can all call it.
     */
    fun dismissProgress() {
        if (progressDialogOrNull != null && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Hides the profile list, shows the menu list and resets the arrow to point down.
     */
    fun showMenuList() {
        profileListLayout.visibility = View.GONE
        menuListLayout.visibility = View.VISIBLE
        updateSignInArrow()
    }

    /**
     * The first call creates the dialog with a fixed title and makes it non-cancelable. Later
     * calls only replace the message and show the dialog again.
     */
    fun showProgress(message: String?) {
        if (progressDialogOrNull == null) {
            progressDialogOrNull = ProgressDialog(layoutContext)
            progressDialog.setTitle(dictionary.getResolvedString(R.string.profile_wait_message))
            progressDialog.setCancelable(false)
        }
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    /**
     * Leaves the header unchanged when there is no active profile.
     */
    fun refreshActiveProfile() {
        val profileManager = menuController.profileManager
        val profile = profileManager.activeProfile
        if (profile != null) {
            setActiveProfile(profile)
        }
    }

    /**
     * Receives MenuModel callbacks and forwards them to the enclosing layout.
     */
    inner class MenuLayoutListener : MenuModel.MenuModelCallback {
        val menuLayout: MenuLayout
            get() = this@MenuLayout

        /**
         * Only closes the drawer, and does nothing if drawerLayout was never set.
         */
        override fun onProfileScreenRequested() {
            drawerLayout?.closeDrawers()
        }

        override fun onProfileSwitched(profile: Profile?) {
            this@MenuLayout.onProfileSwitched(profile)
        }
    }

    /**
     * Shows the up arrow while the profile list is visible and the down arrow otherwise. When
     * fewer than two profiles are loaded, the arrow is cleared entirely.
     */
    private fun updateSignInArrow() {
        val signInButtonImage: Int
        signInButtonImage = if (profileListLayout.visibility == View.VISIBLE) {
            R.drawable.signin_arrow_up
        } else {
            R.drawable.signin_arrow_down
        }
        val profileManager = menuController.profileManager
        val drawable = if (profileManager.loadedProfiles.size > 1) {
            ClientUtils.getDrawableCompat(layoutContext, signInButtonImage)
        } else null
        signInButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * profiles and the adapter share one list, so positions reported by profileList map directly
     * into profiles.
     */
    fun loadProfiles() {
        val profileManager = menuController.profileManager
        profiles = profileManager.loadedProfiles
        profileAdapter = ProfileListAdapter(profiles, layoutContext)
        profileList.adapter = profileAdapter
    }

    companion object {
        const val INITIAL_STATE = 0

        /**
         * Builds a titled confirmation dialog with OK and Cancel buttons and routes the chosen
         * button to onLogoutConfirmed.
         */
        fun showSignOutDialog(layout: MenuLayout) {
            SimpleAlertDialog.SimpleAlertBuilder().run {
                titleId = R.string.sign_out_message
                setButtons(R.string.ok, -1, R.string.cancel)
                hasTitle = true
                buttonListener = BaseAlertDialog.ButtonClickListener { which ->
                    onLogoutConfirmed(layout, which)
                }
                showIn(layout.getActivity())
            }
        }

        /**
         * Cancel does nothing, and other button codes are ignored. OK first closes the drawer,
         * which throws if setDrawerLayout was never called. If no activity is found, it stops
         * there without logging out; otherwise it shows the progress dialog and starts the logout.
         */
        fun onLogoutConfirmed(layout: MenuLayout, which: Int) {
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                }

                DialogInterface.BUTTON_POSITIVE -> {
                    layout.drawerLayout!!.closeDrawers()
                    if (layout.getActivity() == null) return
                    EventHub.getInstance().info("MenuLayout", "User requested to logout on menu")

                    layout.showProgress(layout.dictionary.getResolvedString(R.string.profile_logout_message))
                    logout(layout)
                }
            }
        }

        /**
         * Saves the last logged-in profile and clears the selected flag. It then records whether
         * the user started the auth, turns off auto select, and finally logs out.
         */
        private fun logout(layout: MenuLayout) {
            val menuController = layout.menuController
            ProfileManager.setLastLoggedInProfile()
            menuController.profileManager.setProfileSelected(false)
            val loginController = menuController.loginController
            // UserInitiatedAuth is Yes only when neither auto-login flag is set. For example, with
            // isAutoLoginIP true and isAutoLoginHSN false, it records No.
            if (!loginController.isAutoLoginIP && !loginController.isAutoLoginHSN) {
                EventHub.getInstance().eventContext.userInfo.UserInitiatedAuth = "Yes"
            } else {
                EventHub.getInstance().eventContext.userInfo.UserInitiatedAuth = "No"
            }
            EventHub.getInstance().debug("MenuLayout", "User chose to log out, doing that now...")
            loginController.allowAutoSelect = false
            // Wraps the callback-based logout so completion dismisses the progress dialog; errors
            // are logged and also dismiss the dialog.
            Completable.fromEmitter { emitter ->
                menuController.loginController.logUserOut { emitter.onCompleted() }
            }.subscribe({
                // Completion of the logout callback lands here and closes the progress dialog.
                onLogoutCompleted(layout)
            }, {
                // LogoutErrorHandler is an object that is also a function, so it is invoked
                // directly with the error.
                LogoutErrorHandler(it)
                layout.dismissProgress()
            })
        }

        private fun onLogoutCompleted(layout: MenuLayout) {
            layout.dismissProgress()
        }

        /**
         * Dispatches on the item id, and unknown ids do nothing. Parental controls also do nothing
         * when there is no active profile.
         */
        fun handleMenuItemClick(layout: MenuLayout, item: MobileMenuItem) {
            val activity = layout.getActivity()
            val drawer = layout.drawerLayout
            val profileManager = layout.profileManager
            if (item.id == R.id.menu_parental_control) {
                val activeProfile = profileManager.activeProfile
                if (activeProfile != null) {
                    // A PIN-enabled account goes straight to the parental control deep link.
                    // Otherwise the drawer closes and a CreatePinDialog opens, which needs a
                    // non-null activity.
                    if (activeProfile.account.pin_enabled) {
                        val path = DeepLinkUrls.parentalControlPath()
                        j_2.openDeepLink(activity, path)
                    } else {
                        drawer?.closeDrawers()
                        ContentInfoOverlay.INSTANCE.showDialog(CreatePinDialog(activity!!))
                    }
                }
            } else if (item.id == R.id.menu_device_info) {
                // Each link is built from the base URL, a path from string resources and
                // ?isDeepLink=false.
                val deepLinkUrl = DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_device_info) + "?isDeepLink=false"
                j_2.openDeepLink(activity, deepLinkUrl)
            } else if (item.id == R.id.menu_legal) {
                val deepLinkUrl = DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_legal) + "?isDeepLink=false"
                j_2.openDeepLink(activity, deepLinkUrl)
            } else if (item.id == R.id.menu_help) {
                val deepLinkUrl = DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_help) + "?isDeepLink=false"
                j_2.openDeepLink(activity, deepLinkUrl)
            } else if (item.id == R.id.menu_privacy) {
                val deepLinkUrl = DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_privacy_settings) + "?isDeepLink=false"
                j_2.openDeepLink(activity, deepLinkUrl)
            }
        }
    }
}
