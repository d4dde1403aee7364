/*
 * Callback for rating and genre selection changes.
 */
package filter

interface FilterListener {
    fun onRatingChanged(rating: Filter)
    fun onGenreChanged(genre: Filter)
}
