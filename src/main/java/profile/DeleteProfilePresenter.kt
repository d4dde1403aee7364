/*
 * Reacts to the result of a profile deletion by resetting playback state and updating a view.
 * After success it shows progress, then navigates to profile selection when exactly one admin
 * profile remains loaded, or dismisses when the deleted id is 1. Errors are logged and passed to
 * the view.
 */
package profile

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.Profile

class DeleteProfilePresenter(
  val playbackCallbacks: PlaybackCallbacks,
  callbacks: DeleteProfileView
) : DeleteProfileModel.ModelListener {
  val view: DeleteProfileView = callbacks
  val model: DeleteProfileModel = DeleteProfileModel(this)

  override fun onProfileDeleted(profileId: Int) {
    (playbackCallbacks as TvControllerFragment).resetPlaybackState()
    view.showProgress()
    val profiles: List<Profile> = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager().loadedProfiles
    // For example, a single remaining admin profile gives true. Two profiles, or one with a null
    // admin flag, give false.
    var navToProfileSelector: Boolean = if (profiles.size == 1) profiles.firstOrNull()?.is_admin_profile?.toBoolean() ?: false else false
    if (navToProfileSelector) {
      view.navigateToProfiles()
    } else if (profileId == 1) {
      view.dismiss()
    }
  }

  override fun onDeleteError(error: Throwable?) {
    EventHub.getInstance().debug("NET003DEBUG", "Error while deleting profile:", error)
    (playbackCallbacks as TvControllerFragment).resetPlaybackState()
    // A null error is only logged, and the view shows nothing.
    error?.let { it ->
      EventHub.getInstance().error("a", "Error while deleting profile: ${it.message}")
      view.showError("Error while deleting profile: $error", it)
    }
  }

  interface DeleteProfileView {
    fun dismiss()
    fun showProgress()
    fun showError(
      message: String,
      throwable: Throwable
    )

    fun navigateToProfiles()
  }

  companion object {
    @JvmField
    val DEFAULT_VALUE = 0
  }
}
