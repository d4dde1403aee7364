/*
 * Supplies the recordings fallback for post-roll: NextEpisodeLoader wraps an instance in
 * Observable.defer and switches to it only when the VOD lookup emits nothing, so this query runs
 * only then.
 */
package com.symerex.client.connect.core.media.postroll

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.SeasonFilterPredicate
import com.symerex.client.connect.core.models.SeasonsModel
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import androidx.appcompat.widget.j_2
import rx.Observable
import rx.functions.Func0
import rx.schedulers.Schedulers

class NextRecordingFetcher(
    val loader: NextEpisodeLoader,
    val contentId: String,
    val seasonNumber: String,
    val nextEpisodeNumber: String
) :
    Func0<Observable<ContentData>> {
    override fun call(): Observable<ContentData> {
        EventHub.getInstance().debug("c", "Getting recording for next expected episode")
        // Recordings are filtered to the season and gathered into one list on the RxJava 3 side,
        // then bridged to an RxJava 1 Single. The list is flattened so each recording is tested,
        // and take(1) stops at the first match. With no match the stream completes empty.
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(
            SeasonsModel(
                contentId,
                RecordingManager,
                RecordingUtils
            )
                .recordingForSeason
                .filter(SeasonFilterPredicate(seasonNumber))
                .toList()
        )
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap { r -> Observable.from(r) }
            .filter { c ->
                NextEpisodeLoader.isNextExpectedEpisode(loader, c, nextEpisodeNumber)
            }
            .take(1)
    }
}
