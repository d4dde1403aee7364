package com.symerex.client.connect.tv.profile

import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.UserExperienceModel
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileSelectionFragment
import app.mainmenu.ActivityHost
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.captions.MediaSessionHolder

/**
 * Ensures a profile is selected before onReady runs, and creates a new UserExperienceModel
 * whenever the active profile changes.
 */
class ProfileSelectionController{

    val model: ProfileSelectionModel
    val uiFragment: ActivityHost
    val tvControllerFragment: TvControllerFragment
    val onReady: (() -> Unit)?

    /**
     * Creates a ProfileSelectionController.
     * @param onReady - called after the ProfileSelectionController is ready. This occurs *after* the user has
     *                  selected a profile.  This may occur immediately (if a profile is already selected) or
     *                  after profile selection is completed by the user.
     */
    constructor(profileManager: ProfileManager, uiFragmentInterface: FragmentNavigator, tvControllerFragment: TvControllerFragment, onReady: (() -> Unit)?) {
        model = ProfileSelectionModel(profileManager)
        this.uiFragment = uiFragmentInterface
         this.tvControllerFragment = tvControllerFragment
        this.onReady = onReady
    }

    /** Profiles are offered for selection only while the profile selection flag is on. */
    val isMultiUserModeEnabled: Boolean
        get() = FeatureFlags.enableProfileSelection

    /** After a logout no profile counts as selected, so the next login asks again. */
    fun handleLogout() {
        model.state = ProfileSelectionModel.ProfileSelectionState.NOT_SELECTED
        model.profileManager.setProfileSelected(false)
    }

    fun onStart() {
        // when the active profile changes, a new user experience model is created
        model.onChanged = { _ ->

            MediaSessionHolder.getInstance().experienceModel = UserExperienceModel().also {
                tvControllerFragment.userExperienceModel = it
            }

        }
        // A previous subscription is disposed so repeated onStart calls leave only one consumer
        // attached.
        model.disposable?.dispose()
        model.disposable = null
        model.disposable = model.profileManager.profileChangedObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProfileChangeConsumer(model))
    }

    /**
     * Ensure that a profile is selected.
     * @param onSelected This is invoked once a profile is selected, right away if one
     * already is.
     */
    fun ensureProfileSelected(onSelected: () -> Unit) {

        var defaultOnSelected = onSelected

        // On both paths onReady runs before onSelected; ProfileSelectionListener keeps the same
        // order.
        if (model.isSelected) {

            onReady?.invoke()
            defaultOnSelected.invoke()

        } else {
            val newFragment = ProfileSelectionFragment().also {

                it.menuListener = ProfileSelectionListener(this, defaultOnSelected)

            }

            (uiFragment as FragmentNavigator).pushUIFragment(newFragment, true)
            // ProfileSelectionListener sets SELECTED once the menu reports an action.
            model.state = ProfileSelectionModel.ProfileSelectionState.SELECTION_IN_PROGRESS

        }

    }
}
