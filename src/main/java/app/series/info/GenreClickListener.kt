package app.series.info

import android.view.View
import app.filter.FilterAdapter
import filter.Filter

/**
 * Click listener of a genre filter row; [kind] 3 is the genre row of [FilterAdapter], which hands
 * the tapped genre to its model.
 */
class GenreClickListener(private val kind: Int, private val owner: Any, private val item: Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        (owner as FilterAdapter).selectGenre(item as Filter)
    }
}
