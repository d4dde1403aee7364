package views

import android.view.View

/** Draws a view that got focus back from code in its focused state at once. */
fun View.applyFocusHighlight() {
    refreshDrawableState()
}
