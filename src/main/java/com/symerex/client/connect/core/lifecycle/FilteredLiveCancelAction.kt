package com.symerex.client.connect.core.lifecycle

import app.listeners2.FilteredLiveFragment
import com.symerex.client.connect.tv.FragmentNavigator
import rx.functions.Action0

/**
 * Merged alert callback; kind 5 is the cancel of a [FilteredLiveFragment] load error: the screen
 * with nothing to show is left.
 */
class FilteredLiveCancelAction(@JvmField val target: Any?, @JvmField val kind: Int) : Action0 {

    override fun call() {
        (((target as FilteredLiveFragment).uiFragmentInterface) as FragmentNavigator).doPop(true)
    }
}
