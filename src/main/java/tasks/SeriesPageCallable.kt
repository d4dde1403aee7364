package tasks

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.SeriesRecordingDetailsResponse
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import java.util.concurrent.Callable

/**
 * Kind 6: loads the profile's series recordings. The v5.3 series endpoint answers in one
 * response, so the [next] cursor is kept only for the caller's paging.
 */
class SeriesPageCallable(val next: String?, val kind: Int) : Callable<SeriesRecordingDetailsResponse> {
    override fun call(): SeriesRecordingDetailsResponse {
        val api = RecordingManager.api
        return RxJavaInterop.toV3Single(api.api.getAllSeriesRecordingsV53(api.authToken, api.activeProfileId)).blockingGet()
    }
}
