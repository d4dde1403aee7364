/*
 * An RxJava mapper that returns the response's recording list, or an empty list when it is null.
 */
package recordings2

import io.reactivex.rxjava3.functions.Function
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingsResponse

object RecordingsListMapper : Function<RecordingsResponse, List<Recording>> {
    override fun apply(t: RecordingsResponse): List<Recording> {
        return t.recording ?: emptyList()
    }
}
