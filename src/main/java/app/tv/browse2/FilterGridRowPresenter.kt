/*
 * A ListRowPresenter without the focus dimmer that marks a pending scroll whenever its row view is
 * detached. On the next attach, if the shared FilterListPresenter reports rating focus, it scrolls
 * the grid toward the current genre filter.
 */
package app.tv.browse2

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import filter.FilterModel

class FilterGridRowPresenter
(private val filterModel: FilterModel) : ListRowPresenter(1, false)
{

	var filterPresenter: FilterListPresenter? = null

	override fun onRowViewDetachedFromWindow(vh: RowPresenter.ViewHolder?)
	{
		hasPendingScroll = true
		super.onRowViewDetachedFromWindow(vh)
	}

	private var hasPendingScroll = false

	override fun onRowViewAttachedToWindow(vh: RowPresenter.ViewHolder?)
	{
		super.onRowViewAttachedToWindow(vh)
		if (hasPendingScroll && filterPresenter != null && filterPresenter!!.hasRatingFocus)
		{
			val gridRowViewHolder = vh as ListRowPresenter.ViewHolder
			// Scroll grid row to the position of the current genre filter.
			val filters = filterModel.loadFilters(filterModel.filterConfig.genres)
			// Example: a genre filter at index 3 of the loaded list gives scroll position 5. If
			// the filter is absent, indexOf returns -1 and the position is 1.
			val position = filters.indexOf(filterModel.genreFilter) + 2
			gridRowViewHolder.gridView.scrollToPosition(position)
		}
	}
}
