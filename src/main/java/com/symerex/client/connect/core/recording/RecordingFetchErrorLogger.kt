/*
 * Rx error consumer that logs a failed per-program recording fetch under RecordingManager.TAG with
 * the program id and throwable message.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub

class RecordingFetchErrorLogger(val programId: String) : io.reactivex.rxjava3.functions.Consumer<Throwable> {

    override fun accept(throwable: Throwable): Unit {
        EventHub.getInstance().error(RecordingManager.TAG, "Failed to fetch individual recording for program id '$programId' with error '${throwable.message}'")
    }

}
