/*
 * When the profile menu reports an action, marks the profile as selected in both the model and the
 * manager, then runs the controller's onReady before the caller's onSelected.
 */
package com.symerex.client.connect.tv.profile

import com.symerex.client.connect.tv.settings.profiles.DefaultProfileMenuFragment

class ProfileSelectionListener(val controller: ProfileSelectionController, val onSelected: (() -> Unit)?): DefaultProfileMenuFragment.MenuListener {
    override fun onProfileMenuAction() {
        controller.model.state = ProfileSelectionModel.ProfileSelectionState.SELECTED
        controller.model.profileManager.setProfileSelected(true)
        controller.onReady?.invoke()
        onSelected?.invoke()
    }
}
