/*
 * Receives row actions together with the content item acted on, which may be null.
 */
package app.seasons

import androidx.leanback.widget.Action
import com.symerex.client.connect.core.datasources.ContentData

interface ItemActionListener {
    fun onItemAction(row: Action, item: ContentData?, requested: Boolean)
}
