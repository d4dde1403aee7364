package t0

import androidx.leanback.widget.Action
import app.listeners2.InlineModuleBinder
import app.seasons.ItemActionListener
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Merged callback; kind 12 is the action row of the inline info modules bound by an [InlineModuleBinder].
 */
class InlineModuleActionListener(@JvmField val target: Any?, @JvmField val kind: Int) : ItemActionListener {

    override fun onItemAction(row: Action, item: ContentData?, requested: Boolean) {
        // Action 1 plays the item, as on the details rows; the binder decides live or not.
        if (row.id == 1L && item != null) {
            (target as InlineModuleBinder).openDetails(item)
        } else if (row.id == 2L && item != null) {
            // Action 2 (more info, view all episodes) hands the item to the screen, which opens its page.
            (target as InlineModuleBinder).listener?.onInlineContent(item)
        }
    }
}
