/*
 * Action shared by two sequencer tasks and chosen by switchCase. Case 0 completes a
 * RemoteLoggingConfigTask. Any other value treats the task as a MediaUrlTemplatesTask,
 * resubscribes its URL builder to channel list changes and completes it.
 */
package com.symerex.client.connect.core.sequencer.tasks

import app.captions.MediaUrlBuilder
import androidx.media3.exoplayer.m0_2
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.epg.ActionDispatcher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.schedulers.Schedulers

class TaskRunnable(private val task: SequencerTask, private val switchCase: Int) : Action {
    override fun run() {
        when (switchCase) {
            // The task's type must match the case, or the cast throws ClassCastException.
            0 -> (task as RemoteLoggingConfigTask).taskComplete()
            else -> {
                val mediaUrlTemplatesTask = task as MediaUrlTemplatesTask
                val manager: MediaUrlBuilder = mediaUrlTemplatesTask.mediaUrlManager
                val helper = manager.transportHelper
                // The previous subscription is disposed first, so the builder holds at most one
                // channel list subscription at a time.
                if (helper != null) {
                    helper.dispose()
                    manager.transportHelper = null
                }
                MediaUrlBuilder.logDebug("Subscribe to Channel list changes")
                // The subscription runs on an IO thread, and the task completes right after
                // subscribing, without waiting for the first channel list.
                manager.transportHelper = (AppManager.getAppDependencies() as ConnectComponentImpl)
                    .epgManager
                    .channelsSubject
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        m0_2(manager, 1),
                        ActionDispatcher(3),
                        Functions.EMPTY_ACTION
                    )
                mediaUrlTemplatesTask.taskComplete()
            }
        }
    }
}
