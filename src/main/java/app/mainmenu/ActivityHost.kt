package app.mainmenu

import android.app.Activity

/**
 * The TV screen host that pushes UI fragments over the playback layer; FragmentNavigator is the
 * implementation.
 */
interface ActivityHost {
    val activity: Activity

    fun pushUIFragment(uiFragment: TvBaseFragment?, animated: Boolean)
}
