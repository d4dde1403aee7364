package profiles

import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.observers.DisposableSingleObserver

/** Ends a profile save: input comes back, then the screen closes once the profile is added, or shows the error. */
class AddProfileObserver(private val fragment: ProfileDetailsFullViewFragment) : DisposableSingleObserver<Profile>() {
    override fun onSuccess(profile: Profile) {
        (fragment.tvController as TvControllerFragment).unblockInput()
        (fragment.uiFragmentInterface as FragmentNavigator).doPop(true)
    }

    override fun onError(e: Throwable) {
        (fragment.tvController as TvControllerFragment).unblockInput()
        fragment.showSaveError(e.message ?: "", e)
    }
}
