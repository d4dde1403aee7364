package rows

import app.tvdetails.VerticalGridFragment

/**
 * The rows of the TV main menu (ad carousel, navigation tabs, recently watched). MainMenuFragment
 * selects rows by position and keeps focus in the navigation row while it is selected.
 */
class MenuRowsFragment : VerticalGridFragment() {
    val selectedRow: Int
        get() = selectedPosition

    fun selectRow(position: Int, smooth: Boolean) {
        setSelectedPosition(position, smooth)
    }

    /**
     * While false the grid does not scroll, so the rows stay put while focus moves in the selected
     * row (the navigation tabs). Focus search stays on: leanback's switch for it also blocks the
     * rows' children from taking focus, and with it the tabs.
     */
    fun setRowsEnabled(enabled: Boolean) {
        gridView?.isScrollEnabled = enabled
    }
}
