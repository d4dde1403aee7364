package rows

import android.view.ViewGroup
import app.tvdetails.VerticalGridFragment

/**
 * The rows of the TV main menu (ad carousel, navigation tabs, recently watched). MainMenuFragment
 * selects rows by position and switches their focus off while the carousel owns the keys.
 */
class MenuRowsFragment : VerticalGridFragment() {
    val selectedRow: Int
        get() = selectedPosition

    fun selectRow(position: Int, smooth: Boolean) {
        setSelectedPosition(position, smooth)
    }

    /** While false, neither the grid nor any row in it can take focus. */
    fun setRowsEnabled(enabled: Boolean) {
        val grid = gridView ?: return
        grid.isFocusable = enabled
        grid.descendantFocusability =
            if (enabled) ViewGroup.FOCUS_AFTER_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }
}
