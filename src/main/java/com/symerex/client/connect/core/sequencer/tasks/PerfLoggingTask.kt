/*
 * Decides whether this device belongs to the remote performance logging population, from the
 * configured percentage and the device id. The result and the percentage used are kept in
 * companion fields shared by every instance. isCompleted compares that stored percentage with the
 * current config, so the task runs again once the percentage changes.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.PopulationDistribution
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.DeviceUtils

class PerfLoggingTask(context: Context, private val clientConfig: ClientConfig) :
    SequencerTask(
        context
    ) {
    override fun execute() {
        perfLoggingStarted = true
        val deviceId: String? = DeviceUtils.getDeviceId(context)
        val pct = clientConfig.getDouble("remote_performance_logging_distribution_pct")
        distributionPct = pct
        val distribution = PopulationDistribution("dev_logging", pct)
        // The device id must be non-null here, or the !! throws before the task completes.
        perfLoggingEnabled = distribution.includesDevice(deviceId!!)
        taskComplete()
    }

    override fun isCompleted(): Boolean {
            if (!perfLoggingStarted) return false
            val distributionPct = clientConfig.getDouble("remote_performance_logging_distribution_pct")
            // Example: the task ran with 10.0 and the config now says 25.0, so this returns false
            // and the task runs again to recompute membership.
            return distributionPct == Companion.distributionPct
        }

    companion object {
        var perfLoggingStarted = false
        /** Whether this device is in the remote performance logging population. */
        @JvmField var perfLoggingEnabled = false
        var distributionPct: Double? =
            null // used to see if the client config has been updated since the task ran
    }
}
