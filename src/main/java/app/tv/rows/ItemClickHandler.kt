/*
 * Handles a click on a content tile. It logs the click with the resolved block and the holder's
 * count, then either starts playback or navigates to the content through a deep link.
 */
package app.tv.rows

import android.app.Activity
import android.view.View
import app.badge.ui.BadgeItemView
import app.layout.FilterStage
import app.deeplink.DeepLinkUrls
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.mobile.playback.MobileZaldaFen

/**
 * OnClick Launch a content item.
 *
 * See [MobileZaldaFen.resolvePlayback]
 *
 */
class ItemClickHandler(private val owner: ContentBinder<*>, private val loggingDecorator: FilterStage?, private val item: ContentData, private val holder: BadgeItemView, private val context: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        val block = loggingDecorator?.resolve()
        ContentBinder.logContentClick(item, block, loggingDecorator, holder.getCount())
        // With a null stage or block the community is empty, so the choice of playback then rests
        // on the isLiveOrResumable check for that empty value and on PlaybackEligibility.canPlay.
        val community = block?.community ?: ""
        if (ContentBinder.isLiveOrResumable(community) || PlaybackEligibility.canPlay(item)) {
            MobileZaldaFen.resolvePlayback(context, item, null, true)
        } else {
            DeepLinkUrls.navigateToContent(context, item, null)
        }
    }
}
