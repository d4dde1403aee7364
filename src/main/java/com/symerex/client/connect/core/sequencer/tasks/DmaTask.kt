package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.actions.TaskAction
import app.flags.FeatureOverrides
import com.symerex.client.connect.core.location.ActionDispatcher
import com.symerex.client.connect.core.location.DmaUpdateTask
import com.symerex.client.connect.core.location.IpLocationManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import rx.functions.Actions

/**
 * Task for triggering the DMA update
 */
class DmaTask(context: Context, val locationManager: IpLocationManager) :
    SequencerTask(context) {

    override fun isCompleted(): Boolean {

        // Checks the location override as a side effect; the result is always true regardless, so
        // the update here is driven by the sequence.
        FeatureOverrides.LocationConfig
            .checkLocationDetectionOverride()
        return true
    }

    override fun execute() {

        val dmaUpdate = rx.Completable.defer(DmaUpdateTask(locationManager))
        // each action runs once the step before it has terminated, successfully or not
        val onLocationTerminate = ActionDispatcher(locationManager, 0)
        val afterLocationTerminate = dmaUpdate.doOnTerminate(onLocationTerminate)
        val onTaskTerminate = TaskAction(this, 4)
        // The task completes on both success and error, so a failed DMA update never blocks the
        // sequence.
        afterLocationTerminate.doOnTerminate(onTaskTerminate)
            .subscribe({

                taskComplete()
            }, {

                taskComplete()
            })
    }
}
