package com.symerex.client.connect.tv.modules

import androidx.leanback.app.RowsSupportFragment
import app.callback.GuideRowView
import app.listeners2.InlineModuleBinder
import app.mainmenu.ActivityHost
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.PlaybackCallbacks

/** Builds the inline info panel that opens under a clicked tile of a browse row. */
object InlineModules {

    @JvmStatic
    fun createInlineModule(host: ActivityHost, controller: PlaybackCallbacks, listener: InlineListener): InlineInfoModule =
        InlineInfoModule(listener, InlineModuleBinder(controller, host).also { it.listener = listener })

    /** The screen's side of the panel: its rows fragment and what to do as the panel comes and goes. */
    abstract class InlineListener {
        open fun get(): RowsSupportFragment? = null

        /** The panel was filled and shown in [rowView]. */
        open fun addView(rowView: GuideRowView) {}

        /** The panel in [rowView] was taken away. */
        open fun removeView(rowView: GuideRowView) {}

        open fun onInlineContent(content: ContentData) {}

        /** The panel was closed; the row that opened it may rebind its tiles. */
        open fun onInlineDismissed() {}
    }
}
