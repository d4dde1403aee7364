package com.symerex.client.connect.core.sequencer.tasks

import android.annotation.SuppressLint
import android.content.Context
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import eas.alerts.SwitchRunnable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import ipcheck.EchoIpChecker

/**
 * Initiates listening for Network events.
 * This can be called even if listening is already enabled
 */
class EchoIpVerifyTask(
    private val echoIpChecker: EchoIpChecker,
    private val clientConfig: ClientConfig,
    context: Context
) : SequencerTask(
    context
) {
    @SuppressLint("CheckResult")
    override fun execute() {
        // Ensure that the listener is active.
        if (!echoIpChecker.verifying) {
            echoIpChecker.networkManager.addNetworkChangeListener(echoIpChecker.networkListener)
            EventHub.getInstance().info("EchoIPChecker", "EchoIPChecker enabled")
            echoIpChecker.verifying = true
        }
        // The IP check result is not awaited; the task completes straight after subscribing, and
        // errors are only logged.
        CompletableCreate(CallbackDispatcher(echoIpChecker, 3))
            .subscribe(SwitchRunnable(3), IpErrorLogger)

        // Task will complete.
        taskComplete()
    }

    /**
     * Reports completed whenever "enable_public_ip_fetch" is off, so the check only runs when
     * enabled.
     */
    override fun isCompleted(): Boolean =
         // Task is completed if the config flag is disabled.
            !clientConfig.getBoolean("enable_public_ip_fetch")

    object IpErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            EventHub.getInstance().error("VerifyEchoIpTask", "Error fetching IP:", throwable)
        }
    }
}
