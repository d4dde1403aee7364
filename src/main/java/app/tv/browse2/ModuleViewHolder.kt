/*
 * Base view holder that keeps a PcdCarouselListener and leaves subclasses to fill their views from
 * filter data, a row and a list in bindContent.
 */
package app.tv.browse2

import android.view.View
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import app.pcd.PcdCarouselListener
import com.symerex.client.connect.core.pcd.PCDFilterData

abstract class ModuleViewHolder(itemView: View, val listener: PcdCarouselListener)
    : Presenter.ViewHolder(itemView)
{
	abstract fun bindContent(filterData: PCDFilterData?, rowItem: Row?, data: ArrayList<*>)
}
