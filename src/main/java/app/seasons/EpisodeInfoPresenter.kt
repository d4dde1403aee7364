/*
 * Binds an episode's inline info row on a TV details screen: the play, OTT play, recording and
 * more-info buttons, the OTT provider icons, the accessibility descriptions and the poster and
 * metadata. bindDetails sets up the buttons, click handlers and focus links, and returns early for
 * TBA programs after the play buttons are bound. When playback is enabled, bindPoster first
 * updates EventHub's current content and scheduled-recording flag and sends an Analytics state. It
 * then hands the holder and model to EpisodeInfoBinder. The nested view holder finds each child
 * view once and exposes it through the EpisodeViewHolder and PlaybackStateMachine getters.
 */
package app.seasons

import com.adobe.mobile.Analytics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.RowPresenter
import app.images.EpisodeInfoBinder
import app.images.EpisodeViewHolder
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.EpisodeInfoModel
import com.symerex.client.connect.core.ott.getMediaForAsset
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import com.symerex.client.connect.core.recording.RecordingCallbackAdapter
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.AnimatedSimpleDraweeView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.tv.playback.InlinePlayerController
import com.symerex.client.connect.tv.playback.PlaybackStateMachine
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import listeners.RecordingItemClickListener
import app.localization.LocalizedStrings

/**
 * playbackEnabled picks the state passed to the recording button, and decides whether bindPoster
 * reports to EventHub and Analytics.
 */
class EpisodeInfoPresenter(activity: FragmentActivity, recordingEntryPoint: TVRecordingEntryPoint, rowItemListener: ItemActionListener, playbackEnabled: Boolean) : ContentRowPresenter<EpisodeInfoModel, EpisodeInfoPresenter.EpisodeInfoViewHolder>(activity, recordingEntryPoint, R.layout.tv_episodes_inline_info_module, rowItemListener, playbackEnabled) {
    val presenter: EpisodeInfoBinder = EpisodeInfoBinder()
    /**
     * The cast runs when the presenter is built, so it throws ClassCastException at construction
     * if appDependencies is not a ConnectComponentImpl.
     */
    val stringProvider: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()

    override fun createViewHolder(view: View): RowPresenter.ViewHolder {
        return EpisodeInfoViewHolder(view)
    }

    override fun bindDetails(vh: EpisodeInfoViewHolder, model: EpisodeInfoModel) {
        // The episode must be present; the !! throws before any view is touched if it is null.
        val content = model.episode!!
        val isTba = content.isTbaProgram
        var hasOttMedia = false

        val recordingButton = vh.recordingButton
        val ottPlayButton = vh.ottPlayButton
        val btnPlay = vh.playButton
        val moreInfoButton = vh.moreInfoButton

        // TBA programs only get the play buttons
        if (isTba) {
            bindPlayButtons(btnPlay, ottPlayButton, model)
            moreInfoButton.visibility = View.GONE
            recordingButton.visibility = View.GONE
            vh.ottProviderIcon.visibility = View.GONE
            vh.availableOnText.visibility = View.GONE
            // The early return below skips the later linking call, so focus neighbours are linked
            // here as well, across the hidden buttons.
            linkFocusNeighbours(btnPlay, ottPlayButton, recordingButton, moreInfoButton)
            return
        }

        bindPlayButtons(btnPlay, ottPlayButton, model)
        moreInfoButton.visibility = View.VISIBLE
        moreInfoButton.text = stringProvider.getResolvedString(R.string.series_info_button_title)
        // The listener gets the presenter, model and holder so a click can act on this row.
        moreInfoButton.setOnClickListener(RecordingItemClickListener(1, this, model, vh))

        val episodeInfo = model.episode!!

        val recordingUtilsCallback = RecordingCallbackAdapter(1, this, vh, model)

        // The number is passed to recordButtonPresenter.bind unchanged; its meaning is defined
        // there.
        val state = if (playbackEnabled) 1 else 2

        recordButtonPresenter.bind(
                vh.recordingButton, episodeInfo, state, recordingUtilsCallback)
        // The key interceptor and the button share one callback instance, so keys and clicks
        // report through the same adapter.
        recordButtonPresenter.setupKeyInterceptor(vh.infoRowContainer, episodeInfo, recordingUtilsCallback)

        linkFocusNeighbours(btnPlay, ottPlayButton, recordingButton, moreInfoButton)
        wrapClickListeners(btnPlay, ottPlayButton, moreInfoButton, recordingButton)
        // Descriptions are built after the buttons are set up, so each includes its current text,
        // such as the more-info title set above.
        setButtonDescription(btnPlay, content)
        setButtonDescription(recordingButton, content)
        setButtonDescription(moreInfoButton, content)

        // Without super-aggregation or HPT, the icon and label visibility are not set in this
        // path, so they keep whatever state the holder already had.
        if (isSuperAggregationSupported() || ClientUtils.isHptEnabled) {
            var getAvailableOnMediaList = getMediaForAsset(model.episode).toMutableList()
            // Only playable media count. For example, three media with none playable hide both the
            // icon row and the label.
            val playableMediaList = MediaListFilter.filterPlayable(getAvailableOnMediaList)
            hasOttMedia = !playableMediaList.isEmpty()
            val availableOnTextView = vh.availableOnText
            val ottProviderIcon = vh.ottProviderIcon
            if (hasOttMedia) {
                ottProviderIcon.visibility = View.VISIBLE
                availableOnTextView.visibility = View.VISIBLE

                bindOttProviderIcons(model, playableMediaList, vh.moreInfoButton, vh.ottProviderIcon, vh.view.context)

                // The label depends on whether the regular play button ended up visible after
                // bindPlayButtons.
                val labelText = getAvailableOnLabel(btnPlay.visibility == View.VISIBLE)
                availableOnTextView.text = labelText
            } else {
                ottProviderIcon.visibility = View.GONE
                availableOnTextView.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the accessibility description from the button text, the subtitle and the season,
     * episode and title tokens. With season "2" and episode "5", it joins five parts: the
     * lowercased season label followed directly by "2", then the episode label followed by "5",
     * with no separator between label and number.
     */
    fun setButtonDescription(button: AnimatedButton, data: ContentData) {
        val season = TokenTranslationMaps.getTokenValue(data, "season_num")
        val episode = TokenTranslationMaps.getTokenValue(data, "episode_num")

        val hasSeason = StringUtils.hasText(season)
        val hasEpisode = StringUtils.hasText(episode)

        if (hasSeason && hasEpisode) {
            button.contentDescription = StringUtils.joinDescription(button.text, data.subtitle, stringProvider.getResolvedString(R.string.season_full_text).lowercase() + season, stringProvider.getResolvedString(R.string.episode_text) + episode, TokenTranslationMaps.getTokenValue(data, "title"))
        } else if (data.subtitle == TokenTranslationMaps.getTokenValue(data, "title")) {
            button.setContentDescription(StringUtils.joinDescription(button.text, data.subtitle))
        } else {
            button.setContentDescription(StringUtils.joinDescription(button.text, data.subtitle, TokenTranslationMaps.getTokenValue(data, "title")))
        }
    }

    override fun bindPoster(vh: EpisodeInfoViewHolder, model: EpisodeInfoModel) {
        if (playbackEnabled) {
            val data = model.episode
            val curentContent = EventHub.getInstance().currentContent
            // The current content is updated even when the episode is null.
            curentContent.updateContentData(data)
            if (data != null) {
                EventHub.getInstance().eventContext.setIsScheduledRecordingStatus(RecordingUtils.isContentScheduled(data))
            } else {
                EventHub.getInstance().eventContext.setIsScheduledRecordingStatus(false)
            }
            val season_and_episode = TokenTranslationMaps.getTokenValue(data, "season_and_episode")
            // A blank season_and_episode gives "subtitle / title", otherwise "subtitle /
            // season_and_episode / title". A null episode turns each missing part into the text
            // "null" through Kotlin string concatenation.
            val logStr = "Episode Inline Details: " + (if (season_and_episode.isBlank()) data?.subtitle + " / " + data?.title else data?.subtitle + " / " + season_and_episode + " / " + data?.title)
            Analytics.trackState(logStr, null)
        }
        // The episode is bound on every call, whether or not playback is enabled.
        presenter.bindEpisode(vh, model)
    }

    /**
     * Every lookup except infoRowContainer uses !!, so a layout missing one of those ids throws
     * when the holder is created.
     */
    class EpisodeInfoViewHolder(view: View) : RowPresenter.ViewHolder(view), EpisodeViewHolder, PlaybackStateMachine {

        val infoRowContainer = view.findViewById<InfoRowContainerView>(R.id.info_row_container)
        val networkLogo: ImageView = view.findViewById(R.id.img_network_logo)!!
        @JvmField val titleView: TextView = view.findViewById(R.id.info_module_title)!!
        override fun getTitleView(): TextView = titleView
        val metadataView: TextView = view.findViewById(R.id.episode_metadata)!!
        val descriptionTextView: TextView = view.findViewById(R.id.info_module_description)!!
        val landscapeImage: ImageView = view.findViewById(R.id.info_module_landscape_image)!!
        val posterImage: ImageView = view.findViewById(R.id.info_module_poster_image)!!
        val episodeTitleView: TextView = view.findViewById(R.id.episode_title)!!
        val playButton: AnimatedButton = view.findViewById(R.id.info_module_btnplay)!!
        val ottPlayButton: AnimatedSimpleDraweeView = view.findViewById(R.id.info_module_ott_btnplay)!!
        val recordingButton: AnimatedButton = view.findViewById(R.id.info_module_btnrecording)!!
        val moreInfoButton: AnimatedButton = view.findViewById(R.id.info_module_btnmoreinfo)!!
        val descriptionArea: View = view.findViewById(R.id.info_module_description_area)!!
        @JvmField val progressBar: ProgressBar = view.findViewById(R.id.tv_info_module_prgbar)!!
        override fun getProgressBar(): ProgressBar = progressBar
        val inlinePlayer: ViewGroup = view.findViewById(R.id.inline_player)!!
        override val imageContainer: ViewGroup = view.findViewById(R.id.image_container)!!
        val ottProviderIcon: LinearLayout = view.findViewById(R.id.ottProviderIcon)!!
        val availableOnText: LocalizedTextView = view.findViewById(R.id.available_on_text_view)!!
        /** The inline player's seek bar, shown while inline playback runs. */
        val progressView: View = view.findViewById(R.id.inline_player_progress_bar)!!

        /**
         * Each holder owns its own InlinePlayerController, so playback state is not shared between
         * rows.
         */
        override val playbackHolder: InlinePlayerController = InlinePlayerController()

        /**
         * The description area, not the item view, is returned as the root view.
         */
        override fun getRootView(): View = descriptionArea

        override fun getLogoView(): ImageView = networkLogo

        override fun getContainer(): ViewGroup = inlinePlayer

        override fun getCastView(): TextView? = null

        override fun getSubtitleView(): TextView = episodeTitleView

        /**
         * The poster getter returns the landscape image, while the thumbnail getter below returns
         * the poster image.
         */
        override fun getPosterView(): ImageView = landscapeImage

        /**
         * No badge or cast view exists in this layout, so these return null.
         */
        override fun getBadgeView(): TextView? = null

        override fun getGenreView(): TextView = metadataView

        override fun getThumbnailView(): ImageView? = posterImage

        override fun getDescriptionView(): TextView? {
            return descriptionTextView
        }

        init {
            view.resources.getInteger(R.integer.tv_poster_image_width)
            view.resources.getInteger(R.integer.tv_poster_image_height)
        }
    }
}
