/*
 * Shows one row per filter and marks the active row in bold white. Each bind looks up the row
 * title in the localized strings by the filter's dictionary key, asks the shared FilterModel
 * whether the row is active, and gives the row a click listener built from this adapter and the
 * item. Genre lists and rating lists differ only in how they decide "active" and which listener
 * they attach. The two typefaces are created lazily on the first view holder creation and then
 * reused for every bind.
 */
package app.filter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import app.series.info.EpisodeClickListener
import app.series.info.GenreClickListener
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.TextViewEx
import com.symerex.client.connect.core.util.ClientUtils
import filter.Filter
import filter.FilterModel

class FilterAdapter(
    private val filterType: String,
    private val items: ArrayList<Filter>,
    private val filterModel: FilterModel
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {
    /**
     * Casting the app component throws ClassCastException if the component is not a
     * ConnectComponentImpl, so this adapter can only be built once that component is installed.
     */
    private val clientDictionary: LocalizedStrings = (AppManager.component as ConnectComponentImpl).networkConfig
    /**
     * Null until the first onCreateViewHolder; RecyclerView always creates a holder before binding
     * it, so binds see them set.
     */
    private var regularTypeface: Typeface? = null
    private var boldTypeface: Typeface? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val item = items[position]
        val title = clientDictionary.getStringByKey(item.dictionaryKey)
        val textView = holder.filterText
        textView.text = title
        var isSelected: Boolean
        // Only the exact string "Genre" selects genre mode; any other filterType, including a
        // different casing, is treated as a rating list.
        if (filterType == "Genre") {
            isSelected = filterModel.isActiveGenre(item)
            textView.setOnClickListener(GenreClickListener(3, this, item))
        } else {
            // Matching is by dictionary key, not object identity, so a rebuilt Filter with the
            // same key still shows as selected; with no rating active the left side is compared
            // with null.
            isSelected = item.dictionaryKey == filterModel.ratingFilter?.dictionaryKey
            textView.setOnClickListener(EpisodeClickListener(2, this, item))
        }
        if (isSelected) {
            textView.typeface = boldTypeface
            textView.setTextColor(ClientUtils.getColorCompat(textView.context, R.color.white))
        } else {
            // The typeface and the layout's own text color are restored, so a recycled view that
            // was once selected does not keep the white text color.
            textView.typeface = regularTypeface
            textView.setTextColor(holder.defaultTextColors)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        // Both typefaces are rebuilt if either is missing. Style 1 is Typeface.BOLD and 0 is
        // Typeface.NORMAL.
        if (boldTypeface == null || regularTypeface == null) {
            boldTypeface = Typeface.create("sans-serif-light", 1)
            regularTypeface = Typeface.create("sans-serif-light", 0)
        }
        // attachToRoot is false because RecyclerView adds the row view to the list itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.filter_item, parent, false)
        return FilterViewHolder(view)
    }

    /** A tapped genre goes through the model's delayed genre selection. */
    fun selectGenre(item: Filter) {
        filterModel.genreSubject.onNext(item)
    }

    /** A tapped rating applies at once; the rows are rebound so the bold mark moves to it. */
    fun selectRating(item: Filter) {
        filterModel.activateRating(item)
        // Every row is rebound because the previously selected row's position is not tracked.
        notifyDataSetChanged()
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val filterText: TextViewEx = itemView.findViewById<TextViewEx>(R.id.filter)!!
        /**
         * Captured when the holder is created, before any bind sets white, so it keeps the
         * layout's own colors for unselected rows.
         */
        val defaultTextColors = filterText.textColors
    }
}
