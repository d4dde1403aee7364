/*
 * Builds the spoken content description for a recording options row. It joins title, secondary
 * text, quality, rating, channel and purchase label through StringUtils.buildContentDescription.
 */
package com.symerex.client.connect.mobile.recordings

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.RecordingItemViews
import com.symerex.client.util.StringUtils
import app.localization.LocalizedStrings
import app.ui.content.OptionsItemMetadata
import binders.RecordOptionsBinder

class RecordingAccessibilityBinder :  RecordOptionsBinder(2) {
    override fun bindOverlay(vh: RecordingItemViews, data: OptionsItemMetadata) {
        // The binder's target must implement LocalizedStrings; any other target makes this cast
        // throw ClassCastException.
        val localeStrings = target as LocalizedStrings
        val ratingString = localeStrings.getResolvedString(R.string.accessibility_rated) + " " + data.rating
        var audioDescription = data.channelName
        // An empty channel name yields an empty part rather than a lone on-prefix. For example,
        // channel "News" gives the on-string followed by " News".
        if (StringUtils.isEmpty(audioDescription) == false) {
            audioDescription = localeStrings.getResolvedString(R.string.accessibility_on) + " " + audioDescription
        } else {
            audioDescription = ""
        }
        val isBuyString = if (data.isPurchased) localeStrings.getResolvedString(R.string.accessibility_button) else ""
        val description = StringUtils.buildContentDescription(data.titleText,
                data.secondaryText,
                data.qualityText,
                ratingString,
                audioDescription,
                isBuyString)
        vh.container.contentDescription = description
    }
}
