package app.seasons

import androidx.leanback.widget.a_2
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Callback for actions on a row item; the item may be null.
 */
interface ItemActionListener {
    fun onItemAction(row: a_2, item: ContentData?, requested: Boolean)
}
