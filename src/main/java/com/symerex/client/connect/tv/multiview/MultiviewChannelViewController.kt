/*
 * Drives one multiview tile. BindUiCallback writes observed program content into the footer. A
 * focus change shows the footer again, restarts its fade timer and sends the focus flag to the
 * tile's media session as a custom audio action. Until playbackController is set, focus changes do
 * nothing, and releasePlayers releases its player and drops it.
 */
package com.symerex.client.connect.tv.multiview

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.media3.exoplayer.hls.n_2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.multiview.player.MultiViewPlaybackController
import com.symerex.client.connect.tv.multiview.viewmodel.MultiViewChannel
import ui.binding.MultiviewBinding

/**
 * One multiview tile: binds its channel's program metadata, fades the metadata footer out after
 * "multiview_metadata_fadeout_sec", and gives the audio to the tile that has focus.
 */
class MultiviewChannelViewController(
    var lifecycleOwner: LifecycleOwner?,
    val binding: MultiviewBinding,
    val listener: ChannelListener,
) {
    interface ChannelListener {
        fun onChannelSelected(channel: EpgChannel)
    }

    /** Shows the airing program's title and subtitle in the tile's footer. */
    class BindUiCallback(private val controller: MultiviewChannelViewController) : Observer<ContentData?> {
        /**
         * A null content sets both lines to empty text, so the previous program's title and
         * subtitle are cleared.
         */
        override fun onChanged(value: ContentData?) {
            val footer = controller.binding.footerBinding
            footer.tvProgramTitle.text = value?.title ?: ""
            footer.tvProgramDetails.text = value?.subtitle ?: ""
        }
    }

    var viewModel: MultiViewChannel? = null
    var playbackController: MultiViewPlaybackController? = null
    var fadeOutTask: Runnable? = null

    /**
     * At most one fade timer is pending: the previous task is removed before the new one is
     * posted. The config value is in seconds, so 5 becomes a 5000 ms delay.
     */
    fun scheduleMetadataFadeOut() {
        val root = binding.rootView
        fadeOutTask?.let { root.removeCallbacks(it) }
        val task = n_2(this, 14)
        fadeOutTask = task
        root.postDelayed(task, AppManager.component.clientConfig.getInt("multiview_metadata_fadeout_sec") * 1000L)
    }

    /** The focused tile plays its audio; the others are muted. */
    fun onFocusChanged(hasFocus: Boolean) {
        val controller = playbackController ?: return
        if (hasFocus) {
            binding.footerBinding.root.visibility = View.VISIBLE
            scheduleMetadataFadeOut()
        }
        // Guarded on sessionCallback, which SessionReadyCallback sets just before registering on
        // mediaController, so the lateinit controller is in place when the action is sent.
        if (controller.sessionCallback != null) {
            val extras = Bundle()
            extras.putBoolean("audioTrackState", hasFocus)
            controller.mediaController.transportControls.sendCustomAction("toggleAudioTrackCustomAction", extras)
        }
    }

    fun releasePlayers() {
        playbackController?.releasePlayer()
        playbackController = null
    }
}
