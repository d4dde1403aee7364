/*
 * Turns a list of Recording into the list built from fetchRecordingsInBatches. It is a single
 * stateless shared instance.
 */
package com.symerex.client.connect.core.recording

object RecordingsListMapper : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(t: Any): Any {
        val list = t as List<com.symerex.client.rest.data.Recording>
        return RecordingManager.fetchRecordingsInBatches(list).toList()
    }
}
