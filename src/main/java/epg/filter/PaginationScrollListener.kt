/*
 * Calls loadMoreAction when a scroll leaves the last item completely visible; for example, with 20
 * items it fires once item 19 is fully shown. It runs on every onScrolled callback while that
 * holds. It does nothing when there is no layout manager or the list is empty.
 */
package epg.filter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PaginationScrollListener(
    private val loadMoreAction: () -> Unit
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        val itemCount = layoutManager?.itemCount ?: 0

        // Position of the last completely visible child, or -1 if there is none
        val lastVisibleItemPosition =
            layoutManager?.findViewByPosition(layoutManager.findLastCompletelyVisibleItemPosition())
                ?.let { lastVisibleView ->
                    layoutManager.getPosition(lastVisibleView)
                } ?: -1

        if (layoutManager != null && itemCount > 0 && lastVisibleItemPosition == itemCount - 1) {
            loadMoreAction()
        }
    }
}
