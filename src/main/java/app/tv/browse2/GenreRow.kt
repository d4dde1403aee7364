/*
 * A SelectableListRow for genres, with or without an adapter.
 */
package app.tv.browse2

class GenreRow : SelectableListRow
{
	protected constructor() : super(null)
	constructor(adapter: androidx.leanback.widget.ObjectAdapter?) : super(adapter)
}
