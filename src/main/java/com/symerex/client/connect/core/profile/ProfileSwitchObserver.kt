/*
 * Receives the result of a profile switch, logs success or failure, and forwards the result to the
 * matching live data on the view model.
 */
package com.symerex.client.connect.core.profile

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

class ProfileSwitchObserver(private val viewModel: ProfileViewModel, private val profileId: String) : SingleObserver<Profile> {
    override fun onSubscribe(d: Disposable) {
        //no-op
    }

    override fun onError(error: Throwable) {
        EventHub.instance.error("ProfileViewModel", "Switch profile Failed from View Model" + "Error: ${error}")
        // setValue must run on the main thread, so this observer has to receive its results there.
        viewModel.switchError.setValue(ProfileSwitchError(profileId, error))
    }

    override fun onSuccess(profile: Profile) {
        EventHub.instance.debug("ProfileViewModel", "Switch profile Succeeded from View Model")
        viewModel.profileResult.setValue(profile)
    }
}
