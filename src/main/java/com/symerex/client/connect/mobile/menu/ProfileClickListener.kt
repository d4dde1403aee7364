/*
 * Handles a tap in the menu's profile list. Tapping the active profile only returns to the menu
 * list. Any other profile shows a progress dialog, asks MenuModel to switch and closes the drawer.
 */
package com.symerex.client.connect.mobile.menu

import android.view.View
import android.widget.AdapterView
import com.fortcollins.tv.platform.R

class ProfileClickListener(private val menuLayout: MenuLayout) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        with(menuLayout) {
            val profile = profiles[position]
            val profileId = profile.profile_id
            val profileManager = menuController.profileManager
            // Ids are compared ignoring case. The switch result arrives later through
            // MenuLayoutListener, which closes the dialog.
            if (profileId.equals(profileManager.activeProfileId, ignoreCase = true)) {
                showMenuList()
            } else {
                showProgress(dictionary.getResolvedString(R.string.profile_switch_user_message))
                menuController.switchProfile(profile.profile_id)
                drawerLayout!!.closeDrawers()
            }
        }
    }
}
