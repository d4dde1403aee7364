package com.symerex.client.connect.tv.profile

import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Profile selection state on TV: a profile counts as selected once the user picked one in this
 * run, or when the profile manager needs no selection screen.
 */
class ProfileSelectionModel(val profileManager: ProfileManager) {

    enum class ProfileSelectionState { NOT_SELECTED, SELECTION_IN_PROGRESS, SELECTED }

    var state = ProfileSelectionState.NOT_SELECTED
    var onChanged: ((Profile) -> Unit)? = null
    var disposable: Disposable? = null
    var selectedProfile: Profile? = null

    val isSelected: Boolean
        get() = state == ProfileSelectionState.SELECTED || !profileManager.isProfileSelectionNeeded
}
