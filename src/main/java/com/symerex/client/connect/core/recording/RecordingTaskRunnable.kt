/*
 * A task whose kind chooses one of two actions: kind 0 tells a recording listener the action was
 * cancelled, and any other kind sets up remote logging from a RemoteLoggingConfigTask's context
 * with the given service URL.
 */
package com.symerex.client.connect.core.recording

import functions.AdTask
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.sequencer.tasks.RemoteLoggingConfigTask

class RecordingTaskRunnable : AdTask {

    val kind: Int
    val owner: Any?
    val argument: Any?

    constructor(kind: Int, owner: Any?, argument: Any?) {
        this.kind = kind
        this.owner = owner
        this.argument = argument
    }

    override fun run() {
        when(kind) {
            0 -> runRecordingCancel((owner as RecordingActionManager), (argument as RecordingListener?))
            else -> runRemoteLoggingSetup((owner as RemoteLoggingConfigTask), (argument as String?))
        }
    }

    fun runRecordingCancel(source: RecordingActionManager, recordingListener: RecordingListener?) {
        // A null listener makes this do nothing.
        RecordingActionHandler.notifyCancelled(recordingListener)
    }

    fun runRemoteLoggingSetup(source: RemoteLoggingConfigTask, serviceUrl: String?) {
        // serviceUrl must be non-null, or !! throws NullPointerException before logging setup
        // starts.
        RemoteLoggingManager.setUpRemoteLogging(source.context, serviceUrl!!, false)
    }
}
