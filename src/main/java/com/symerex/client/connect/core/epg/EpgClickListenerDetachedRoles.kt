package com.symerex.client.connect.core.epg

import android.view.View
import app.series.info.EpisodeInfoDelegate
import com.symerex.client.connect.core.datasources.ContentData

/*
 * The episode header role of the merged EpgClickListener. No call site in the tree builds it, and
 * EpisodeInfoDelegate (the mobile episode header presenter) is absent, so it is kept here as it was,
 * out of the build, until that class exists; EpgClickListener serves the kinds its call sites use.
 */
internal class EpgClickListenerDetachedRoles(val kind: Int, val target: Any, val data : Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when(kind) {
            2 -> (target as EpisodeInfoDelegate).host.onContentAction(4, data as ContentData)
        }
    }
}
