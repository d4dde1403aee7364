/*
 * Shows the user's profiles as leanback rows and sends edit, add and delete actions to other
 * screens. populateProfileRows builds the rows from the profile manager on every resume and again
 * when deletion reports progress. The host must set uiFragmentInterface, uiActionHandler and
 * profileLimitCallback before the rows are built. uiFragmentInterface is cast to FragmentNavigator
 * for every screen change. Deleting creates a DeleteProfilePresenter on first use, with
 * removeProfileListener as its view, and its model observer is disposed in onDestroy.
 */
package com.symerex.client.connect.tv.settings.profiles

import ui.alert.ErrorAlert
import android.os.Bundle
import android.view.View
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.VerticalGridView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.captions.MediaSessionHolder
import com.fortcollins.tv.platform.R
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.TaskDispatcher
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.Profile
import app.connect.component.ConnectComponentImpl as ConnectComponent
import app.dialog.AlertBuilder
import app.dialog.SimpleAlertDialog
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import app.mainmenu.ActivityHost
import misc.Dispatcher
import profile.DeleteProfilePresenter

/**
 * A vertical grid fragment used to display profiles.
 */
class ManageProfilesFragment : RowsSupportFragment(), OnItemViewSelectedListener, EditRemoveProfilesPresenter.ProfileActionListener,
    AddProfilePresenter.Callback {
    /**
     * Created on the first removal request, and only when uiActionHandler is set; while it stays
     * null, no confirmation dialog is shown.
     */
    @JvmField
    var removeProfileController: DeleteProfilePresenter? = null

    //Current ui manager, used for populating main ui frame with detail or settings fragment
    @JvmField
    var uiFragmentInterface: ActivityHost? = null
    /**
     * Must be a TvControllerFragment, because populateProfileRows casts it to report the current
     * screen.
     */
    @JvmField
    var uiActionHandler: PlaybackCallbacks? = null
    /**
     * When this is null, no add row is inserted and the limit layout is left as it is.
     */
    @JvmField
    var profileLimitCallback: ProfileLimitCallback? = null

    /**
     * The view side of DeleteProfilePresenter, through which deletion progress, errors and
     * navigation reach this fragment.
     */
    @JvmField
    val removeProfileListener = object :  DeleteProfilePresenter.DeleteProfileView {
        override fun showProgress() {
            // Progress is shown by rebuilding the rows, so a removed profile disappears from the
            // list.
            populateProfileRows()
        }

        override fun dismiss() {
            // Current playback is stopped before the profile selection screen is pushed.
            MediaSessionHolder.getInstance().mediaController?.let { it.getTransportControls().stop() }
            val profileMenuFragment = ProfileSelectionFragment()
            // Picking a profile through this listener later plays or reloads content with this
            // fragment's handlers.
            profileMenuFragment.menuListener = PlayCurrentChannelAction(this@ManageProfilesFragment)
            if (uiFragmentInterface != null) {
                (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(profileMenuFragment, true)
            }
        }

        override fun showError(header: String, message: Throwable) {
            EventHub.getInstance().debug("NET003DEBUG", "ManageProfilesFragment.handleError()")

            // The title and message come from fixed string resources, so the same text appears for
            // every failure.
            val errorAlert = ErrorAlert.Builder(header)
            errorAlert.titleId = R.string.manage_recording_error_alert_title
            errorAlert.messageId = R.string.connect_shared_profile_failed_message
            errorAlert.useOkOnly()
            errorAlert.showIn(activity)
        }

        override fun navigateToProfiles() {
            // Returns to the first screen on the navigation stack.
            if (uiFragmentInterface != null) {
                (uiFragmentInterface as FragmentNavigator?)!!.popToFirstAndShowUI()
            }
        }

    }

    /**
     * Builds a new adapter on each call and replaces the old one, so repeated calls never add
     * duplicate rows.
     */
    fun populateProfileRows() {
        val presenterSelector = ClassPresenterSelector()
        // The selector picks a presenter by item class: profile items get the edit and remove
        // presenter, and the add row gets the add presenter.
        presenterSelector.addClassPresenter(EditRemoveProfilesPresenter.ProfileItem::class.java, EditRemoveProfilesPresenter(this))
        presenterSelector.addClassPresenter(AddProfilePresenter.AddProfileRow::class.java, AddProfilePresenter(this))
        val adapter = ArrayObjectAdapter(presenterSelector)

        ((AppManager.appDependencies as ConnectComponent).profileManager).loadedProfiles.forEach { profile ->
            adapter.add(
                EditRemoveProfilesPresenter.ProfileItem(
                    profile
                )
            )
        }
        // With 3 loaded profiles and 2 free slots, the list is the add row followed by the 3
        // profiles and the limit layout is hidden. With 0 free slots, only the 3 profiles appear
        // and the limit layout is shown.
        profileLimitCallback?.run {
            val remainingProfileSlots =
                ((AppManager.appDependencies as ConnectComponent).profileManager).numberOfRemainingProfileSlots
            if (remainingProfileSlots > 0) {
                // Inserted at index 0 so that the selection of position 0 below lands on it.
                adapter.add(0, AddProfilePresenter.AddProfileRow())
                hideProfileLimitLayout()
            } else {
                showProfileLimitLayout()
            }
        }

        setAdapter(adapter)

        uiActionHandler?.run { (this@ManageProfilesFragment.uiActionHandler as TvControllerFragment).reportCurrentScreen() }
        // Selects the first row, which is the add row when there is one and otherwise the first
        // profile.
        setSelectedPosition(0, true)
    }

    override fun onItemSelected(viewHolder: Presenter.ViewHolder?, item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {

        // Only the add row's view holds an add_profile text view, so focus moves only when that
        // row is selected; for other rows the lookup returns null.
        viewHolder?.run { viewHolder.view.findViewById<AnimatedTextView>(R.id.add_profile)?.requestFocus() }
    }

    /**
     * Passes the profile to the details screen as Gson JSON under the key "selected profile".
     */
    override fun onEditProfile(profileData: Profile) {
        val profileDetailsFragment = ProfileDetailsFullViewFragment()
        val gsonObj = Gson()
        val jsonString = gsonObj.toJson(profileData)
        val bundle = Bundle()
        bundle.putString("selected profile", jsonString)
        profileDetailsFragment.arguments = bundle

        if (uiFragmentInterface != null) {
            (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(profileDetailsFragment, true)
        }
    }

    override fun onRemoveProfile(profileData: Profile) {
        // Creating the presenter needs uiActionHandler, so it is built when the first removal is
        // requested.
        if (null == removeProfileController) {
            removeProfileController = uiActionHandler?.run { DeleteProfilePresenter(this, removeProfileListener) }
        }

        activity?.let { hostActivity ->
            removeProfileController?.run {
                // The dialog's button listener holds the delete presenter and the profile to
                // remove.
                val buttonListener = TaskDispatcher(1, this, profileData)
                val showListener = Dispatcher(11)
                val userNickName = profileData!!.user_nick_name
                val resolver = (AppManager.appDependencies as ConnectComponent).networkConfig
                val alertBuilder: AlertBuilder = SimpleAlertDialog.SimpleAlertBuilder()
                // The title and message replace {PROFILE_NICKNAME} with the nickname of the
                // profile being removed.
                alertBuilder.title = resolver.getStringWithReplacements(
                    R.string.remove_profile_alert_title, ImmutableMap.ofOne("{PROFILE_NICKNAME}", userNickName) as Map<String, String>)
                alertBuilder.message = resolver.getStringWithReplacements(
                    R.string.remove_profile_alert_message, ImmutableMap.ofOne("{PROFILE_NICKNAME}", userNickName) as Map<String, String>)
                alertBuilder.positiveButtonTextId = R.string.remove_forever_text
                alertBuilder.negativeButtonTextId = R.string.tv_delete_profile_alert_cancel
                alertBuilder.hasTitle = true
                alertBuilder.buttonListener = buttonListener
                alertBuilder.showListener = showListener
                alertBuilder.showIn(hostActivity)
            }
        }

    }

    /**
     * The details screen opens with no arguments, unlike the edit path, which passes a profile.
     */
    override fun onAddProfileRequested() {
        val profileDetailsFragment = ProfileDetailsFullViewFragment()
        if (uiFragmentInterface != null) {
            (uiFragmentInterface as FragmentNavigator?)!!.pushUIFragment(profileDetailsFragment, true)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment so that onItemSelected can move focus to the add row.
        setOnItemViewSelectedListener(this)
    }

    override fun onDestroy() {
        removeProfileController?.run {
            // Disposes the presenter's subscription so it does not outlive the fragment.
            model.observer?.let { DisposableHelper.dispose(it) }
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the rows after returning from edit or add so that the list shows the current
        // profiles.
        populateProfileRows()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<VerticalGridView>(R.id.container_list).apply {
            setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ITEM)
            // Hides the grid container itself from accessibility services.
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }


    /**
     * Lets the host show or hide its profile-limit message, depending on whether free slots
     * remain.
     */
    interface ProfileLimitCallback {
        fun hideProfileLimitLayout()
        fun showProfileLimitLayout()
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
