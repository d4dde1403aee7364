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
            // The snackbar is hidden once its display time has passed.
            24 -> (target as View).visibility = View.GONE
        }
    }
}
