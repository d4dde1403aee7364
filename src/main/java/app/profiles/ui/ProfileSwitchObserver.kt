package app.profiles.ui

import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.settings.profiles.DefaultProfileMenuFragment
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

/** Ends a profile switch started from the profile row: input comes back and the menu's listener hears of the pick; a failure is shown. */
class ProfileSwitchObserver(private val fragment: DefaultProfileMenuFragment) : SingleObserver<Profile> {
    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(profile: Profile) {
        fragment.activity?.runOnUiThread {
            (fragment.uiActionHandler as TvControllerFragment?)?.unblockInput()
            // The menu reports the pick to its host (the profile picker marks the profile selected).
            fragment.addProfileAdapter?.onProfileMenuAction()
        }
    }

    override fun onError(e: Throwable) {
        fragment.activity?.runOnUiThread {
            (fragment.uiActionHandler as TvControllerFragment?)?.unblockInput()
            fragment.showSwitchProfileError(e)
        }
    }
}
