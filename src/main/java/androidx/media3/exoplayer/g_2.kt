package androidx.media3.exoplayer

import androidx.leanback.widget.ListRowPresenter
import app.catchup.CatchupFragment

/**
 * Main-thread step posted after catch-up rows arrive; [selector] picks the step.
 */
class g_2(val target: Any, val rowIndex: Int, val selector: Int) : Runnable {
    override fun run() {
        when (selector) {
            // The focused row gets back the tile column that was selected before the rows reloaded.
            1 -> {
                val fragment = (target as CatchupFragment.PreviewListener).fragment
                val holder = fragment.getRowViewHolder(rowIndex) as ListRowPresenter.ViewHolder?
                holder?.gridView?.selectedPosition = fragment.savedRowPosition
            }
            else -> throw IllegalStateException("g_2 run $selector")
        }
    }
}
