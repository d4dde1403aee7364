package app.series.info

import android.view.View
import androidx.leanback.widget.Action
import app.seasons.ContentRowPresenter
import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.mobile.recordings.RecordingEpisodeBinder

/**
 * Click listener of episode rows, picked by [kind]. Kind 1: a recording episode row's details or
 * more-actions button asks the binder's listener for the actions sheet (item update type 2).
 * Kind 0 opens a series page's episode row, kind 2 picks a rating filter, kind 3 plays a series' latest episode; other kinds are not known from their call
 * sites yet.
 */
class EpisodeClickListener(private val kind: Int, private val owner: Any, private val item: Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Kind 0: an episode row of a series page hands its episode to the page (item update type 2 opens it).
            0 -> (owner as EpisodeAdapterDelegate).adapter.onItemUpdated(2, (item as com.symerex.client.connect.core.models.EpisodeInfoModel).episode)
            1 -> (owner as RecordingEpisodeBinder).listener?.onItemUpdated(2, item)
            // Kind 2: a rating filter row of the filter list.
            2 -> (owner as app.filter.FilterAdapter).selectRating(item as filter.Filter)
            // Kind 3: the TV series panel's Play hands the series' latest episode to the panel's listener to play
            // (action 1, as the content panels' Play does).
            3 -> (item as SeriesRecordingModel).latestEpisode?.let {
                (owner as ContentRowPresenter<*, *>).rowItemListener.onItemAction(Action(1L), it, item.isLive())
            }
            else -> throw UnsupportedOperationException("EpisodeClickListener kind $kind")
        }
    }
}
