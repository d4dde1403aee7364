/*
 * A leanback row holding the main nav items that MainNavPresenter turns into tabs.
 */
package app.mainmenu

import androidx.leanback.widget.Row
import com.symerex.client.connect.core.menu.MainNavDisplayItem

class MainNavRow(val menuItems: MutableList<MainNavDisplayItem>) : Row()
