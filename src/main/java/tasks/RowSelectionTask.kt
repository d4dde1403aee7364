package tasks

import app.mainmenu.MainMenuFragment

/**
 * Row work posted to the main thread; [kind] picks the action. Kind 1: once the main menu's rows
 * are bound, its rows fragment selects the row at [position] that the grid moved to; a task left
 * behind by a later move (the grid rests on another row) is dropped, so two posted tasks cannot
 * select each other's rows back and forth.
 */
class RowSelectionTask(val target: Any, val position: Int, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            1 -> (target as MainMenuFragment).rowsFragment?.takeIf { it.selectedRow == position }?.selectRow(position, false)
            else -> throw UnsupportedOperationException("RowSelectionTask kind $kind")
        }
    }
}
