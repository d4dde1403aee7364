/*
 * Supplies Rx sources by kind for loading episodes and upcoming recordings of a series. Kind 1
 * chains two deferred suppliers on the same EpisodeState. RecordingLoaderSupplier kind 0 builds
 * and loads episodesModel, and only after that completes does kind 0 here read its first season.
 * Any kind other than 0, 1 or 2 treats the target as a program id string.
 */
package app.deferred

import app.schedule.SortComparator
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.SeriesInfoModel
import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable
import java.util.Collections

class SeriesLoaderSupplier(
    val target: Any,
    val kind: Int
) : Supplier<Any> {
    override fun get(): Any {
        return when(kind) {
            0 -> {
                val state = target as EpisodeState
                // This throws NullPointerException if episodesModel has not been set, which is why
                // kind 1 orders the season load first.
                val seasonId = state.episodesModel!!.firstSeason
                EventHub.getInstance().debug("e", "Loading Initial set of episodes for season: $seasonId")
                // With no first season id, all episodes are loaded. Otherwise only the episodes of
                // that season are loaded.
                if (StringUtils.isEmpty(seasonId)) {
                    hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(state.episodesModel!!.allEpisodes)
                } else {
                    hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(state.episodesModel!!.getEpisodes(seasonId))
                }
            }

            1 -> {
                val presenter = target as SeasonPresenter
                val state = presenter.model
                val sourceLoad = io.reactivex.rxjava3.internal.operators.completable.CompletableDefer(
                    RecordingLoaderSupplier(state, 0) as Supplier<CompletableSource>
                )
                val initialEpisodes = io.reactivex.rxjava3.internal.operators.single.SingleDefer(
                    SeriesLoaderSupplier(state, 0) as Supplier<SingleSource<Any>>
                )
                // SingleDelayWithCompletable subscribes to the episode single only after the
                // season-source completable completes. An error from the completable skips the
                // episode load.
                SingleDelayWithCompletable(initialEpisodes, sourceLoad).toObservable()
            }
            2 -> {
                val model: SeriesInfoModel = target as SeriesRecordingModel
                val individualRec = RecordingUtils
                    .getUpcomingEpisodeRecordings(model.seriesId)
                // The recordings are sorted by SortComparator(4), and only the first is turned
                // into content data. With none, an empty observable is returned.
                if (StringUtils.isNotEmpty(individualRec)) {
                    EventHub.getInstance().debug(
                        "y",
                        "Series has Individually Scheduled Recordings. Finding first upcoming recording")
                    Collections.sort(individualRec, SortComparator(4))
                    Observable.just(ContentDataFactory.fromRecording(individualRec[0]))
                } else {
                    io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                }
            }
            else ->  {
                val programId = target as String
                RecordingManager.api
                    .fetchRecordedProgramDetails(programId)
            }
        }
    }
}
