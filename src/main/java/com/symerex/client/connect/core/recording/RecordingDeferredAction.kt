/*
 * Deferred RxJava Action that runs one of two jobs, chosen by kind, when invoked. With kind 0 it
 * marks the target Recording as current content in the event hub, using its id, shared reference,
 * channel and the given source, then logs the action. With any other kind it calls performLogin on
 * the target as a LoginFragment, passing source and action.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.mobile.login.LoginFragment
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.functions.Action

class RecordingDeferredAction : Action {
    // 0: recording action, otherwise: login continuation
    private val kind: Int
    /**
     * The expected runtime type of target depends on kind: a Recording for 0, a LoginFragment
     * otherwise.
     */
    private val target: Any
    private val source: String?
    private val action: String?

    constructor(source: String?, action: String?, kind: Int, target: Any) {
        this.kind = kind
        this.target = target
        this.source = source
        this.action = action
    }

    override fun run() {
        when (kind) {
            0 -> {
                val recording = target as Recording
                // For kind 0 a null action throws here, before the event hub is updated.
                val action = action!!
                EventHub.getInstance()
                        .currentContent
                        .update(recording.id,
                                false,
                                "",
                                recording.shared_ref_id,
                                source,
                                recording.channel_id)
                RecordingManager.logRecordingAction(action)
            }
            else ->
                (target as LoginFragment).performLogin(source!!, action!!)
        }
    }
}
