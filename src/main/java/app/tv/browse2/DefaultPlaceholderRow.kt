/*
 * A SelectableListRow placeholder, created with no adapter through its protected constructor.
 */
package app.tv.browse2

class DefaultPlaceholderRow : SelectableListRow
{
	protected constructor() : super(null)
}
