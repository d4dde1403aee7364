/*
 * Leanback presenter that shows PCD filter options as buttons in a horizontal row, with the
 * display name as text and a tick when the filter is selected. Each view holder wraps a
 * FilterButtonView and extends ModuleViewHolder, with the fragment as its carousel listener.
 * bindContent asks the FilterButtonRow's ArrayObjectAdapter to redraw only the changed item.
 */
package app.tv.browse2

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import app.pcd.PCDTVFragment
import app.pcd.PcdCarouselListener
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.pcd.PCDFilterData
import com.symerex.client.connect.tv.presenters.pcd.FilterButtonView

class ButtonFilterHorizontalPresenter(
    fragment: PCDTVFragment
) : Presenter() {
    /**
     * The fragment is kept only as a PcdCarouselListener and handed to every view holder created
     * here.
     */
    private val filterPresenter: PcdCarouselListener = fragment

    public override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        if (item is PCDFilterData) {
            val holder = viewHolder as ButtonFilterHorizontalItemVH
            holder.filterButtonView.filterTextView.text = item.displayName
            // Accessibility services announce the filter value, not the display name shown on
            // screen.
            holder.filterButtonView.filterTextView.contentDescription = item.filterValue

            if (item.isSelected) {
                holder.filterButtonView.tickImageView.visibility = View.VISIBLE
            } else {
                holder.filterButtonView.tickImageView.visibility = View.GONE
            }
        } else {
            EventHub.getInstance().warn("TAG", "Item is not of ContentData or Action Button type!")
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        // The view is built on the application context, not the parent's own context. A null
        // parent makes the !! throw.
        val view = FilterButtonView(context = parent!!.context.applicationContext)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        return ButtonFilterHorizontalItemVH(view)
    }

    public override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }

    inner class ButtonFilterHorizontalItemVH(val filterButtonView: FilterButtonView) : ModuleViewHolder(filterButtonView, filterPresenter) {

        override fun bindContent(data: PCDFilterData?, row: Row?, items: ArrayList<*>) {
            data?.let {
                val parentRow = row as FilterButtonRow
                val index = items.indexOf(it)
                (parentRow.adapter as androidx.leanback.widget.ArrayObjectAdapter).notifyArrayItemRangeChanged(index, 1)
            }
        }
    }
}
