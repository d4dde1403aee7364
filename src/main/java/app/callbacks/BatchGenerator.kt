package app.callbacks

import com.symerex.client.connect.core.recording.ScheduledEpisodeLoader
import io.reactivex.rxjava3.core.Emitter
import kotlin.jvm.internal.Ref

/**
 * Emits the scheduled episodes of one batch of series ids per call, page by page (pages start
 * at 1), and completes after the last batch.
 */
class BatchGenerator(
    private val batches: List<List<String>>,
    private val page: Ref.IntRef,
    private val loader: ScheduledEpisodeLoader
) : io.reactivex.rxjava3.functions.BiConsumer<Ref.IntRef, Emitter<ScheduledEpisodeLoader.ScheduledEpisodeBatch>> {
    override fun accept(state: Ref.IntRef, emitter: Emitter<ScheduledEpisodeLoader.ScheduledEpisodeBatch>) {
        if (page.element > batches.size) {
            emitter.onComplete()
            return
        }
        val batch = loader.requestScheduledEpisodes(batches[page.element - 1]).blockingGet()
        page.element++
        emitter.onNext(batch as ScheduledEpisodeLoader.ScheduledEpisodeBatch)
    }
}
