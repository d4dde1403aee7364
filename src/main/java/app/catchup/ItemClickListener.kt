/*
 * Handles clicks on leanback item views and picks one of two paths by `kind`. With `I_CATCHUP` the
 * host must be a `CatchupFragment`: the click saves the grid selection, shows inline info and
 * records tile navigation and referrer data on `EventHub`. Any other `kind` treats the host as a
 * `SearchFragment`: the click records the selected row and its index, then publishes a selection
 * event. It then either launches an OTT deeplink for exclusive media or shows inline info through
 * the fragment's custom row presenter.
 */
package app.catchup

import androidx.fragment.app.Fragment
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.connect.component.ConnectComponentImpl
import app.tv.browse2.InlineRowPresenter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.SearchResultSelectedEvent
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ott.getExclusiveMedia
import search.SearchFragment

/**
 * The fragment's type must match `kind`, or the first click throws a `ClassCastException` at the
 * cast.
 */
class ItemClickListener(
        private val fragment: Fragment,
        private val kind: Int
) : OnItemViewClickedListener {

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder, item: Any?, rowViewHolder: RowPresenter.ViewHolder, row: androidx.leanback.widget.Row?) {
        when (kind) {
            I_CATCHUP -> {
                val catchupFragment = fragment as CatchupFragment
                // Throws ClassCastException if the row is not an Row, before any item check.
                row as Row
                // Items that are not `ContentData` are ignored in both branches once the row cast
                // has passed.
                if (item is ContentData) {
                    EventHub.getInstance().verbose("b", "view clicked item == {} ", item)

                    val viewHolder = rowViewHolder as CatchupRowPresenter.CatchupViewHolder

                    catchupFragment.savedRowPosition = viewHolder.gridView.selectedPosition
                    catchupFragment.previewController.showInlineInfoFor(viewHolder.inlineContainer, item, itemViewHolder.view, null)

                    // `indexOf` gives -1 when the row is not in `rows`, and that value is passed
                    // on unchanged.
                    EventHub.getInstance().navigationInfo.updateTileInfo(catchupFragment.rows.indexOf(row), item, "guide")
                    EventHub.getInstance().currentContent.fillTileSelectedContentInfo(item)
                    // These assignments come after `fillTileSelectedContentInfo`, so they replace
                    // whatever that call put in these two fields.
                    EventHub.getInstance().currentContent.ReferrerCategory = ContentInfo.ReferrerCategoryType.CATCHUP_EPG.value
                    EventHub.getInstance().currentContent.ReferrerModuleID = "No Module (EPG)"
                }
            }
            else -> {
                val searchFragment = fragment as SearchFragment
                row as Row
                if (item is ContentData) {
                    // This throws if the row is a `Row` but not a `ListRow`.
                    val listRow = row as ListRow
                    searchFragment.selectedRow = listRow
                    // `queuedCount` becomes the row's index in `rowsAdapter`, or -1 if the row is
                    // absent, and is then used as the position for `recordItemNavigation`.
                    searchFragment.queuedCount = searchFragment.rowsAdapter.indexOf(row)

                    val currentPosition = searchFragment.queuedCount
                    searchFragment.recordItemNavigation(item, listRow, currentPosition)
                    EventHub.getInstance().publish(SearchResultSelectedEvent())

                    // A non-null exclusive media selects the deeplink launch, and a null result
                    // falls back to inline info.
                    val media = getExclusiveMedia(item)
                    if (media != null) {
                        val activity = searchFragment.activity
                        // A detached fragment has no activity, so the click then ends without
                        // launching anything.
                        if (activity != null) {
                            (AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler
                                    .launchOtt(activity, item, media)
                        }
                    } else {
                        if (searchFragment.customRowPresenter != null) {
                            // The safe cast leaves `container` null for other holder types, so
                            // nothing is shown in that case.
                            val viewHolder = rowViewHolder as? InlineRowPresenter.InlineViewHolder
                            val container = viewHolder?.inlineContainer
                            container?.let { searchFragment.customRowPresenter!!.showInlineInfoFor(it, item, itemViewHolder.view, null) }
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Only 0 has a name; every other value selects the search branch.
         */
        private const val I_CATCHUP = 0
    }
}
