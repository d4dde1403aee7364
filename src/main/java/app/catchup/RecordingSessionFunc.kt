package app.catchup

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.ContentRefResolver
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Recording
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import playback3.PlaybackSessionModel
import playback3.PlaybackSessionModelFetcher
import rx.Single
import rx.functions.Func1

/**
 * Builds the playback session model of a program's catch-up recording as for a DVR recording: the
 * recording's content with its resolved program goes through [DispatchAdapter] kind 5. A program
 * without a catch-up recording (Optional.None) ends in a RECORDING_NOT_FOUND_ERROR.
 */
class RecordingSessionFunc(private val fetcher: PlaybackSessionModelFetcher, val kind: Int) : Func1<Any?, Single<PlaybackSessionModel>> {
    override fun call(recording: Any?): Single<PlaybackSessionModel> {
        val rec = (recording as? Optional.Some<*>)?.value as Recording? ?: return Single.error(SimpleException(ErrorType.RECORDING_NOT_FOUND_ERROR))
        return RxJavaInterop.toV1Single(ContentRefResolver.resolveContent(null, rec.program_id, "program").flatMapObservable {
            DispatchAdapter(fetcher, 5).apply(ContentDataFactory.fromRecordingWithProgram(rec, it.programData, false)) as io.reactivex.rxjava3.core.Observable<PlaybackSessionModel>
        }.singleOrError())
    }
}
