/*
 * A headerless ListRow with a mutable selectedIndex that starts at -1.
 */
package app.tv.browse2

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

open class SelectableListRow : ListRow
{
	var selectedIndex = -1
	constructor(adapter: ObjectAdapter?) : super(null, adapter)
}
