/*
 * Builds one horizontal row of the loaded profiles and switches the active profile when one is
 * clicked. onCreate registers this fragment as the click and selection listener, and then
 * buildProfileMenu reads the profile manager, works out which position starts selected and
 * installs the adapter. The public flags are read during that build, so they must be set before
 * the fragment is created. A click blocks controller input and subscribes a ProfileSwitchObserver
 * to the profile switch, and failures are reported through showSwitchProfileError. onResume can
 * pop the navigator back to its first fragment.
 */
package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle
import android.widget.Spinner
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.fortcollins.tv.platform.R
import app.connect.component.ConnectComponentImpl
import app.mainmenu.ActivityHost
import app.profiles.ui.ProfileAdapter
import app.profiles.ui.ProfileSwitchObserver
import app.tv.browse2.InlineRowPresenter
import app.ui.rows.ContentTypeMapper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.Profile
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.schedulers.Schedulers
import ui.alert.ErrorAlert

open class DefaultProfileMenuFragment : RowsSupportFragment(), OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * Listener for actions of the profile menu.
     */
    interface MenuListener {
        fun onProfileMenuAction()
    }

    /**
     * The host doubles as the navigator in onResume; while it is null, clicks do nothing.
     */
    var uiFragmentInterface: ActivityHost? = null
    /**
     * onItemClicked casts this to TvControllerFragment so it can block input while a switch loads.
     */
    var uiActionHandler: PlaybackCallbacks? = null
    var showAddProfile = false
    /**
     * Sets both the highlight passed to ProfileAdapter and whether a default position is computed
     * at all.
     */
    var highlightActiveProfile = false
    var addProfileAdapter: MenuListener? = null
    /**
     * When true, clicking the profile that is already active does not start a switch.
     */
    var activeSwitchLocked = false
    var refreshOnResume = false

    /**
     * Calling this again rebuilds the row from scratch, because setAdapter replaces the previous
     * adapter.
     */
    fun buildProfileMenu() {
        val profileManager = (AppManager.appDependencies as ConnectComponentImpl).profileManager
        val profiles = profileManager.loadedProfiles
        val admin = profileManager.adminProfile
        val activeProfile = profileManager.activeProfile

        // Without a last active profile id, fall back to the active and then the admin profile
        var lastActiveProfileId = profileManager.lastActiveProfileId
        if (lastActiveProfileId.isEmpty()) {
            lastActiveProfileId = activeProfile?.profile_id ?: admin?.profile_id
                ?: ""
        }
        // ProfileAdapter receives the profile count together with the three display flags.
        val presenter = ProfileAdapter(showAddProfile, profiles.size, highlightActiveProfile, activeSwitchLocked)
        val rowPresenter: ArrayObjectAdapter = ArrayObjectAdapter(presenter)
        // The position stays INVALID_POSITION when highlighting is off or no id matches.
        var defaultPosition = Spinner.INVALID_POSITION
        for (i in profiles.indices) {
            val profile = profiles[i]
            rowPresenter.add(profile)
            // Ids are compared without regard to case, and a later match overwrites an earlier
            // one. With ids ["A", "b", "B"] and a last active id of "b", i ends up as 2.
            if (lastActiveProfileId.equals(profile.profile_id, ignoreCase = true) && highlightActiveProfile) {
                defaultPosition = i
            }
        }
        val row = ListRow(rowPresenter)
        val horizontalPadding = resources.getDimension(R.dimen.tv_profile_default_menu_item_horizontal_padding).toInt()
        // The outer adapter holds just this one ListRow. InlineRowPresenter receives the padding
        // and the starting position, and its animation is turned off.
        val rowPresenterSelector = ArrayObjectAdapter(
            InlineRowPresenter(horizontalPadding, defaultPosition).also { ContentTypeMapper.disableAnimation(it) }
        )
        rowPresenterSelector.add(row)
        setAdapter(rowPresenterSelector)
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: androidx.leanback.widget.Row?) {
        val selectedRow = row as Row?
    }

    /**
     * Switches to the clicked profile, unless switching is locked and it is already the active one.
     */
    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any, rowViewHolder: RowPresenter.ViewHolder?, row: androidx.leanback.widget.Row?) {
        val clickedRow = row as Row?
        if (uiFragmentInterface != null) {
            // Any item that is not a Profile throws ClassCastException here.
            val profile = item as Profile
            val activeProfile =
                (AppManager.appDependencies as ConnectComponentImpl).profileManager.activeProfile
            // With no active profile, only the error alert is shown. Otherwise, when unlocked
            // every click switches, even on the active profile. When locked, only a different
            // profile id switches.
            if (activeProfile == null) {
                showSwitchProfileError(IllegalStateException("Active profile shouldn't be null here"))
            } else if (!activeSwitchLocked || activeProfile.profile_id != profile.profile_id) {
                (uiActionHandler as TvControllerFragment?)?.blockInputWhileLoading()
                (AppManager.appDependencies as ConnectComponentImpl).profileManager.switchActiveProfileSingle(profile.profile_id)
                    .observeOn(Schedulers.io())
                    .subscribe(ProfileSwitchObserver(this))
            }
        }
    }

    /**
     * Does nothing while detached. Otherwise it logs the throwable together with the current
     * connectivity, then shows an OK-only alert whose text includes the throwable and that also
     * checks for a network error.
     */
    fun showSwitchProfileError(e: Throwable) {
        if (activity != null) {
            EventHub.getInstance().debug(
                "NET003DEBUG",
                "DefaultProfileMenuFragment error in switchProfile: {}, network connected: {}",
                e, NetworkUtil.isConnected(context)
            )
            ErrorAlert.Builder("DefaultProfileMenu: Switch profile error: " + e).also {
                it.useOkOnly()
                it.checkNetworkError(activity)
                it.showIn(activity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listeners are registered before buildProfileMenu installs the adapter.
        setOnItemViewClickedListener(this)
        setOnItemViewSelectedListener(this)
        buildProfileMenu()
        // Announces the "who is watching" hint through voice-over each time the fragment is
        // created.
        AppManager.mainController.voiceOver.apply {
            val announcementText = AppManager.appContext.getString(R.string.accessibility_who_is_watching_with_hint)
            announce(announcementText)
        }
    }

    override fun onResume() {
        super.onResume()
        if (refreshOnResume) {
            (uiFragmentInterface as FragmentNavigator?)?.let {
                it.popToFirstAndShowUI()
            }
        }
    }
}
