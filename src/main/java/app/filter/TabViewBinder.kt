/*
 * Turns a selected tab into an icon-only tab. The text is hidden and an icon is shown, tinted with
 * the tab layout's text colors. For the DVR tab, the icon is the active profile's avatar; for any
 * other tab, flags is used as a drawable resource id. Tabs that are unselected or have flags of 0
 * or less are left unchanged.
 */
package app.filter

import android.view.View
import android.widget.TextView
import app.localization.LocalizedStrings
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.profile.ProfileAvatarManager

class TabViewBinder(private val dictionary: LocalizedStrings, private val profileManager: ProfileManager) {
    /**
     * Set the tint of the drawable icon to the text color, update views accordingly
     */
    fun bindTab(tabSpec: TabConfig.TabSpec, customTab: View, tabLayout: TabLayout) {
        val tabTextView = customTab.findViewById<TextView>(android.R.id.text1)!!
        // A positive flags value is required because, for non-DVR tabs, it is used as the drawable
        // resource id.
        if (tabSpec.selected && tabSpec.flags > 0) {
            val iconImageView = customTab.findViewById<SimpleDraweeView>(R.id.tab_icon)!!
            if (tabSpec.titleResId == R.id.dvr_tab) {
                // Show the active profile's avatar on the DVR tab.
                iconImageView.hierarchy.setPlaceholderImage(R.drawable.default_avatar)
                ProfileAvatarManager.loadAvatar(profileManager.activeProfile, iconImageView, true, null)
            } else {
                iconImageView.setImageResource(tabSpec.flags)
            }
            iconImageView.visibility = View.VISIBLE
            tabTextView.visibility = View.GONE
            // Using the tab text colors means the icon follows the same state colors the text
            // would have had.
            iconImageView.imageTintList = tabLayout.tabTextColors
        }
    }
}
