/*
 * A SelectableListRow for ratings, with or without an adapter.
 */
package app.tv.browse2

class RatingRow : SelectableListRow
{
	protected constructor() : super(null)
	constructor(adapter: androidx.leanback.widget.ObjectAdapter?) : super(adapter)
}
