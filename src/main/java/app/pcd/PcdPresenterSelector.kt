/*
 * Chooses the Leanback row presenter for each item of a PCD browse page by its row type. Every
 * presenter is built once in init, using dimensions from the given context. Each one is then
 * shared by all rows of its type, so per-row settings such as the selected position are written to
 * the shared presenter each time it is chosen.
 */
package app.pcd

import android.content.Context
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import app.tv.browse2.DefaultPlaceholderRow
import app.tv.browse2.PosterRow
import app.tv.browse2.GenreRow
import app.tv.browse2.InlineRowPresenter
import app.tv.browse2.PlaybackRow
import app.tv.browse2.RatingRow
import app.tv.browse2.SpacerRow
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.presenters.ContentActionListener
import fullbleed.FullBleedPresenter

class PcdPresenterSelector(context: Context, fullBleedActionHandler: ContentActionListener) : PresenterSelector() {
    /**
     * Holds only the content, poster, filter and button-filter presenters; the full-bleed,
     * playback and empty-row presenters are returned by getPresenter but are not listed here.
     */
    private val presenters: Array<Presenter>

    private val fullBleedPresenter: FullBleedPresenter
    private val contentRowPresenter: InlineRowPresenter
    private val posterRowPresenter: InlineRowPresenter
    private val filterRowPresenter: InlineRowPresenter
    private val buttonFilterRowPresenter: InlineRowPresenter
    private val pipListRowPresenter: PlaybackRow
    private val emptyRowPresenter: ListRowPresenter

    init {
        // One header presenter is shared by the content, poster and playback rows; the two filter
        // rows get none.
        val headerPresenter = RowHeaderPresenter(R.layout.browse_row_header_layout, true)

        this.fullBleedPresenter = FullBleedPresenter(fullBleedActionHandler)
        this.contentRowPresenter = InlineRowPresenter()
        this.contentRowPresenter.setHeaderPresenter(headerPresenter)
        this.posterRowPresenter = InlineRowPresenter()
        this.posterRowPresenter.horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.poster_row_margin)
        this.posterRowPresenter.setHeaderPresenter(headerPresenter)

        this.filterRowPresenter = InlineRowPresenter(1)
        this.filterRowPresenter.horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.filter_row_margin)

        this.buttonFilterRowPresenter = InlineRowPresenter(1)
        this.buttonFilterRowPresenter.horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.button_filter_row_margin)

        this.pipListRowPresenter = PlaybackRow()
        this.pipListRowPresenter.horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.poster_row_margin)
        this.pipListRowPresenter.setHeaderPresenter(headerPresenter)

        // Leanback's ListRowPresenter(0, false): no focus zoom and no focus dimming.
        this.emptyRowPresenter = ListRowPresenter(0, false)

        this.presenters = arrayOf<Presenter>(contentRowPresenter, posterRowPresenter, filterRowPresenter, buttonFilterRowPresenter)
    }

    /**
     * Cases are tested top to bottom, so the specific row types are matched before the general
     * ListRow; null and unknown items get the content row presenter.
     */
    override fun getPresenter(item: Any?): Presenter? = when (item) {
        is PosterRow -> posterRowPresenter
        is DefaultPlaceholderRow -> {
            // Because the filter presenter is shared, this position holds for whichever
            // DefaultPlaceholderRow was looked up last.
            filterRowPresenter.selectedPosition = item.selectedIndex
            filterRowPresenter
        }
        is RatingRow -> {
            buttonFilterRowPresenter.selectedPosition = item.selectedIndex
            buttonFilterRowPresenter
        }
        is SpacerRow -> pipListRowPresenter
        is GenreRow -> {
            emptyRowPresenter
        }
        is ListRow -> contentRowPresenter
        is FullBleedPresenter.ModuleItem -> fullBleedPresenter
        else -> contentRowPresenter
    }

    override fun getPresenters(): Array<Presenter> {
        return presenters
    }
}
