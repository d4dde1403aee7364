/*
 * An RxJava mapper that keeps only the first recording of a response: a null or empty recording
 * list yields Optional.None, otherwise Optional.Some of the first element.
 */
package recordings2

import io.reactivex.rxjava3.functions.Function
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingsResponse

object FirstRecordingMapper : Function<RecordingsResponse, Optional<Recording>> {
    override fun apply(eRecordingsResponses: RecordingsResponse): Optional<Recording> {
        val recording = eRecordingsResponses.recording?.firstOrNull()
        return recording?.let { Optional.Some(recording) } ?: Optional.None
    }
}
