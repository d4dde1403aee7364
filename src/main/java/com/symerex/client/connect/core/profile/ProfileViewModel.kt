/*
 * Exposes profile switching to the UI. The switch runs on the IO scheduler through the profile
 * manager, and its outcome lands in one of two live data values.
 */
package com.symerex.client.connect.core.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.Profile
import app.connect.component.ConnectComponentImpl
import app.activitylaunch.RxSchedulers
import app.activitylaunch.AppSchedulers

class ProfileViewModel : ViewModel() {

    val profileManager : ProfileManager =
        (AppManager.appDependencies as ConnectComponentImpl).profileManager
    val dataSource: RxSchedulers = AppSchedulers()

    val profileResult = MutableLiveData<Profile>()
    val switchError = MutableLiveData<ProfileSwitchError>()

    /** Switches the active profile; the new profile or the failure is posted to the data above. */
    fun switchProfile(profileId: String) {
        // Callbacks arrive on an IO thread, so postValue is used, and a failure is wrapped with
        // the requested id so observers know which switch failed.
        profileManager.switchActiveProfileSingle(profileId)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribe({ profileResult.postValue(it) }, { switchError.postValue(ProfileSwitchError(profileId, it)) })
    }
}
