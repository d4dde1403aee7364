package app.series.info

import android.view.View
import com.symerex.client.connect.mobile.recordings.RecordingEpisodeBinder

/**
 * Click listener of episode rows, picked by [kind]. Kind 1: a recording episode row's details or
 * more-actions button asks the binder's listener for the actions sheet (item update type 2).
 * The other kinds' behaviour is not known from their call sites yet.
 */
class EpisodeClickListener(private val kind: Int, private val owner: Any, private val item: Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> (owner as RecordingEpisodeBinder).listener?.onItemUpdated(2, item)
            // Kind 2: a rating filter row of the filter list.
            2 -> (owner as app.filter.FilterAdapter).selectRating(item as filter.Filter)
            else -> throw UnsupportedOperationException("EpisodeClickListener kind $kind")
        }
    }
}
