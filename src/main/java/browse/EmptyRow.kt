package browse

import androidx.leanback.widget.Row

/**
 * A row with no items of its own; it holds a place in the rows adapter for a view its presenter
 * draws.
 */
class EmptyRow : Row()
