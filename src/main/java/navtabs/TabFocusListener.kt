package navtabs

import android.view.View
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout

/** Tells the layout's tab listener which tab took focus; with animation on, that tab scales up. */
class TabFocusListener(private val config: LinearTabLayout.TabLayoutConfig, private val tab: NavTab, private val views: LinearTabLayout.TabItemViews) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) return
        config.tabClickListener?.onTabFocused(tab)
        // The animation fills after, so the focused tab stays scaled up until the next tab takes it.
        config.animationHolder?.let {
            it.view?.clearAnimation()
            it.view = views.itemView
            views.itemView.startAnimation(it.animation)
        }
    }
}
