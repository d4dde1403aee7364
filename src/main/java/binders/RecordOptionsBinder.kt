package binders

import android.view.View
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import app.purchase.ContentPurchaseChecker
import app.ui.content.OptionsItemMetadata
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.recording.RecordingItemViews
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

/**
 * Base for a record-option row, the recording counterpart of PlayOptionsPresenter: [bind] fills the
 * row from the program and hands the gathered values to [bindOverlay]. Kind 2 (the only one built)
 * resolves text through the network strings, held in [target].
 */
abstract class RecordOptionsBinder(val kind: Int) {
    @JvmField
    val target: Any = (AppManager.appDependencies as ConnectComponentImpl).networkConfig

    abstract fun bindOverlay(vh: RecordingItemViews, data: OptionsItemMetadata)

    /**
     * Title is the program title, the date view its start time, the duration view its rating and the
     * status view the quality tag (shown only when the quality tag feature is on).
     */
    fun bind(vh: RecordingItemViews, content: ContentData) {
        val strings = target as LocalizedStrings
        val program = content.programData
        val channel = if (program != null) AppManager.mainController.getEpgRepository().getChannelById(program.channel_id) else null
        val channelName = channel?.name ?: ""
        val titleText = content.title ?: ""
        val secondaryText = if (program != null) TimeUtils.formatTime(program.start_time * 1000, "h:mm a") else ""
        var rating = program?.child_protection_rating ?: ""
        if (!StringUtils.isNotEmpty(rating)) {
            rating = strings.getResolvedString(R.string.not_rated_text)
        }
        var qualityText = ""
        vh.statusView.visibility = View.INVISIBLE
        if (ServiceAccessor.getClientConfig().getBoolean("show_video_quality_tag")) {
            val label = MediaAlertHelper.getMediaQualityLabel(program?.media_aspect_ratio ?: "")
            if (label != null && label.shouldDisplay && StringUtils.isNotEmpty(label.displayTextKey)) {
                vh.statusView.visibility = View.VISIBLE
                vh.statusView.text = strings.getStringByKey(label.displayTextKey)
                qualityText = strings.getStringByKey(label.accessibilityTextKey)
            }
        }
        vh.title().text = titleText
        vh.dateView.text = secondaryText
        vh.durationView.text = rating
        NetworkLogoBinder.showContentLogo(content, vh.thumbnailView)
        val inHome = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager().isUserInHome
        bindOverlay(vh, OptionsItemMetadata(inHome || PlaybackEligibility.isPlayableNow(content), ContentPurchaseChecker.isPurchasable(content),
            titleText, secondaryText, qualityText, channelName, "", rating, content.contentId))
    }
}
