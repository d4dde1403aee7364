/*
 * Binds filter items into rows that each inflate two buttons. The item keyed filter_ratings_all
 * becomes the visible rating button, showing the rating label followed by the model's current
 * rating. Every other item becomes a visible genre button with its localized name, a
 * FilterFocusListener, and an underline when the genre is active. The presenter also holds focus
 * flags and a button reference that FilterFocusListener and FilterGridRowPresenter read and write.
 * Unbinding hides both buttons, so a recycled holder shows only what the next bind makes visible.
 */
package app.tv.browse2

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.AnimatedButton
import app.localization.LocalizedStrings
import filter.Filter
import filter.FilterModel

class FilterListPresenter(
        val filterModel: FilterModel,
        val dictionary: LocalizedStrings) : Presenter()
{

	companion object
	{

		// Sets or clears only the underline bit of the paint flags and leaves the other flags
		// unchanged.
		@JvmStatic
		fun applyStrikeThrough(holder: FilterListRowViewHolder,
							   strikeThrough: Boolean)
		{
			// For genre selection:
			// We want to underline the text only if it is not focused.
			if (strikeThrough && !holder.filterButton.isFocused())
			{
				holder.filterButton.paintFlags = holder.filterButton.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
			}
			else
			{
				holder.filterButton.paintFlags = holder.filterButton.getPaintFlags() and Paint.UNDERLINE_TEXT_FLAG.inv()
			}
		}
	}

	/**
	 * Every row holds both buttons, and onBindViewHolder decides which one becomes visible.
	 */
	class FilterListRowViewHolder : Presenter.ViewHolder
	{
		// Button for genre filter selection

		val filterButton: AnimatedButton

		// Button for rating filter selection

		val ratingFilter: AnimatedButton

		constructor(view: View) : super(view)
		{

			filterButton = view.findViewById<AnimatedButton>(R.id.genre_filter)!!

			ratingFilter = view.findViewById<AnimatedButton>(R.id.rating_filter)!!
		}
	}

	// Reference to the Rating Button.

	var genreButton: AnimatedButton? = null
	/**
	 * Set to true by FilterFocusListener when a genre button gains focus, and read by
	 * FilterGridRowPresenter to decide whether to scroll back on reattach.
	 */
	var hasRatingFocus = false
	/**
	 * Once a genre button has gained focus, later binds of the rating item also make the rating
	 * button focusable.
	 */
	var hasGenreFocus = false

	override fun onBindViewHolder(holder: Presenter.ViewHolder?, item: Any?)
	{

		val viewHolder = holder as FilterListRowViewHolder
		val filter = item as Filter
		val isRatingsAll = "filter_ratings_all" == filter.dictionaryKey

		if (isRatingsAll)
		{
			val ratingButton = viewHolder.ratingFilter
			genreButton = ratingButton

			val ratingDescText = dictionary.getStringByKey("filter_ratings")
			// The model must already hold a rating filter when the ratings item is bound.
			val ratings = filterModel.ratingFilter!!

			// Set rating filter text; append current rating filter to it.
			ratingButton.setText(ratingDescText + " " + dictionary!!.getStringByKey(ratings.dictionaryKey))
			ratingButton.setVisibility(View.VISIBLE)

			ratingButton.setOnClickListener(androidx.media3.ui.d_2(this, 9))

			ratingButton.setOnFocusChangeListener(com.symerex.client.connect.mobile.login.LoginFocusListener(this, 1))

			if (hasGenreFocus)
			{
				ratingButton.setFocusable(true)
			}
		}
		else
		{
			val genreFilterText = dictionary.getStringByKey(filter.dictionaryKey)
			val genreButton = viewHolder.filterButton
			genreButton.setVisibility(View.VISIBLE)
			genreButton.setText(genreFilterText)
			genreButton.setOnFocusChangeListener(FilterFocusListener(this, filter, viewHolder)!!)
			applyStrikeThrough(viewHolder, filterModel.isActiveGenre(filter))
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder
	{
		val inflater = LayoutInflater.from(parent.context)

		val view = inflater.inflate(R.layout.tv_filter_list_row_layout, parent, false)
		return FilterListRowViewHolder(view)
	}

	override fun onUnbindViewHolder(holder: Presenter.ViewHolder?)
	{

		val viewHolder = holder as FilterListRowViewHolder
		viewHolder.ratingFilter.setVisibility(View.GONE)
		viewHolder.filterButton.setVisibility(View.GONE)
	}
}
