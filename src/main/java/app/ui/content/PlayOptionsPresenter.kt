/*
 * Binds one play-option row for a piece of content. bindOptions picks texts by source (VOD; a
 * program with catchup, startover or live airing; or an individual recording), writes the title,
 * secondary, rating and quality-tag views, and packs the same values into an OptionsItemMetadata.
 * It then calls bindProgress, sets the content logo and passes the metadata to the subclass
 * through bindMetadata, so subclasses see finished values and can override what was written.
 * Subclasses also decide, through isCatchupEnabled, whether startover counts, and the click
 * listener is handed this presenter.
 */
package app.ui.content

import android.view.View

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

import app.support.utils.TimeFormatter
import app.purchase.ContentPurchaseChecker
import app.connect.component.ConnectComponentImpl

import java.util.Date

abstract class PlayOptionsPresenter {
    /**
     * Read at construction, so AppManager.appDependencies must already be a ConnectComponentImpl
     * when a presenter is created, or the cast throws.
     */
    @JvmField
    val stringResolver = (AppManager.appDependencies as ConnectComponentImpl).networkConfig

    abstract fun bindMetadata(viewHolder: PlayerViews, metadata: OptionsItemMetadata)
    abstract fun onItemClick(contentData: ContentData, isPlayable: Boolean)
    abstract fun isCatchupEnabled(): Boolean

    fun bindOptions(viewHolder: PlayerViews, isPlayable: Boolean, contentData: ContentData) {

        // The action button shows only when the user is out of home and the content is not
        // playable now. This is the exact negation of the isOOHPlayable value built below, and
        // INVISIBLE keeps the button's space in the row.
        var actionButtonVisibility = if (!(AppManager.appDependencies as ConnectComponentImpl).getProfileManager().isUserInHome && !PlaybackEligibility.isPlayableNow(contentData)) View.VISIBLE else View.INVISIBLE
        viewHolder.actionButton.setVisibility(actionButtonVisibility)

        viewHolder.yearView.setVisibility(View.GONE)
        // The listener receives the caller's isPlayable unchanged, independent of the eligibility
        // check above.
        viewHolder.rootView.setOnClickListener(ContentClickListener(this, contentData, isPlayable))

        // Each text starts empty and stays empty when no branch below matches, e.g. a program that
        // is neither catchup, startover nor airing.
        var titleText = ""
        var secondaryText = ""
        var qualityText = ""
        var channelName = ""
        var discontinuityText = ""
        var rating = ""
        var aspectRatio = ""
        // Defaults to the content id; only individual recordings replace it.
        var automationContentId = contentData.contentId
        if (contentData.refType.equals("vod")) {
            val vodData = contentData.vodData
            if (vodData != null) {
                val categories = contentData.categories
                // Uses the first category when there is one, else the subtype.
                channelName = if (StringUtils.hasItems(categories)) categories[0] else contentData.subtype
                // expires holds seconds, so it is scaled to milliseconds for Date.
                val expirationDate = TimeFormatter.formatShortDate(Date(vodData.expires * 1000))
                titleText = stringResolver.getResolvedString(R.string.play_option_vod_title)
                secondaryText = stringResolver.getStringWithReplacements(R.string.expiration_date_text, ImmutableMap.ofOne("{EXPIRATION_DATE}", expirationDate) as Map<String, String>)
                rating = vodData.child_protection_rating
                aspectRatio = vodData.media_aspect_ratio
            }
        } else if (contentData.dataType === ContentData.Type.PROGRAM) {
            val programData = contentData.programData
            val channelData = AppManager.mainController.getEpgRepository().getChannelById(programData.channel_id)
            channelName = if (null != channelData) channelData.name else ""
            // Order decides the label: catchup first, then startover only when the subclass
            // enables catchup, then live. Catchup and startover both use the catchup title with an
            // expiration text.
            if (contentData.isCatchupPlayable) {
                // Example: end_time 3600 and catchup_duration 86400 seconds give 90000 seconds, or
                // 90,000,000 ms, formatted as a short date.
                val expirationDate = TimeFormatter.formatShortDate(Date(1000 * (programData.end_time + programData.catchup_duration)))
                titleText = stringResolver.getResolvedString(R.string.play_option_catchup_title)
                secondaryText = stringResolver.getStringWithReplacements(R.string.expiration_date_text, ImmutableMap.ofOne("{EXPIRATION_DATE}", expirationDate) as Map<String, String>)
            } else if (contentData.isStartoverEnabled && isCatchupEnabled()) {
                // Unlike catchup, the startover end is shown as a time of day in h:mm a form, not
                // as a date.
                val expirationDate = TimeUtils.formatTime(MediaAlertHelper.getStartoverAvailabilityEnd(programData) * 1000, "h:mm a")
                titleText = stringResolver.getResolvedString(R.string.play_option_catchup_title)
                secondaryText = stringResolver.getStringWithReplacements(R.string.expiration_date_text, ImmutableMap.ofOne("{EXPIRATION_DATE}", expirationDate) as Map<String, String>)
            } else if (contentData.isAiringNow) {
                // Integer division truncates: 1000 seconds before end_time gives 16 minutes, not
                // 17.
                val minutesLeft = ((programData.end_time - TimeUtils.currentTimeSeconds()) / 60).toString()
                titleText = stringResolver.getResolvedString(R.string.play_option_in_progress_program_title)
                secondaryText = stringResolver.getStringWithReplacements(R.string.minutes_left_text, ImmutableMap.ofOne("{MINUTES_REMAINING}", minutesLeft) as Map<String, String>)
            }
            rating = programData.child_protection_rating
            aspectRatio = programData.media_aspect_ratio

            // If the program doesn't have an aspect ratio set, use the one set at channel level
            if (StringUtils.isEmpty(aspectRatio) && null != channelData) {
                aspectRatio = channelData.mediaAspectRatio ?: ""
            }
        } else if (contentData.dataType === ContentData.Type.INDIVIDUAL_RECORDING) {
            val recording = contentData.recording
            val channelData = AppManager.mainController.getEpgRepository().getChannelById(recording.channel_id)
            channelName = if (null != channelData) channelData.name else ""

            // Completed recordings name the channel in the title. They show either an expiry or,
            // when expiry_time is 0, the profile nickname; ongoing recordings always show the
            // nickname.
            if (RecordingUtils.isContentCompleted(contentData)) {
                titleText = stringResolver.getStringWithReplacements(R.string.play_option_completed_recording_title, ImmutableMap.ofOne("{CHANNEL_NAME}", channelName) as Map<String, String>)

                if (recording.expiry_time != 0L) {
                    secondaryText = TokenTranslationMaps.resolveToken(contentData, "recording_expiration_time")
                    // Less than 3 days before expiry, the subtitle takes the highlight color and
                    // its tag is set to true.
                    if (TimeUtils.daysUntil(recording.expiry_time * 1000) < 3) {
                        viewHolder.subtitleView.setTextColor(ClientUtils.getColorCompat(viewHolder.subtitleView.getContext(), R.color.highlight))
                        viewHolder.subtitleView.setTag(true)
                    }
                } else {
                    secondaryText = stringResolver.getStringWithReplacements(R.string.by_profile_name_text,
                            ImmutableMap.ofOne("{PROFILE_NAME}", RecordingUtils.getProfileNickName(contentData)) as Map<String, String>)
                }

                if (RecordingUtils.isDiscontinuity(recording)) {
                    viewHolder.genreView.setVisibility(View.VISIBLE)
                    // The discontinuity text is whatever the genre view already shows; this code
                    // makes the view visible but does not set its text.
                    discontinuityText = viewHolder.genreView.getText().toString()
                }
            } else if (RecordingUtils.isContentOngoing(contentData)) {
                titleText = stringResolver.getStringWithReplacements(R.string.play_option_in_progress_recording_title, ImmutableMap.ofOne("{CHANNEL_NAME}", channelName) as Map<String, String>)
                secondaryText = stringResolver.getStringWithReplacements(R.string.by_profile_name_text,
                        ImmutableMap.ofOne("{PROFILE_NAME}", RecordingUtils.getProfileNickName(contentData)) as Map<String, String>)
            }
            rating = recording.child_protection_rating
            aspectRatio = recording.media_aspect_ratio

            // If the program doesn't have an aspect ratio set, use the one set at channel level
            if (StringUtils.isEmpty(aspectRatio) && null != channelData) {
                aspectRatio = channelData.mediaAspectRatio ?: ""
            }
            // Recordings are identified by the literal recording joined with program_id, not by
            // the content id.
            automationContentId = StringUtils.concat("recording", recording.program_id)
        }

        viewHolder.title().setText(titleText)
        viewHolder.subtitleView.setText(secondaryText)
        // An empty rating falls back to the localized not-rated text, which both the view and the
        // metadata then carry.
        if (!StringUtils.isNotEmpty(rating)) {
            rating = stringResolver.getResolvedString(R.string.not_rated_text)
        }
        viewHolder.ratingView.setText(rating)

        // The quality tag needs the config flag, a label for the aspect ratio, shouldDisplay and a
        // non-empty display key. Otherwise the duration view goes INVISIBLE, keeping its space,
        // and qualityText stays empty.
        if (ServiceAccessor.getClientConfig().getBoolean("show_video_quality_tag")) {
            val mediaQualityLabel = MediaAlertHelper.getMediaQualityLabel(aspectRatio)
            if (null != mediaQualityLabel && mediaQualityLabel.shouldDisplay && StringUtils.isNotEmpty(mediaQualityLabel.displayTextKey)) {
                viewHolder.durationView.setVisibility(View.VISIBLE)
                viewHolder.durationView.setText(stringResolver.getStringByKey(mediaQualityLabel.displayTextKey))
                // The spoken quality text comes from a separate accessibility key, not from the
                // displayed text.
                qualityText = stringResolver.getStringByKey(mediaQualityLabel.accessibilityTextKey)
            } else {
                viewHolder.durationView.setVisibility(View.INVISIBLE)
            }
        } else {
            viewHolder.durationView.setVisibility(View.INVISIBLE)
        }

        // isOOHPlayable is true when the user is in home or the content is playable now;
        // isPurchased takes ContentPurchaseChecker.isPurchasable.
        val metadata = OptionsItemMetadata(
                (AppManager.appDependencies as ConnectComponentImpl).getProfileManager().isUserInHome || PlaybackEligibility.isPlayableNow(contentData),
                ContentPurchaseChecker.isPurchasable(contentData),
                titleText,
                secondaryText,
                qualityText,
                channelName,
                discontinuityText,
                rating,
                automationContentId)

        bindProgress(viewHolder, contentData)

        val posterView = viewHolder.posterView
        NetworkLogoBinder.showContentLogo(contentData, posterView)

        // Called after every other bind, so the hook sees all views already filled.
        bindMetadata(viewHolder, metadata)

        // Expose the automation content ids as the row's content description
        if (!AppManager.mainController.voiceOver.isAnnounceEnabled) {
            viewHolder.rootView.setContentDescription(metadata.automationContentIds)
        }
    }

    /**
     * getResumeProgress returns progress at index 0 and length at index 1. Max is set before
     * progress because ProgressBar clamps progress to its current max, and zero or negative
     * progress hides the bar.
     */
    open fun bindProgress(playerViews: PlayerViews, contentData: ContentData) {
        val progressData = ClientUtils.getResumeProgress(contentData)
        val progress = progressData[0]
        val length = progressData[1]
        if (progress > 0) {
            playerViews.progressBar.setVisibility(View.VISIBLE)
            playerViews.progressBar.setMax(length)
            playerViews.progressBar.setProgress(progress)
        } else {
            playerViews.progressBar.setVisibility(View.GONE)
        }
    }

}
