/*
 * Requests playback instructions from the OTT deeplink handler at startup, passing success to
 * ActionRunnable and failures to taskError.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.annotation.SuppressLint
import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.ClientUtils
import app.deferred.ActionRunnable
import io.reactivex.rxjava3.functions.Consumer

class OttDeeplinkTask(context: Context, val deeplinkHandler: OTTDeeplinkHandler) :
    SequencerTask(context) {

    @SuppressLint("CheckResult")
    override fun execute() {
        deeplinkHandler.callPlaybackInstructionAPI().subscribe(
            ActionRunnable(this, 5),
            Consumer<Throwable> { taskError(it) }
        )
    }

    override fun isCompleted(): Boolean {
        if (!ClientUtils.notSupportOTTPlayback()) {
            val service =
                if (isSuperAggregationSupported()) (AppManager.component.clientConfig.getConfig(
                    "lineup"
                ) as String?) ?: "" else ""

            // The task is still needed only when OTT playback is supported and instructions are
            // not ready, and either HPT is on or the lineup is bte2. The lineup is read only with
            // super aggregation. For example, lineup bte2 with instructions pending gives false.
            return !((service.equals("bte2", false) || ClientUtils.isHptEnabled) && !deeplinkHandler.instructionsReady)
        } else {
            return true
        }
    }
}
