/*
 * Builds the single row of main navigation tabs. Binding turns each item of a MainNavRow into a
 * NavTab and keeps only tabs that can show an icon or a label. It then inflates one view per kept
 * tab and wires up its focus and click handling. NavTabListener writes the focused tab's viewId
 * into selectedTabId. Both holder creation and binding pass that id to the layout as
 * desiredFocusViewId, so focus returns to the same tab after a rebind.
 */
package app.mainmenu

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ItemAlignmentFacet
import androidx.leanback.widget.RowPresenter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgClickListener
import com.symerex.client.connect.core.notification.NotificationHelper
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.tv.deeplink.TVDeeplinkHandler
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import navtabs.NavTab
import navtabs.TabFocusListener

/**
 * MainNavPresenter draws the main nav tab buttons.
 */
class MainNavPresenter(val uiCallbacks: ActivityHost, private val notificationHelper: NotificationHelper, val deepLinkRouter: TVDeeplinkHandler, val scheme: String) : RowPresenter() {

    /**
     * Assigned only in createRowViewHolder, and each new holder replaces the reference. Because it
     * is lateinit, reading it before any holder exists throws.
     */
    lateinit var currentViewHolder: MainNavPresenter.TabViewHolder
    /**
     * The value -1 means no tab focus has been recorded yet.
     */
    var selectedTabId = -1
    var firstTabId = -1

    /**
     * Tab ids missing from this map get a null icon, and an "icon" tab with a null icon is dropped
     * by the filter below. The "notification" tab is not looked up here. The "dvr" drawable is
     * later replaced by the active profile's avatar.
     */
    private val tabIcons = mapOf("home" to R.drawable.home_icon,
            "guide" to R.drawable.guide_icon,
            "shows" to R.drawable.shows_icon,
            "movies" to R.drawable.movies_icon,
            "settings" to R.drawable.settings_icon,
            "dvr" to R.drawable.default_avatar,
            "search" to R.drawable.search_icon,
            "apps" to R.drawable.apps_icon,
            "netflix" to R.drawable.icon_netflix,
            "now_playing" to R.drawable.now_playimg_icon,
            "tivoplus" to R.drawable.tivofree_icon,
            "sports" to R.drawable.sports_icon,
            "multiview" to R.drawable.multiview_icon)

    /**
     * Removes the row header and the select dimming effect for this row.
     */
    init {
        headerPresenter = null
        selectEffectEnabled = false
    }

    class TabViewHolder(view: View) : RowPresenter.ViewHolder(view) {
        val tabLayout: LinearTabLayout = view.findViewById(R.id.tv_main_tabs)!!
        init {
            val alignFacet = ItemAlignmentFacet()
            val adef = ItemAlignmentFacet.ItemAlignmentDef()
            // The facet is registered on the holder, so the enclosing leanback list aligns this
            // row using this -800 pixel offset.
            adef.itemAlignmentOffset = -800
            alignFacet.alignmentDefs = arrayOf(adef)
            setFacet(ItemAlignmentFacet::class.java, alignFacet)
        }
    }

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tv_nav_tab_layout, parent, false)
        currentViewHolder = MainNavPresenter.TabViewHolder(view)
        currentViewHolder.tabLayout.desiredFocusViewId = selectedTabId
        return currentViewHolder
    }

    override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(viewHolder, item)
        val tabHolder = viewHolder as MainNavPresenter.TabViewHolder
        val tabLayout = tabHolder.tabLayout
        // Rebinding the same holder would otherwise stack a second set of tabs on the old ones.
        tabLayout.removeAllViews()
        val mainNavRow = item as MainNavRow

        // A new listener is created per bind. It writes focus into this presenter and uses its
        // scheme and router on click.
        tabLayout.setTabListener(NavTabListener(this))
        val renderTabs = ArrayList<NavTab>()
        mainNavRow.menuItems.forEachIndexed { index, tab ->
            val navTab = if (tab.id == "notification") {
                val resId = when (notificationHelper.notificationState) {
                    NotificationHelper.NotificationState.UNREAD -> R.drawable.selector_icon_notification_badge
                    NotificationHelper.NotificationState.DISCOVERED -> R.drawable.selector_icon_notification
                    else -> R.drawable.ic_notification
                }
                NavTab(tab.id, tab.viewId, tab.displayElement,
                        tab.displayTextKey, tab.accessibilityTextKey, resId, tab.deeplink, tab.automationId,
                        notificationHelper.notificationState == NotificationHelper.NotificationState.NONE)
            } else
                NavTab(tab.id, tab.viewId, tab.displayElement,
                    tab.displayTextKey, tab.accessibilityTextKey, tabIcons[tab.id], tab.deeplink, tab.automationId)

            // Only show tabs with an icon or a tab with label text.
            if (navTab.displayElement == "icon" && navTab.icon != null || navTab.displayElement == "label")
                renderTabs += navTab
            // At index 0, renderTabs holds at most the first item, so renderTabs[0] is that item.
            // If the first item is filtered out, firstTabId keeps its earlier value, which starts
            // at -1.
            if (index == 0 && renderTabs.size > 0) firstTabId = renderTabs[index].viewId
        }

        renderTabs.forEach { menu ->
            val config = tabLayout.config
            // If config is null, no tab views are added. The wrap step still copes because
            // getChildAt then returns null and the assignments are null-safe.
            config?.apply {
                val tabView = LayoutInflater.from(tabLayout.context).inflate(R.layout.tab_view, tabLayout, false)
                val tabs = LinearTabLayout.TabItemViews(tabView)
                tabLayout.addView(tabView)
                // The id and tag let focus wiring, desiredFocusViewId and the "dvr" lookup below
                // find this view.
                tabView.id = menu.viewId
                tabView.tag = menu.id
                tabView.contentDescription = strings.getStringByKey(menu.accessibilityTextKey)
                // With an empty display text key, both the icon and the label keep their layout
                // defaults, even for icon tabs.
                if (StringUtils.isNotEmpty(menu.displayTextKey)) {
                    val isIconView = menu.displayElement == "icon"
                    val automationId = menu.automationId
                    val labelView = tabs.title
                    val icon = tabs.icon
                    if (isIconView && menu.icon != null) {
                        labelView.visibility = View.GONE

                        icon.setImageResource(menu.icon)
                        icon.contentDescription = automationId
                        icon.visibility = View.VISIBLE

                        // Only the notification branch passes the grayed flag, which is true when
                        // its state is NONE.
                        if(menu.grayed) {
                            icon.setColorFilter(ContextCompat.getColor(icon.context, R.color.gray), PorterDuff.Mode.MULTIPLY)
                        }
                    } else if (menu.displayElement == "label") {
                        icon.visibility = View.GONE

                        labelView.text = strings.getStringByKey(menu.displayTextKey)
                        labelView.contentDescription = automationId
                        labelView.visibility = View.VISIBLE

                    } else {
                        icon.visibility = View.GONE
                        labelView.visibility = View.GONE
                    }
                }

                // Each tab view gets its own focus and click listeners, bound to its NavTab and
                // its TabItemViews.
                tabView.onFocusChangeListener = TabFocusListener(this, menu, tabs)
                tabView.setOnClickListener(EpgClickListener(5, this, menu))
            }
        }

        // Wrap focus around: left of the first tab goes to the last one, right of the last goes to the first.
        if (tabLayout.wrapFocus && !renderTabs.isEmpty()) {
            // Children were added in renderTabs order. For example, with tabs A, B and C, moving
            // left from A goes to C and moving right from C goes to A.
            val firstTab = tabLayout.getChildAt(0)
            val lastTab = tabLayout.getChildAt(tabLayout.childCount - 1)
            firstTab?.nextFocusLeftId = renderTabs.last().viewId
            lastTab?.nextFocusRightId = renderTabs.first().viewId
        }

        // The placeholder avatar shows until loadAvatar fills the dvr tab's icon for the active
        // profile.
        val dvrView = tabLayout.findViewWithTag<View>("dvr")
        val dvrViews = if (dvrView != null) LinearTabLayout.TabItemViews(dvrView) else null
        dvrViews?.apply {
            icon.hierarchy.setPlaceholderImage(R.drawable.default_avatar)
            ProfileAvatarManager.loadAvatar((AppManager.getApplicationComponent() as ConnectComponentImpl)
                    .getProfileManager().activeProfile, icon, true, null)
        }

        // Applied again after the tabs are rebuilt, so the recorded id now points at a view
        // present in the layout.
        tabLayout.desiredFocusViewId = selectedTabId
    }
}
