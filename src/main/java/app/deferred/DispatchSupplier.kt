package app.deferred

import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.core.recording.RecordingsViewModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Supplier

/**
 * Kind 0 expects an EpisodeState; any other kind expects a RecordingsViewModel.
 */
class DispatchSupplier(
    val target: Any,
    val kind: Int
) : Supplier<Any> {
    override fun get(): Any {
        return when(kind) {
            0 -> {
                val state = target as EpisodeState
                // Needs episode info already loaded; the series is looked up by the episode's
                // group key.
                val model = SeriesRecordingModel(state.episodeInfo!!.episode2.groupKey, state.imageUrl)
                // The model is stored on the state before loading so later steps can read it.
                state.seriesModel = model
                // An episode of no series (no group key) fails its series load, as it is built from a null id; the
                // episode's page stands without it.
                io.reactivex.rxjava3.core.Completable.defer { hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable(model.load()) }.onErrorComplete()
            }
            else ->  {
                val viewModel = target as RecordingsViewModel
                // Wraps the current usage value as it is when get runs, not a live query.
                Single.just(viewModel.recordingManager.getRecordingUsageSummary())
            }
        }
    }
}
