/*
 * Builds a content item's subtitle label in a TextView. It resolves a finished, playable recording
 * and decides whether the item is scheduled or upcoming. It then appends a template token for that
 * state to the caller's subtitle builder, expands the result with MetadataTemplate behind the
 * language suffix, and renders one of three forms: text with a trailing recording icon, an expiry
 * line with a styled token and icon, or plain text. The subtitle StringBuilder is changed in
 * place, so callers see the appended tokens afterwards.
 */
package app.ui

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

object RecordingLabelBinder {

    @JvmStatic
    fun bindRecordingLabel(
        textView: TextView,
        data: ContentData,
        subtitle: StringBuilder,
        shouldShowTimes: Boolean
    ) {
        // The recording is chosen in one of three ways: a completed individual recording uses its
        // own recording; a shared ref uses the highest-expiry recording for its shared id;
        // anything else uses the program's recording, but only once that recording is finished.
        // The last two also require the eligibility check to pass.
        val recording: Recording? = when {
            data.dataType == ContentData.Type.INDIVIDUAL_RECORDING && RecordingUtils.isContentCompleted(data) -> data.recording
            data.refType == "shared_ref" -> {
                val eligibleInHome = when (PlaybackEligibility.isUserInHome()) {
                    false -> PlaybackEligibility.inHomeBasic
                    else -> PlaybackEligibility.outOfHomeBasic
                }
                when (eligibleInHome.canPlayContent(data)) {
                    true -> RecordingUtils.getHighestExpiryRecordingForSharedContent(data.sharedRefId)
                    else -> null
                }
            }
            else -> {
                val eligibleInHome = when (PlaybackEligibility.isUserInHome()) {
                    false -> PlaybackEligibility.inHomeBasic
                    else -> PlaybackEligibility.outOfHomeBasic
                }
                if (eligibleInHome.canPlayContent(data)) {
                    when (val r: Recording? = RecordingManager.findRecordingByProgramId(data.contentId)) {
                        null -> null
                        else -> if (RecordingUtils.isRecordingFinished(r)) {
                            r
                        } else {
                            null
                        }
                    }
                } else {
                    null
                }
            }
        }

        // A null refType counts as not shared.
        val isSharedRef = data.refType?.equals("shared_ref") ?: false
        // Any child airing now turns off both the scheduled and the upcoming labels.
        val hasAiringChild: Boolean = isSharedRef && data.getChildren().any() { childData ->
            childData.isAiringNow()
        }
        val upcomingOnSharedRef = if (isSharedRef) RecordingUtils.getUpcomingProgramsSorted(data) else null
        // Scheduled means no child is airing and the next scheduled start lies after the current
        // time.
        val isScheduled = !hasAiringChild &&
                RecordingUtils.getNextScheduledStartTime(data) > TimeUtils.currentTime()
        // Determine the text to show for scheduled/to-be-scheduled recordings.
        val scheduledFormatKey: String? = when {
            // Both null and "" mean no token, because the check below appends only non-empty keys.
            hasAiringChild -> null
            isScheduled -> {
                if (shouldShowTimes) {
                    "recording_scheduled_date_start_end_time"
                } else {
                    "recording_scheduled_date_time"
                }
            }
            (StringUtils.hasItems(upcomingOnSharedRef) || data.isFuture) && recording == null -> {
                if (shouldShowTimes) {
                    "upcoming_start_end_time"
                } else {
                    "upcoming_time"
                }
            }
            else -> ""
        }
        // For example, the key "upcoming_time" appends " • {upcoming_time}", which
        // MetadataTemplate.format then expands.
        if (scheduledFormatKey != null && StringUtils.hasText(scheduledFormatKey)) {
            subtitle.append(" • {$scheduledFormatKey}")
        }

        val text = String.format("%s%s",
                ClientUtils.getLanguageSuffix(data),
                MetadataTemplate.format(data, subtitle.toString()))
        val rendered: String
        // Default icon, which the expiry branch always uses because only the scheduled branch
        // changes it.
        var iconResId = R.drawable.icon_recorded
        if (isScheduled) {
            // "<icon/>" is a 7-character placeholder that the image span covers further down.
            rendered = text + " <icon/>"
            val builder = SpannableStringBuilder()
            if (isSharedRef) {
                val allRecordings = RecordingUtils.getRecordingsForSharedRef(data.sharedRefId)
                // Scheduled recordings are those with status "scheduled" that are still upcoming.
                val scheduledRecordings = allRecordings.filter {
                    it.recording_status?.equals("scheduled") == true && RecordingUtils.isUpcomingRecording(it)
                }
                // && binds tighter than ||. The series icon is shown if any scheduled recording's
                // series is recorded on its channel, or if there are no recordings at all and some
                // upcoming program's series is recorded on its channel.
                iconResId = if (scheduledRecordings.any {
                    RecordingUtils.isSeriesRecordedOnChannel(it.series_id, it.channel_id)
                } || StringUtils.isEmpty(allRecordings) &&
                        RecordingUtils.getUpcomingProgramsSorted(data).let { upcoming ->
                            StringUtils.hasItems(upcoming) && upcoming.any {
                                RecordingUtils.isSeriesRecordedOnChannel(it.series_id, it.channel_id)
                            }
                        }) {
                    R.drawable.recording_series_icon
                } else {
                    R.drawable.icon_recorded
                }
            } else {
                val programData = data.programData
                // Outside shared refs, the series icon needs a "program" ref with program data
                // whose series is recorded on its channel and which is still upcoming.
                iconResId = if (data.refType?.equals("program") == true &&
                        programData != null &&
                        RecordingUtils.isSeriesRecordedOnChannel(programData.series_id, programData.channel_id) &&
                        RecordingUtils.isUpcomingProgram(programData)) {
                    R.drawable.recording_series_icon
                } else {
                    R.drawable.icon_recorded
                }
            }
            builder.append(rendered)
            val imageSpan = CenteredImageSpan(textView.context, iconResId)
            val imageStart = rendered.indexOf("<icon/>")
            // The span runs from the placeholder's first index to that index + 7, so it covers
            // exactly "<icon/>".
            builder.setSpan(imageSpan, imageStart, imageStart + 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            textView.text = builder
        } else if (shouldShowTimes && recording != null && recording.expiry_time != 0L) {
            // This appends to a subtitle that already holds the caller's text, with no leading
            // space, unlike the scheduled token.
            subtitle.append("• {recording_expiration_time} ")
            val expiresText = String.format(
                    "%s%s",
                    ClientUtils.getLanguageSuffix(data),
                    MetadataTemplate.format(data, subtitle.toString()))
            val formattedExpiryText = expiresText + " <icon/>"
            // The styling spans cover the first place where the translated expiry token appears in
            // the formatted text.
            val expiryToken = TokenTranslationMaps.translateToken(data, "recording_expiration_time")
            val formattedExpirationString = SpannableString(formattedExpiryText)
            // expiry_time is multiplied by 1000 before daysUntil.
            val daysUntilExpires = TimeUtils.daysUntil(recording.expiry_time * 1000)
            // Fewer than 3 days left, for example 2, adds the highlight colour to the token.
            if (daysUntilExpires < 3) {
                val color = ClientUtils.getColorCompat(textView.context, R.color.highlight)
                val colorSpan = ForegroundColorSpan(color)
                formattedExpirationString.setSpan(colorSpan, formattedExpiryText.indexOf(expiryToken), formattedExpiryText.indexOf(expiryToken) + expiryToken.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // An italic span is applied to the token whatever the day count.
            val boldSpan = StyleSpan(Typeface.ITALIC)
            formattedExpirationString.setSpan(boldSpan, formattedExpiryText.indexOf(expiryToken), formattedExpiryText.indexOf(expiryToken) + expiryToken.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val imageSpan = CenteredImageSpan(textView.context, iconResId)
            val imageStart = formattedExpiryText.indexOf("<icon/>")
            formattedExpirationString.setSpan(imageSpan, imageStart, imageStart + 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            textView.setText(formattedExpirationString, TextView.BufferType.SPANNABLE)
        } else {
            // Neither scheduled nor showing an expiry, so the expanded text is set without spans.
            textView.text = text
        }
    }
}
