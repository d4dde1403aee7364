package com.symerex.client.connect.core.location

import app.mainmenu.MainMenuFragment
import app.tvdetails.ContentRowsFragment
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.connect.tv.playback.PlaybackController
import com.symerex.client.connect.tv.playback.PlaybackHelper
import rx.functions.Action0
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import modules.ItemPresenter
import modules.PresenterItem
import ui.actions.MovieDetailsState
import ui.actions.MovieInfoPresenter

/**
 * Action run on [owner], [kind] picking the step. Kinds with no handler here throw, so the gap
 * shows where it is dispatched.
 */
class ActionDispatcher(@JvmField val owner: Any, @JvmField val kind: Int) : Action0 {

    override fun call() {
        when (kind) {
            // The first DMA update of the start sequence ended: the update is repeated from now on.
            0 -> (owner as IpLocationManager).startDmaPolling()
            // The movie info of a details page loaded: the page shows it as its info row.
            2 -> {
                val state = owner as MovieDetailsState
                val activity = state.host as MovieDetailsActivity
                activity.content = state.movieInfo.getMovie2()
                @Suppress("UNCHECKED_CAST")
                val infoPresenter = MovieInfoPresenter(activity.recordingsManager) as ItemPresenter<Any, RecyclerView.ViewHolder>
                activity.items.add(PresenterItem<Any, ItemPresenter<Any, RecyclerView.ViewHolder>>(state.movieInfo, infoPresenter))
                activity.refreshUI(null)
                // As a series page's showContent: a page opened to play (a continue-watching
                // item) plays the movie once it has loaded.
                activity.configState.setContent(activity.content)
                activity.postContentUpdate()
            }
            // The start-over-expired alert of the phone player was closed: its media plays again.
            3 -> {
                val fragment = owner as MobilePlaybackFragment
                fragment.startPlayback(fragment.mediaUri, fragment.playbackConfiguration)
            }
            // The rows of a details screen finished loading: its first row is selected.
            4 -> (owner as ContentRowsFragment).setSelectedPosition(ContentRowsFragment.ROW_INDEX)
            // The start-over-expired alert of the TV player was closed: the live content plays.
            5 -> (owner as BackgroundPlaybackFragment).startPlayback(true)
            // The playback stop held back 2.5 s was not cancelled by a new state: the menu's
            // playback state is reset, as it is at once without network.
            6 -> ((owner as PlaybackController).listener as MainMenuFragment).resetPlaybackState()
            // The playback error alert was closed: the channel that played before comes back.
            7 -> (owner as PlaybackHelper).resumePreviousChannel()
            // The startover-expired dialog was confirmed: the stored playback task runs.
            9 -> (owner as Runnable).run()
            else -> throw UnsupportedOperationException("ActionDispatcher kind $kind for ${owner.javaClass.name}")
        }
    }
}
