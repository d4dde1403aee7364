package androidx.activity

import app.ui.PermissionDialog
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter

/**
 * Runnable that runs one of several steps, chosen by taskType. target must be the type cast in
 * that branch.
 */
class b_2(
    val target: Any?,
    val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            // Runs after the primary profile state changed; it ends the profile loading task.
            9 -> (target as ProfileManager.InitAndFetchProfilesTask).taskComplete()
            11 -> (target as PermissionDialog).show()
            // A filtered live batch starts loading: the spinner shows until onFinished hides it.
            13 -> ((target as app.listeners2.FilteredLiveFragment).tvController as com.symerex.client.connect.tv.TvControllerFragment).showSpinner()
            14 -> (target as AudioOptionsViewPresenter.TrackOptionsAdapter).notifyDataSetChanged()
        }
    }
}
