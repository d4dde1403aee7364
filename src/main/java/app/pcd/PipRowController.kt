/*
 * Plays a live channel inside a card of a playback row, one card at a time. showPipView finds the
 * item's channel and releases any card shown before. It then starts playback through the
 * InlinePlayerController held by the row's PlaybackRow presenter. releasePipView stops that
 * playback and removes the controller from the presenter.
 */
package app.pcd

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.v0_2
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.ListRowPresenter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.playback.InlinePlayerController
import app.tv.browse2.PlaybackRow
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.presenters.DraweeCardView

class PipRowController(activity: FragmentActivity) {

    private val activity: Activity = activity

    /**
     * Must be assigned before it is read, either directly or by showPipView receiving a
     * ListRowPresenter.ViewHolder; reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var pipListRowPresenter: PlaybackRow

    private var epgEntry: EpgChannel? = null
    private var viewHolder: Presenter.ViewHolder? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val refreshRunnable = v0_2(this, 19)

    fun releasePipView() {
        val holder = viewHolder
        if (holder != null) {
            val presenter = pipListRowPresenter
            val controller = presenter.playbackController
            // Removing the controller means the next showPipView on this presenter starts with a
            // new InlinePlayerController.
            if (controller != null) {
                controller.stopPlayback(holder.view as DraweeCardView)
                presenter.playbackController = null
            }
        }
        // Release the class variable
        epgEntry = null
    }

    /**
     * Plays the live channel of [item] inside its card; a card shown before is released first.
     */
    fun showPipView(item: Any?, rowViewHolder: RowPresenter.ViewHolder?, itemViewHolder: Presenter.ViewHolder?) {
        // item must be a ContentData; anything else makes this cast throw.
        val channel = AppManager.mainController.getEpgRepository().getChannelById((item as ContentData).channelId)
        // If the card holder is missing or the channel is unknown, nothing changes and a card
        // already playing keeps playing.
        if (itemViewHolder == null || channel == null) return
        releasePipView()
        // The row's own presenter holds the controller, so the row and this view share it.
        if (rowViewHolder is ListRowPresenter.ViewHolder) pipListRowPresenter = rowViewHolder.listRowPresenter as PlaybackRow
        val controller = pipListRowPresenter.playbackController ?: InlinePlayerController()
        pipListRowPresenter.playbackController = controller
        viewHolder = itemViewHolder
        epgEntry = channel
        controller.startPlayback(activity, itemViewHolder.view as DraweeCardView, channel)
    }
}
