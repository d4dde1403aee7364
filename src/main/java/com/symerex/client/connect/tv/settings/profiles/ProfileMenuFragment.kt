package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

/** The profile row embedded in a screen (the settings menu's "who is watching"). */
class ProfileMenuFragment : DefaultProfileMenuFragment() {
    var isTopLevelFragment = false
    var isProfileSelectionSettings = false
    var isFragmentInBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // In the settings the row marks the profile that is watching.
        highlightActiveProfile = isProfileSelectionSettings
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid keeps the focus at its last row; DOWN moves it on to the option below the row (the settings menu
        // fits its window, so its scroll view takes no DOWN).
        verticalGridView.setOnUnhandledKeyListener { event ->
            event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                FocusFinder.getInstance().findNextFocus(view.rootView as ViewGroup, view.findFocus(), View.FOCUS_DOWN)?.requestFocus() == true
        }
    }

    /** Rebuilds the row from the loaded profiles. */
    fun refreshProfiles() {
        buildProfileMenu()
    }
}
