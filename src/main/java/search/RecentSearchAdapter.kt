/*
 * Backs a list of recent search strings. The adapter holds its own mutable copy of the strings,
 * and RecentSearchController clears and refills that copy in place before calling
 * notifyDataSetChanged. Each row's text view gets its own click listener.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener

/**
 * Adapter to show recent search result.
 */
class RecentSearchAdapter(val recentSearchListener: RecentSearchController.RecentSearchListener, recentSearches: List<String>) : BaseAdapter() {

    /**
     * Exposed and mutable so the controller can replace its contents in place. The adapter never
     * reassigns it.
     */
    val recentSearches: ArrayList<String>

    init {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        this.recentSearches = ArrayList(recentSearches)
    }

    override fun areAllItemsEnabled(): Boolean {
        // Together with isEnabled, this marks every row as not enabled, so the list itself does
        // not treat rows as clickable items. Taps are handled by the listener on each row's text
        // view.
        return false
    }

    override fun isEnabled(position: Int): Boolean {
        return false
    }

    override fun getCount(): Int {
        return recentSearches.size
    }

    override fun getItem(position: Int): Any {
        return recentSearches.get(position)
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var recentView: View? = convertView
        // A recycled row is reused as it is. A new row is inflated with attachToRoot false because
        // the list view attaches it itself.
        if (recentView == null) {
            val inflater = LayoutInflater.from(parent.context)
            recentView = inflater.inflate(R.layout.tv_search_recent_row, parent, false)
        }

        val textView: TextView = recentView!!.requireViewById(R.id.recent_search_row_text)
        textView.text = recentSearches[position]
        textView.setOnClickListener(SeriesOptionsClickListener(this, 13))

        return recentView
    }
}
