/*
 * Runs one action, picked by kind, against the target given to the constructor. These actions are
 * completion callbacks: they show loaded info, finish sequencer tasks, restart polling, start
 * voice commands, clear programs or log. A target whose type does not match its kind throws
 * ClassCastException when run() is called. Any kind above 6 falls to the ad-event logging branch.
 */
package app.deferred

import app.player2.BasePlayer
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RefreshPolicyHandler
import com.symerex.client.connect.core.sequencer.tasks.AppLaunchTask
import com.symerex.client.connect.core.sequencer.tasks.DatabaseResetTask
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.android.WatchNextController
import com.symerex.client.connect.tv.hpt.event.AdEventExecutor
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Action

class TaskDispatchRunnable(
    val target: Any,
    val kind: Int
) : Action {
    override fun run() {
        when (kind) {
            0 -> {
                val presenter = target as SeasonPresenter
                val model = presenter.model
                // Episode info takes priority over series info. If neither has been loaded,
                // nothing is shown.
                if (model.episodeInfo != null) {
                    EventHub.getInstance().debug("m", "Showing Episode Info")
                    presenter.view.showEpisodeInfo(presenter.model.episodeInfo)
                } else {
                    if (model.seriesModel != null) {
                        EventHub.getInstance().debug("m", "Showing series info")
                        presenter.view.showReference(presenter.model.seriesModel)
                    }
                }
            }

            1 -> (target as BasePlayer).logPlaybackEnded()

            2 -> {
                val handler = target as RefreshPolicyHandler
                // The refresh time is recorded first. Then any earlier polling subscription is
                // disposed so it does not keep running after polling restarts.
                handler.lastRefreshTime = TimeUtils.now()

                if (handler.pollingSubscription != null) {
                    handler.pollingSubscription!!.dispose()
                }

                handler.startPolling()
            }

            3 -> {
                val task = target as DatabaseResetTask
                // The cleanup time is stored as wall-clock milliseconds in a static field before
                // the task reports completion.
                DatabaseResetTask.lastCleanupTime = System.currentTimeMillis()
                task.taskComplete()
            }

            4 -> {
                val task = target as AppLaunchTask
                task.taskComplete()
            }

            5 -> {
                val fragment = target as TvControllerFragment
                // This throws NullPointerException if the voice command manager is null. The
                // fragment itself is passed to start.
                fragment.voiceCommandManager!!.start(fragment)
            }

            6 -> (target as WatchNextController)
                .deleteAllPrograms()

            else -> {
                (target as AdEventExecutor)
                AdEventExecutor.logDebug(
                    "Successfully triggered urls..")
            }
        }
    }
}
