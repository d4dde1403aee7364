/*
 * On focus, stores the tab's viewId in the presenter. On click, substitutes the presenter's scheme
 * into the deeplink and routes it.
 */
package app.mainmenu

import android.net.Uri
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout
import navtabs.NavTab

class NavTabListener(val presenter: MainNavPresenter) : LinearTabLayout.TabSelectionListener {
    override fun onTabFocused(tab: NavTab) {
        presenter.selectedTabId = tab.viewId
    }

    override fun onTabClicked(tab: NavTab) {
        val formattedDeeplink = tab.deeplink.replace("{scheme}", presenter.scheme)
        // Casting uiCallbacks to FragmentNavigator throws ClassCastException for any other host
        // type.
        presenter.deepLinkRouter.handleDeepLink(Uri.parse(formattedDeeplink), (presenter.uiCallbacks as FragmentNavigator).activity, false)
    }
}
