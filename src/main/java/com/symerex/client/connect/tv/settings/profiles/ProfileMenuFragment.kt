package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle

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

    /** Rebuilds the row from the loaded profiles. */
    fun refreshProfiles() {
        buildProfileMenu()
    }
}
