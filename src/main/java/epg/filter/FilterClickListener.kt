/*
 * Forwards a row click to the adapter's listener, together with the position captured when the row
 * was bound.
 */
package epg.filter

import android.view.View

internal class FilterClickListener(
    private val adapter: FilterAdapter, private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.onEpgFilterClickListener.onFilterSelected(position)
    }
}
