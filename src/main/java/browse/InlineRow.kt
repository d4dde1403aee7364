package browse

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

/**
 * A titled row of cards that its own presenter shows inline, apart from the plain list rows.
 */
class InlineRow(header: HeaderItem?, adapter: ObjectAdapter) : ListRow(header, adapter)
