/*
 * Reacts to focus changes on a genre filter button. On gaining focus it sets the presenter's
 * rating and genre focus flags, makes the presenter's stored button focusable, logs the filter,
 * publishes it to the model's genre subject and restyles the button. On losing focus it clears the
 * background. In both cases it then reapplies the underline for active genres.
 */
package app.tv.browse2

import android.graphics.Color
import android.view.View
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ClientUtils
import filter.Filter

class FilterFocusListener(
    private val presenter: FilterListPresenter,
    private val filter: Filter,
    private val filterViewHolder: FilterListPresenter.FilterListRowViewHolder) : View.OnFocusChangeListener
{

    override fun onFocusChange(v: View, hasFocus: Boolean)
    {
        var filterModel = presenter.filterModel
        val button = filterViewHolder.filterButton

        if (hasFocus)
        {
            presenter.hasRatingFocus = true
            presenter.hasGenreFocus = true

            presenter.genreButton?.setFocusable(true)
            EventHub.getInstance().debug("FilterModel", "onGenreFocused: $filter")
            filterModel.genreSubject.onNext(filter)
            button.setBackgroundColor(ClientUtils.getColorCompat(v.context, R.color.highlight))
            button.setBackground(ClientUtils.getDrawableCompat(button!!.context, R.drawable.background_genre_button))
        }
        else
        {
            button.setBackgroundColor(Color.TRANSPARENT)
            button.setBackground(null)
        }
        // applyStrikeThrough checks isFocused itself, so an active genre is underlined only while
        // its button is not focused.
        FilterListPresenter.applyStrikeThrough(filterViewHolder, filterModel.isActiveGenre(filter))
    }

}
