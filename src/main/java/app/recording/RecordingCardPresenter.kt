/*
 * Builds accessibility descriptions for a recording card. The date view gets the title, secondary
 * text, quality, rating, the localized "on" string and the channel name, joined with colons. The
 * title view then gets a subscription phrase, the record button label and that date description.
 */
package app.recording

import app.localization.LocalizedStrings
import app.ui.content.OptionsItemMetadata as RecordOptionsItemMetadata
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.RecordingItemViews
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import binders.RecordOptionsBinder

class RecordingCardPresenter : RecordOptionsBinder(2) {
    override fun bindOverlay(
        vh: RecordingItemViews,
        metadata: RecordOptionsItemMetadata) {
        // Every string lookup below casts target to LocalizedStrings and throws if it is some
        // other type.
        val target = this.target
        vh.dateView?.contentDescription = StringUtils.concat(
            metadata.titleText, ":",
            metadata.secondaryText, ":",
            metadata.qualityText, ":",
            metadata.rating, ":",
            (target as LocalizedStrings).getResolvedString(R.string.accessibility_on),
            metadata.channelName
        )

        // A purchased item reads "subscribed" only when unsubscribed content is shown and
        // otherwise adds nothing; an unpurchased item always reads "subscription required".
        val subsText = when {
            metadata.isPurchased -> {
                if (ClientUtils.getShowUnsubscribedContent()){
                    (target as LocalizedStrings).getResolvedString(R.string.subscribed_text)
                } else ""
            }
            else -> {
                (target as LocalizedStrings).getResolvedString(R.string.subscription_required_text)
            }
        }

        // This reads dateView's description back, so it depends on the assignment above having run
        // first; with no dateView that part is null.
        vh.title()?.contentDescription = StringUtils.concat(
            subsText,
            (target as LocalizedStrings).getResolvedString(R.string.record_button_title),
            vh.dateView?.contentDescription)
    }
}
