/*
 * Switches personalization to the user's model and, on non-TV devices, syncs recents with the
 * server. refreshModel reports whether a switch happened; without one, or on TV, the task
 * completes at once. Sync failures are logged and then swallowed, so no path here calls taskError.
 * A successful sync is handed to ActionRunnable. isCompleted treats the task as done whenever the
 * active model already differs from the local one.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.deferred.ActionRunnable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.util.DeviceUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete
import app.personalization.PersonalizationProxy as PersonalizationModelProxy

/**
 * Task that switches the personalization model to the user's one
 * and synchronizes the recents with the server.
 */
class PersonalizationTask(
    private val prefsModelProxy: PersonalizationModelProxy,
    context: Context
) : SequencerTask(context) {
    val logTag = "InitPersonalizationTask"

    override fun execute() {
        val ctx = context
        val proxy = prefsModelProxy
        // When the switch does not happen, the task completes at once.
        val switched: Boolean = proxy.refreshModel(ctx)
        if (switched) {
            EventHub.getInstance().debug(logTag, "Switched Underlying Personalization Model to User's.")
            val onError = object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    EventHub.getInstance().error(logTag, "Failed to synchronize Recents:$e")
                    EventHub.getInstance().error(
                        logTag, DeviceUtils.describeError(
                            e
                        )
                    )
                }
            }
            // doOnError logs the failure first, and then the wrapper with alwaysTrue turns it into
            // completion. A failed sync therefore reaches ActionRunnable rather than the error
            // consumer below. On TV the value is null, and no sync is attempted.
            val sync: Completable? =
                if (!AppManager.isTv()) CompletableOnErrorComplete(
                    Completable.fromSingle(
                        proxy.syncRecents()
                    )
                        .doOnError(onError), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()
                ) else null
            if (sync == null) {
                taskComplete()
            } else sync.subscribe(
                ActionRunnable(this, 4),
                object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        EventHub.getInstance().error(
                            logTag,
                            "Personalization Data Model failed to sync with taskError: {}",
                            throwable.localizedMessage
                        )
                        EventHub.getInstance().error(
                            logTag, DeviceUtils.describeError(
                                throwable
                            )
                        )
                        // The task completes rather than reporting an error, so a sync failure
                        // never fails the task.
                        taskComplete()
                    }
                }
            )
        } else {
            taskComplete()
        }
    }

    /**
     * Once the user's model has replaced the local one, the task counts as done.
     */
    override fun isCompleted(): Boolean =
         prefsModelProxy.model != prefsModelProxy.localModel
}
