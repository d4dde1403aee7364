/*
 * Routes filter overlay events: selecting a filter pushes a FilteredLiveFragment through the
 * layout's content host, and dismissing passes the filter button's id to
 * TransitionOverlayLayout.show.
 */
package com.symerex.client.connect.tv.live

import app.listeners2.FilteredLiveFragment
import com.symerex.client.connect.tv.FragmentNavigator

class TransitionOverlayCallbacks(private val layout: TransitionOverlayLayout) : FilterOverlayView.FilterListener {
    /**
     * contentHost must implement FragmentNavigator, or this cast throws ClassCastException.
     */
    override fun onFilterSelected() {
        (layout.contentHost as FragmentNavigator).pushUIFragment(FilteredLiveFragment(), true)
    }

    override fun onFilterDismissed() {
        // buttonFilter must be set before dismissal, or the !! throws a NullPointerException.
        TransitionOverlayLayout.show(layout, false, layout.buttonFilter!!.id);
    }


}
