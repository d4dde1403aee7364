/*
 * Presents a row as an empty, non-focusable FrameLayout, so the row keeps its place in the list
 * while showing nothing.
 */
package app.tv.browse2

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.leanback.widget.RowPresenter

class EmptyRowPresenter : RowPresenter()
{

    // Empty view to reserve row position space
    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder
    {
        var itemView = FrameLayout(parent.getContext())
        itemView.setFocusable(false)
        return RowPresenter.ViewHolder(itemView)
    }

    /**
     * Returning false stops the default select effect from being applied to this blank row.
     */
    override fun isUsingDefaultSelectEffect(): Boolean
    {
        return false
    }
}
