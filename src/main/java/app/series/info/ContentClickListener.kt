package app.series.info

import android.view.View
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController

/**
 * Click on a content tile; kind 4 is a multiview tile, whose channel goes to the screen's listener.
 */
class ContentClickListener(private val kind: Int, private val target: Any, private val channel: EpgChannel) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            4 -> (target as MultiviewChannelViewController).listener.onChannelSelected(channel)
        }
    }
}
