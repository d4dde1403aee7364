package com.symerex.client.connect.tv.live

import app.listeners2.FilteredLiveFragment
import com.symerex.client.connect.tv.FragmentNavigator

class TransitionOverlayCallbacks(private val layout: TransitionOverlayLayout) : FilterOverlayView.FilterListener {
    /**
     * The cast throws ClassCastException unless the layout's uiFragmentInterface is a
     * FragmentNavigator.
     */
    override fun onFilterSelected() {
        (layout.uiFragmentInterface as FragmentNavigator).pushUIFragment(FilteredLiveFragment(), true)
    }

    override fun onFilterDismissed() {
        layout.show(false, layout.buttonFilter.id);
    }


}
