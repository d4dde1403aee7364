package com.symerex.client.connect.core.recording.seriesoptions

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The series options channel list: a click on a row toggles its channel in [selectionState], has
 * [presenter] rebind that row and tells the [dispatcher]'s owner (ClickActionListener kind 2).
 */
class SeriesOptionsAdapter(
    @JvmField val selectionState: ChannelSelectionModel,
    @JvmField val presenter: Presenter,
    @JvmField val dispatcher: Dispatcher?
) {
    class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /** Rebinds [count] rows from [position], with [payload] as for RecyclerView partial binds. */
    fun interface Presenter {
        fun notifyItemsChanged(payload: Any?, position: Int, count: Int)
    }

    /** Carries the callback that is told of selection changes. */
    class Dispatcher(@JvmField val owner: SeriesOptionsCallback)
}
