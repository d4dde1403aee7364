package app.catchup

import playback3.PlaybackSessionModel
import playback3.PlaybackSessionModelFetcher
import rx.Single
import rx.functions.Func1

/**
 * Once the catch-up recording of a program is known, fetches the playback session model for it
 * through [fetcher], which was set up with the recording request.
 */
class RecordingSessionFunc(private val fetcher: PlaybackSessionModelFetcher, val kind: Int) : Func1<Any?, Single<PlaybackSessionModel>> {
    override fun call(recording: Any?): Single<PlaybackSessionModel> = fetcher.fetchSessionModel().toSingle()
}
