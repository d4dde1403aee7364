package tasks

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.RecordingUsageSummary
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import java.util.concurrent.Callable

/**
 * Kind 6: loads the profile's recording usage summary (the DVR quota); [next] is the caller's
 * task id, sent as the request's app options.
 */
class SeriesPageCallable(val next: String?, val kind: Int) : Callable<RecordingUsageSummary> {
    override fun call(): RecordingUsageSummary {
        val api = RecordingManager.api
        return RxJavaInterop.toV3Observable(api.api.getRecordingUsageSummary(api.authToken, next, api.activeProfileId)).blockingFirst()
    }
}
