/*
 * Runs one of eight completion actions, picked by type, against target cast to the class that
 * action needs; a target of another class throws ClassCastException. Types 0 and 1 only log and 2
 * and 3 complete a sequencer task. 4 refreshes a DMA task's location manager, and 5 and 6 stop or
 * release a playback fragment's controller. Any other value reloads recorded content in a
 * recording settings fragment.
 */
package app.session

import rx.functions.Action0
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.modules.models.TilesAggregatorModuleModel
import com.symerex.client.connect.core.sequencer.task.Sequence
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.sequencer.tasks.DmaTask
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment

class TaskCallback(
    @JvmField val target: Any?,
    @JvmField val type: Int
) : Action0 {

    override fun call() {
        when (type) {
            0 -> {
                val request = target as MediaSession.MediaRequest
                EventHub.getInstance().verbose(
                    "MediaSession",
                    "fetching full session model for ref id {}",
                    request.id
                )
            }
            1 -> {
                val model = target as TilesAggregatorModuleModel
                model.logMessage("Finished Fetching Tiles")
            }
            2 -> {
                val task = target as Sequence.ParallelTaskSequence<*>
                task.taskComplete()
            }
            3 -> {
                val task = target as DeviceRegistration
                EventHub.getInstance().debug(
                    "DeviceRegistration",
                    "Registration success, complete the task"
                )
                // Only the polling flow reports to registrationCallback, and only when one is set;
                // the callback receives the response held by DeviceManager.
                if (DeviceManagerHelper.FlowType.POLLING == task.flowType) {
                    EventHub.getInstance().debug(
                        "DeviceRegistration",
                        "Polling Flow, calling deviceRegistrationCallback onSuccess"
                    )
                    val callback = task.registrationCallback
                    if (callback != null) {
                        callback.onSuccess(DeviceManager.registerResponse)
                    }
                }
                // The task completes in every flow, after the callback if one ran.
                task.taskComplete()
            }
            4 -> {
                val task = target as DmaTask
                task.locationManager.refresh()
            }
            5 -> {
                val fragment = target as MobilePlaybackFragment
                fragment.stopPlaybackController()
            }
            6 -> {
                val fragment = target as BackgroundPlaybackFragment
                fragment.releaseMediaController()
            }
            else -> {
                // Type 7 and every other value land here, so an unexpected type still needs a
                // RecordingSettingsFragment target.
                val fragment = target as RecordingSettingsFragment
                fragment.viewModel.loadRecordedContent()
            }
        }
    }
}
