package transition

import android.view.View
import android.view.ViewGroup

/**
 * A stand-in view drawn in place of a view that is moving between parents during a transition.
 */
interface GhostView {
    fun reserveEndViewTransition(group: ViewGroup, view: View)
}
