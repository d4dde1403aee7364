/*
 * A plain ListRow taking a header and an adapter; its protected constructor passes a null adapter.
 */
package app.tv.browse2

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

class SpacerRow : ListRow
{
	protected constructor() : super(null)

	constructor(header: HeaderItem?, adapter: ObjectAdapter) : super(header, adapter)
}
