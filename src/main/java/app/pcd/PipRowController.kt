package app.pcd

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.v0_2
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Presenter
import app.tv.browse2.PlaybackRow
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.presenters.DraweeCardView

class PipRowController(activity: FragmentActivity) {

    private val activity: Activity = activity

    lateinit var pipListRowPresenter: PlaybackRow

    private var epgEntry: EpgChannel? = null
    private var viewHolder: Presenter.ViewHolder? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val refreshRunnable = v0_2(this, 19)

    /**
     * Releases playback only when both a view holder and a controller exist, and clears the
     * controller so it is not released twice; the channel entry is cleared in every case.
     */
    fun releasePipView() {
        val holder = viewHolder
        if (holder != null) {
            val presenter = pipListRowPresenter
            val controller = presenter.playbackController
            if (controller != null) {
                controller.stopPlayback(holder.view as DraweeCardView)
                presenter.playbackController = null
            }
        }
        // Release the class variable
        epgEntry = null
    }

}
