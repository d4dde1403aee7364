/*
 * Rebinds a series row after its recording succeeds, then notifies the presenter's row listener.
 */
package app.seasons

import androidx.leanback.widget.Action
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.core.recording.RecordingListener

class SeriesRecordingCallback(val presenter: SeriesInfoPresenter, val viewHolder: SeriesInfoPresenter.SeriesViewHolder, val rowModel: SeriesRecordingModel, val contentData: ContentData) : RecordingListener {
    override fun onRecordingStateChanged(recordingState: Int, recorded: Boolean) {
        // Does nothing unless recorded is true; bindPoster runs before bindDetails, then Action 3
        // is sent with the live flag.
        if (recorded) {
            /* bind non-player UI */
            presenter.bindPoster(viewHolder, rowModel)
            presenter.bindDetails(viewHolder, rowModel)

            val action = Action(3L)
            presenter.rowItemListener.onItemAction(action, contentData, rowModel.isLive())
        }
    }
}
