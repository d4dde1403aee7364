package app.series.info

import android.view.View
import androidx.leanback.widget.Action
import app.terms.TermsOfUseFragment
import app.tv.browse2.ActionButtonPresenter
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.mobile.recordings.RecordingEpisodeBinder
import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController

/**
 * Click on a content tile; kind 4 is a multiview tile, whose channel goes to the screen's listener.
 */
class ContentClickListener(private val kind: Int, private val target: Any, private val channel: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Kind 0 is the series row's See more: the page shows the whole description in its info overlay (item update type 4).
            0 -> (target as SeriesInfoAdapter).activity.onItemUpdated(4, channel)
            // Kind 2 is a recorded episode row's Play: the binder's listener plays the episode (item update type 5).
            2 -> (target as RecordingEpisodeBinder).listener?.onItemUpdated(5, channel)
            4 -> (target as MultiviewChannelViewController).listener.onChannelSelected(channel as EpgChannel)
            // Kind 5 is an action button; action 2 opens the button's detail screen.
            5 -> (target as ActionButtonPresenter).actionListener.onContentChosen(Action(2L), channel as ContentData)
            // Kind 6 is the terms-of-use accept button: the agreement is stored and the welcome step finishes.
            6 -> (target as TermsOfUseFragment).termsHelper?.saveAgreement()
        }
    }
}
