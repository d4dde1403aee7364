/*
 * Lists the filters of a LiveFilterManager, marks the selected one and reports taps by position.
 * Rows are bound from getFilters() by index, so the item count and each bind both read the
 * manager's current list. Each row gets a FilterClickListener that passes its position on to the
 * OnFilterClickListener. The two typefaces are created in the first onCreateViewHolder, before any
 * row is bound.
 */
package epg.filter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.epg.LiveFilterManager
import com.symerex.client.connect.core.ui.TextViewEx
import com.symerex.client.connect.core.util.ClientUtils

internal class FilterAdapter(
    private val filterSettings: LiveFilterManager,
    val onEpgFilterClickListener: OnFilterClickListener
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    inner class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextViewEx

        init {
            titleView = view.findViewById<TextViewEx>(R.id.filter)!!
        }

        /**
         * Saved while the view still has its layout colors, so a row recycled from the selected
         * state can get them back.
         */
        val defaultTextColors = titleView.textColors
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        // The position indexes the manager's list directly, and a null entry throws here.
        val filter = filterSettings.getFilters()[position]!!
        val title: String? = filter.display_name
        val titleView: TextViewEx = holder.titleView
        titleView.text = title

        val selectedFilter = filterSettings.selectedFilter
        // With no selected filter, neither branch runs and the row keeps whatever typeface and
        // color it already had.
        if (selectedFilter != null) {
            if (selectedFilter == filter) {
                // Only the selected row is turned white; other rows get the layout's text color back.
                titleView.typeface = boldTypeface
                titleView.setTextColor(
                    ClientUtils.getColorCompat(
                        titleView.context, R.color.white
                    )
                )
            } else {
                titleView.typeface = regularTypeface
                titleView.setTextColor(holder.defaultTextColors)
            }
        }

        // The listener keeps the position from this bind, and a later bind replaces it.
        titleView.setOnClickListener(FilterClickListener(this, position))
    }

    override fun getItemCount(): Int {
        return filterSettings.getFilters().size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        if (boldTypeface == null || regularTypeface == null) {
            boldTypeface = Typeface.create("sans-serif-light", Typeface.BOLD)
            regularTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        }
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.filter_item, parent, false)

        return FilterViewHolder(itemView)
    }

    interface OnFilterClickListener {
        fun onFilterSelected(position: Int)
    }

    var boldTypeface: Typeface? = null

    var regularTypeface: Typeface? = null
}
