package androidx.appcompat.widget

import android.view.View
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity

/**
 * Runnable that runs one of several UI steps, chosen by taskType. target must be the type cast in
 * that branch.
 */
class v0_2(
    val target: Any?,
    val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            // The replaced header row is bound by now, so its views can be read again.
            13 -> (target as SeriesEpisodeDetailsActivity).updateHeaderLayout()
            // The filtered live batch ended, with or without windows: the spinner goes.
            16 -> ((target as app.listeners2.FilteredLiveFragment).tvController as com.symerex.client.connect.tv.TvControllerFragment).hideSpinner()
            // The snackbar is hidden once its display time has passed.
            24 -> (target as View).visibility = View.GONE
        }
    }
}
