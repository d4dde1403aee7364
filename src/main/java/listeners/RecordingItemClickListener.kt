package listeners

import android.view.View
import androidx.leanback.widget.Action
import app.seasons.EpisodeInfoPresenter
import app.seasons.SeriesInfoPresenter
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.EpisodeInfoModel
import com.symerex.client.connect.core.models.SeriesRecordingModel

/**
 * The info button of an inline row: reports action 2 (more info) to the row listener. Kind 1 is an
 * episode row (presenter, model, view holder); kind 2 a series row (presenter, series, row model).
 */
class RecordingItemClickListener(val kind: Int, val presenter: Any, val item: Any?, val extra: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 1) {
            val model = item as EpisodeInfoModel
            val content = model.contentData ?: return
            (presenter as EpisodeInfoPresenter).rowItemListener.onItemAction(Action(2L), content, model.notifiable)
        } else {
            (presenter as SeriesInfoPresenter).rowItemListener.onItemAction(Action(2L), item as ContentData?, (extra as SeriesRecordingModel).isLive())
        }
    }
}
