/*
 * Runs one of three deferred actions when called as an Rx Action0, with caseId choosing how the
 * two captured objects are used: show episode info on a season view, start media playback, or log
 * a launch-item message. The objects are cast only inside call(), so a mismatched pair fails
 * there, and any caseId other than 0 or 1 takes the last branch.
 */
package app.deferred

import android.content.ComponentName
import android.util.TimingLogger
import app.session.MediaSession
import com.symerex.client.connect.core.models.EpisodeInfoModel
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import rx.functions.Action0

class SwitchingCallback : Action0 {

    val caseId: Int
    val first: Any?
    val second: Any?

    constructor(caseId: Int, first: Any?, second: Any?) {
        this.caseId = caseId
        this.first = first
        this.second = second
    }

    override fun call() {
        when (this.caseId) {
            0 -> (this.first as SeasonPresenter).view.showEpisodeInfo(
                this.second as EpisodeInfoModel
            )
            // Passes on the captured logger, which may be null, together with fixed false and null
            // arguments.
            1 -> (this.first as MediaSession).startPlayback(
                this.second as TimingLogger?,
                false,
                null
            )
            else -> {
                val manager = this.first as LaunchItemsManager
                val componentName = this.second as ComponentName
                LaunchItemsManager.log("Updated last opened time for $componentName")
            }
        }
    }
}
