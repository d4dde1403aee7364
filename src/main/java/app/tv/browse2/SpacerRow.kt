package app.tv.browse2

import androidx.leanback.widget.ListRow

/**
 * A list row with no adapter, used as a spacer between rows.
 */
class SpacerRow : ListRow
{
	protected constructor() : super(null)
}
