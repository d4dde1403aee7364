package app.series.info

import android.app.Activity
import android.view.View
import app.deeplink.DeepLinkUrls
import app.tv.rows.ContentBinder
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.mobile.playback.MobileZaldaFen

/**
 * Click listener of a content cell, picked by [kind]. Kind 1: a cell of
 * privifen.HorizontalFreeScrollModule logs the click and launches its content, as
 * app.tv.rows.ItemClickHandler does without a filter stage.
 */
class ProfileClickListener(private val kind: Int, private val owner: Any, private val item: Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> {
                val content = item as ContentData
                ContentBinder.logContentClick(content, null, null, -1)
                if (PlaybackEligibility.canPlay(content)) {
                    MobileZaldaFen.resolvePlayback(v.context as Activity, content, null, true)
                } else {
                    DeepLinkUrls.navigateToContent(v.context as Activity, content, null)
                }
            }
            else -> throw UnsupportedOperationException("ProfileClickListener kind $kind")
        }
    }
}
