/*
 * Fills a ContentInfoHolder's playback header from a ContentData: channel number, titles, rating,
 * quality tag, airtime, logos and favorites icon. bind chooses where the program details come from
 * by content kind. Program and catch-up content use their own program data, VOD uses the content
 * itself, and live or recorded content uses either the media session's live program or an
 * asynchronous session-model fetch. The companion helpers each set the text, content description
 * and visibility of one group of views. announceHeader gathers the visible header text and sends
 * it through a 400 ms debounce before it is spoken, so rapid rebinding produces one announcement.
 */
package com.symerex.client.connect.tv.playback

import analytics.AnalyticsTracker
import android.view.View
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.core.ui.ProviderBranding
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import app.captions.MediaSessionHolder
import playback3.PlaybackSessionModelFetcher
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class PlaybackHeaderViewBinder {
    val logger = EventHub.getInstance()
    /**
     * Each text pushed here replaces any text still waiting; only text left unreplaced for 400 ms
     * is announced.
     */
    val voiceOverSubject = PublishSubject.create<String?>()

    private val contentBinder = ProviderBranding()
    /**
     * The pending session-model fetch from bind; bind cancels it first, so a slow fetch for
     * earlier content cannot overwrite the header for new content.
     */
    @JvmField
    var programSubscription: Subscription? = null

    /**
     * Subscribed when the binder is created and kept for its lifetime; the debounce delivers on
     * the computation scheduler, so announce runs off the main thread.
     */
    private val voiceOverSubscription = voiceOverSubject
            .debounce(400, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .subscribe { text: String? ->
                AppManager.mainController.voiceOver.announce(text!!)
            }

    fun announceHeader(holder: ContentInfoHolder?) {
        if (AppManager.mainController.voiceOver.isAnnounceEnabled && holder != null) {
            // Visible views contribute their content description when it is set, otherwise their
            // text; the series title reads its text directly because bindTitles puts the content
            // id in its content description.
            val text: String = StringUtils.listToSpacedString(
                    getVisibleText(holder.channelNumberText),
                    if (holder.seriesTitleText.visibility == View.VISIBLE) holder.seriesTitleText.text.toString() else null,
                    getVisibleText(holder.programInfoText),
                    getVisibleText(holder.mediaQualityText),
                    getVisibleText(holder.parentalRatingText),
                    getVisibleText(holder.airtimeText)
            )
            voiceOverSubject.onNext(text)
        }
    }

    fun bind(contentData: ContentData, playbackHeaderVH: ContentInfoHolder?) {
        // A missing holder leaves everything untouched, including any pending fetch.
        if (playbackHeaderVH == null) {
            return
        }
        programSubscription?.unsubscribe()
        programSubscription = null

        // This branch requires programData for program and catch-up content, and the channel is
        // looked up by its channel_id.
        if (contentData.dataType === ContentData.Type.PROGRAM || contentData.isCatchupEnabled) {
            val channel = AppManager.mainController.epgRepository.getChannelById(contentData.programData!!.channel_id)
            bindChannelName(channel, playbackHeaderVH)
            val programData = ContentDataFactory.fromProgram(contentData.programData!!)
            bindTitles(programData, playbackHeaderVH)
            bindTimeRange(contentData, playbackHeaderVH)
        } else if (contentData.isVod) {
            playbackHeaderVH.channelNumberText.visibility = View.GONE
            bindTitles(contentData, playbackHeaderVH)
        } else {
            var channel: EpgChannel? = null
            // Hidden or recorded content finds its channel through the recording's channel id; a
            // missing recording or empty id leaves channel null, so the channel number view stays
            // as it was.
            if (contentData.hidden || contentData.isRecording) {
                val recording = contentData.recording
                if (recording != null && !StringUtils.isEmpty(recording.channel_id)) {
                    channel = AppManager.mainController.epgRepository.getChannelById(recording.channel_id)
                }
            } else {
                channel = contentData.channelData
            }
            bindChannelName(channel, playbackHeaderVH)

            // Prefer the program that is currently playing when it belongs to this content.
            val playbackSessionModel = MediaSessionHolder.getInstance().getCurrentSessionInfo()
            var currentProgram: ProgramKey? = null
            playbackSessionModel?.let {
                it.liveContent?.let {
                    currentProgram = ProgramKey(it.programData)
                }
            }
            // The session's live program is used only when the session's primary content is this
            // same content, as when rebinding the header of the channel being watched.
            if (playbackSessionModel != null && currentProgram != null &&
                    playbackSessionModel.liveContent != null &&
                    playbackSessionModel.primaryContent?.contentId == contentData.contentId) {
                bindTitles(playbackSessionModel.liveContent, playbackHeaderVH)
                // The time range is shown for live content and hidden recordings but not for
                // visible recordings; the fetch result below follows the same rule.
                if (!contentData.isRecording || contentData.hidden) {
                    bindTimeRange(playbackSessionModel.liveContent, playbackHeaderVH)
                }
            } else {
                // Only INDIVIDUAL_RECORDING is fetched as a recording; every other kind is fetched
                // as live.
                val mediaType = if (contentData.dataType === ContentData.Type.INDIVIDUAL_RECORDING) MediaConstants.MEDIA_TYPE.RECORDING else MediaConstants.MEDIA_TYPE.LIVE
                // A recording without program data is described from the content itself, with no
                // fetch.
                if (MediaConstants.MEDIA_TYPE.RECORDING == mediaType && contentData.programData == null) {
                    bindTitles(contentData, playbackHeaderVH)
                    announceHeader(playbackHeaderVH)
                } else {
                    if (programSubscription != null) {
                        programSubscription!!.unsubscribe()
                    }
                    programSubscription = null
                    val sessionRequest = PlaybackSessionModelFetcher.SessionRequest(mediaType, contentData.contentId)
                    sessionRequest.withLogging = false

                    // Fetched on the io scheduler and bound on the main thread; on error only a
                    // log entry is written and the header keeps its earlier text.
                    programSubscription = PlaybackSessionModelFetcher(sessionRequest)
                            .fetchSessionModel()
                            .map<ContentData?> { playbackSessionModel -> playbackSessionModel.liveContent }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { program ->
                                        bindTitles(program!!, playbackHeaderVH)
                                        if (!contentData.isRecording || contentData.hidden) {
                                            bindTimeRange(program, playbackHeaderVH)
                                        }
                                        // Announced after binding, so the spoken text includes the
                                        // fetched titles.
                                        announceHeader(playbackHeaderVH)
                                    },
                                    { throwable ->
                                        logger.error("PlaybackHeaderViewBinder", "Failed to load $mediaType program data: $throwable")
                                    }
                            )
                }
            }
        }
        // Runs on every path, whether or not the program fetch has finished.
        NetworkLogoBinder.showContentLogo(contentData, playbackHeaderVH.channelLogo)

        // Show the favorites icon if the channel is one of the favorites.
        val favoritesIcon = playbackHeaderVH.favoriteIcon
        // Each path below loads the network identifier logo exactly once; the early returns only
        // skip hiding the favorites icon.
        if (ClientUtils.isFavoritesModeSupported) {
            val channelId = contentData.channelId
            if (StringUtils.isNotEmpty(channelId) &&
                    (AppManager.appDependencies as ConnectComponentImpl).favoritesManager.isFavorite(channelId!!)) {
                // Holders without a favorites icon still get the logo.
                if (favoritesIcon == null) {
                    contentBinder.loadChannelLogo(playbackHeaderVH.networkIdentifierIcon, contentData)
                    return
                }
                favoritesIcon.visibility = View.VISIBLE
                contentBinder.loadChannelLogo(playbackHeaderVH.networkIdentifierIcon, contentData)
                return
            }
        }

        // Reached when favorites are unsupported, the channel id is empty, or the channel is not a
        // favorite.
        favoritesIcon?.visibility = View.GONE
        contentBinder.loadChannelLogo(playbackHeaderVH.networkIdentifierIcon, contentData)
    }

    companion object {
        private fun bindChannelName(channel: EpgChannel?, holder: ContentInfoHolder) {
            // A null channel leaves the channel number view unchanged, including its visibility.
            if (channel == null) {
                return
            }
            if (FeatureFlags.showChannelNumbers) {
                holder.channelNumberText.visibility = View.VISIBLE

                // The same formatted number is shown and spoken; the spoken form is the channel
                // name, the localized channel word, then the number.
                val humanReadableChannelIdentifier = AnalyticsTracker.formatChannelNumber(channel)

                holder.channelNumberText.setText(humanReadableChannelIdentifier)

                val networkConfig = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                val accessibilityText = StringUtils.listToSpacedString(
                        channel.name,
                        networkConfig.getResolvedString(R.string.accessibility_channel),
                        humanReadableChannelIdentifier)
                holder.channelNumberText.contentDescription = accessibilityText

            } else {
                holder.channelNumberText.visibility = View.GONE
            }

        }

        /**
         * The series title is shown only when it is non-empty, and a null title from
         * getTitleWithLanguage is treated as empty.
         */
        private fun bindTitles(data: ContentData, holder: ContentInfoHolder) {
            val titleText = ClientUtils.getTitleWithLanguage(data)
            val headerTitle = holder.seriesTitleText
            if (StringUtils.isNotEmpty(titleText)) {
                headerTitle.text = titleText
                headerTitle.visibility = View.VISIBLE
            } else {
                headerTitle.visibility = View.GONE
            }
            // The content id, not readable text, becomes this view's description.
            headerTitle.contentDescription = data.contentId
            val seriesTitle = titleText ?: ""

            val title: String
            val subtitleAccessibility: String
            // Content whose genres include "movies" gets only its year as subtitle; other content
            // gets season/episode and title, with a separate spoken form.
            if (data.genres != null && data.genres.contains("movies")) {
                title = MetadataTemplate.format(data, "{year}")
                subtitleAccessibility = title
            } else {
                title = MetadataTemplate.format(data, "{season_and_episode} - {title}")
                subtitleAccessibility = MetadataTemplate.format(data, "{season_and_episode_accessibility} - {title}")
            }

            val subtitle = holder.programInfoText
            // The subtitle is hidden when it is empty or equals the series title ignoring case:
            // series title "Title A" with subtitle "title a" shows one line.
            if (StringUtils.isNotEmpty(title) && title.lowercase() != seriesTitle.lowercase()) {
                subtitle.text = title
                subtitle.contentDescription = subtitleAccessibility
                subtitle.visibility = View.VISIBLE
            } else {
                subtitle.visibility = View.GONE
            }

            val parentalGuidanceRating = TokenTranslationMaps.translate(data, "parental_guidance_rating")
            val aspectRatioToken = TokenTranslationMaps.translate(data, "media_aspect_ratio")

            val parentalTag = holder.parentalRatingText
            // Always made visible, even when the translation yields no text.
            parentalTag.visibility = View.VISIBLE
            parentalTag.text = parentalGuidanceRating

            // The quality tag needs the client config flag and a label for the aspect ratio token
            // that is marked for display and has a text key.
            val showVideoQualityLabel = ServiceAccessor.getClientConfig().getBoolean("show_video_quality_tag")
            val qualityTag = holder.mediaQualityText
            if (showVideoQualityLabel) {
                val mediaQualityConfig = MediaAlertHelper.getMediaQualityLabel(aspectRatioToken)

                if (mediaQualityConfig != null && mediaQualityConfig.shouldDisplay && StringUtils.isNotEmpty(mediaQualityConfig.displayTextKey)) {
                    val networkConfig = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                    qualityTag.visibility = View.VISIBLE
                    // Both the shown text and the spoken text are resolved by key from the network
                    // config.
                    qualityTag.text = networkConfig.getStringByKey(mediaQualityConfig.displayTextKey)
                    qualityTag.contentDescription = networkConfig.getStringByKey(mediaQualityConfig.accessibilityTextKey)
                } else {
                    qualityTag.visibility = View.GONE
                }
            } else {
                qualityTag.visibility = View.GONE
            }
        }

        private fun bindTimeRange(data: ContentData, holder: ContentInfoHolder) {
            val program = data.programData
            if (program != null) {
                val timeRange = StringBuilder()
                // Program times are multiplied by 1000 before formatting, e.g. start_time 3600
                // becomes 3,600,000.
                timeRange.append(TimeUtils.formatRange(program.start_time * 1000, 0, program.end_time * 1000))
                val now = TimeUtils.formatDate(TimeUtils.now(), "MMM dd")
                val programDate = TimeUtils.formatDate(program.start_time * 1000, "MMM dd")
                // The date is appended only when the program's "MMM dd" differs from today's, so
                // programs airing today show just the range.
                if (!programDate.equals(now, ignoreCase = true)) {
                    timeRange.append(", ").append(programDate)
                }
                val timeDashWordReplacement: String = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                        .getResolvedString(R.string.accessibility_time_dash_replacement_word)
                val timeDisplayText = timeRange.toString()
                // Every hyphen, including the range separator, is replaced with a word for screen
                // readers.
                val accessibilityReadableTimeText = timeDisplayText.replace("-", timeDashWordReplacement)
                holder.airtimeText.text = timeDisplayText
                holder.airtimeText.contentDescription = accessibilityReadableTimeText

                holder.airtimeText.visibility = View.VISIBLE
            } else {
                // Without program data the airtime is hidden.
                holder.airtimeText.visibility = View.GONE
            }
        }

        /**
         * Returns null for views that are not visible, which keeps them out of the announcement; a
         * non-empty content description wins over the text.
         */
        private fun getVisibleText(view: TextView): String? {
            if (view.visibility == View.VISIBLE) {
                if (StringUtils.isNotEmpty(view.contentDescription)) {
                    return view.contentDescription.toString()
                }
                return view.text.toString()
            }
            return null
        }
    }
}
