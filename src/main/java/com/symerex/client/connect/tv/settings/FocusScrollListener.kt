package com.symerex.client.connect.tv.settings

import android.view.View

/**
 * [View.OnFocusChangeListener] that scrolls the fragment's scroll view to a view when it gains focus.
 * @property fragment fragment whose scroll view is scrolled
 */
class FocusScrollListener(val fragment: SettingsMenuFragment) : View.OnFocusChangeListener {

    /**
     * Scrolls so that the top of the focused view lines up with the top of the scroll view.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            fragment.binding.scrollView.smoothScrollTo(0, view.top)
        }
    }
}
