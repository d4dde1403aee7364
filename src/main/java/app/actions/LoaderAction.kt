package app.actions

import com.symerex.client.connect.core.recording.ScheduledEpisodeLoader

/**
 * Finish actions of the loaders; [kind] 3 marks the scheduled-episode loader as no longer loading.
 * Other kinds have no known caller.
 */
class LoaderAction(private val target: Any, private val kind: Int) : io.reactivex.rxjava3.functions.Action {
    override fun run() {
        when (kind) {
            3 -> (target as ScheduledEpisodeLoader).loading = false
            else -> throw UnsupportedOperationException("LoaderAction kind $kind")
        }
    }
}
