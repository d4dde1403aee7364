/*
 * Connects a SearchFragment to InlineModules inline-content callbacks. The supplied rows
 * fragment's selected position decides whether the search bar shows while inline content is added,
 * and removing the inline view hides the bar. Selecting inline content pushes it through the
 * fragment's navigator and records the navigation. Dismissal rebinds the carousel row at
 * queuedCount.
 */
package search

import android.view.View
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ListRow
import app.callback.GuideRowView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ValueSupplier
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.modules.InlineModules
import rows.RowsSupplier
import com.adobe.mobile.Analytics

class SearchPageListener(
    val fragment: SearchFragment,
    supplier: RowsSupplier,
) : InlineModules.InlineListener() {
    /**
     * Kept as a ValueSupplier so get and addView read the current rows fragment on each call
     * rather than a fixed one.
     */
    val supplier: ValueSupplier<RowsSupportFragment?> = supplier

    override fun get(): RowsSupportFragment? {
        return supplier.get()
    }

    override fun addView(inlineContainer: GuideRowView) {
        val activity = supplier.get()
        // A missing rows fragment counts as -1. The bar is hidden only when the selection is past
        // row 0: position 0 or -1 shows it, and position 2 hides it.
        val currentLevel = activity?.selectedPosition ?: -1

        if (fragment.searchViews != null) {
            val visibility = if (currentLevel > 0) View.GONE else View.VISIBLE
            fragment.searchViews!!.searchBar.visibility = visibility
        }
        EventHub.getInstance().currentContent.updateContentData(fragment.contentData)
        // Reports the fragment's screen name as the tracked state each time inline content is
        // added.
        Analytics.trackState(fragment.screenName, null)
    }

    override fun onInlineContent(contentData: ContentData) {
        (fragment.uiFragmentInterface as FragmentNavigator).pushContent(contentData, null)
        fragment.recordItemNavigation(contentData, fragment.selectedRow, fragment.queuedCount)
    }

    override fun removeView(inlineContainer: GuideRowView) {
        if (fragment.searchViews != null) {
            fragment.searchViews!!.searchBar.visibility = View.GONE
        }
    }

    override fun onInlineDismissed() {
        val rowsAdapter = fragment.rowsAdapter
        // The row at queuedCount is rebound only when it is an ListRow; any other row type is left
        // untouched.
        if (rowsAdapter.get(fragment.queuedCount) is ListRow) {
            val carouselRow = rowsAdapter.get(fragment.queuedCount) as ListRow
            fragment.customRowPresenter?.bindRow(carouselRow)
        }
    }
}
