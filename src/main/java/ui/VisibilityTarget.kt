package ui

/**
 * Something whose visibility can be set, with the View visibility constants.
 */
interface VisibilityTarget {
    fun setVisibility(visibility: Int)
}
