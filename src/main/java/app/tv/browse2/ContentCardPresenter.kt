/*
 * Binds ContentData items to DraweeCardView cards in Leanback rows, using options copied once from
 * ContentCardOptions at construction. onCreateViewHolder builds the card, adds a video view for
 * layout type 9 and lets configureCardView set focus and the info-area mode. onBindViewHolder
 * works out title, content and air-time texts for each data type, sets the accessibility
 * description, picks the card type and loads an image through one of several layout-dependent
 * paths. Badge subscriptions follow the window lifecycle: attaching subscribes using the content
 * stored in the holder during bind, and detaching cancels animations and unsubscribes.
 */
package app.tv.browse2

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.presenters.BadgePresenter
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageLoadListener
import com.symerex.client.connect.core.util.ImageUtils
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.tv.presenters.DraweeCardView
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.symerex.client.rest.data.ImageData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import focus.FocusChangeListener
import app.support.utils.TimeFormatter
import kotlin.Pair

/**
 * A [Presenter] which handles [ContentData] card binding.
 *
 * @see ContentCardOptions for standard available options
 */
open class ContentCardPresenter(options: ContentCardOptions) : Presenter() {

    private val dataHelper = CardBindings
    /**
     * A single instance serves all cards of this presenter; each bindView call returns the
     * subscription that is stored on that card's badge view.
     */
    private val badgeUpdater = BadgePresenter()
    private val cardStyle: Int
    private val showBadge: Boolean
    private val showPlaybackProgress: Boolean
    private val compactLayout: Boolean
    private val layoutType: Int
    private val recordingListener: TVRecordingEntryPoint?

    init {
        // Options are read once here, so changing a ContentCardOptions after the presenter is
        // built has no effect on it.
        layoutType = options.layoutType
        cardStyle = options.cardStyle
        compactLayout = options.compactLayout
        showBadge = options.showBadge
        showPlaybackProgress = options.showPlaybackProgress
        recordingListener = options.recordingListener
    }

    final override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // The card is built with the application context, not the parent's own context; cardStyle
        // supplies its style.
        val applicationContext = parent.context.applicationContext
        val cardView = DraweeCardView(applicationContext, cardStyle)

        // Only layout type 9 cards get a video view, sized to the landscape tile dimensions.
        if (layoutType == 9) {
            cardView.addVideoView(
                    applicationContext.resources.getDimensionPixelSize(R.dimen.tv_landscape_width),
                    applicationContext.resources.getDimensionPixelSize(R.dimen.tv_landscape_height))
        }

        // This runs before any content is bound, so an overriding configureCardView sees a card
        // with no content.
        configureCardView(cardView)
        return ContentCardViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // The item must be a ContentData, otherwise this cast throws; unlike ActionButtonPresenter
        // there is no type check first.
        val data = item as ContentData
        val holder = viewHolder as ContentCardViewHolder
        // Kept so onViewAttachedToWindow can subscribe badge updates for this content later.
        holder.content = data
        val cardView = holder.view as DraweeCardView

        // Set cardinfo for card types
        val cardInfo: CardBindings.CardInfo = when (data.dataType) {
            // Each branch builds the CardInfo for one data type; an empty title falls back to
            // data.title below, and empty placeholder info falls back to the title.
            ContentData.Type.CHANNEL,
            ContentData.Type.CAROUSELS_ROW_CATEGORY -> CardBindings.CardInfo(
                    data.subtitle,
                    data.subtype)
            ContentData.Type.FAVORITE_ROW_CATEGORY -> CardBindings.CardInfo(
                    CardBindings.getTitleText(data),
                    CardBindings.getSubtitleText(data))
            ContentData.Type.SERIES,
            ContentData.Type.VOD -> CardBindings.CardInfo(
                    CardBindings.getTitleText(data),
                    CardBindings.getSubtitleText(data))
            // Times are multiplied by 1000, so start_time and end_time are read as seconds and
            // formatted as milliseconds, e.g. 1700000000 becomes 1700000000000. For movies the
            // content text is overwritten with the year; without programData only the title and
            // subtitle texts are set.
            ContentData.Type.PROGRAM -> {
                val infoForProgram = CardBindings.CardInfo(CardBindings.getTitleText(data), CardBindings.getSubtitleText(data))
                val program: ProgramData? = data.programData
                if (program != null) {
                    if (data.isMovie()) {
                        infoForProgram.contentText = program.year
                    }
                    infoForProgram.airTimeText = TimeFormatter.formatTimeRange(
                            program.start_time * 1000, program.end_time * 1000)
                }
                infoForProgram
            }
            // Program data takes priority over the recording for every text. For a movie the
            // content text is the year when program data exists and empty otherwise, and the title
            // stays empty so the data.title fallback below applies. For other content the title is
            // the series name and the content text the program or recording name.
            ContentData.Type.RECORDING -> {
                val recording: Recording? = data.recording
                val program : ProgramData? = data.programData
                val infoForRecording = CardBindings.CardInfo()
                infoForRecording.contentText = if (program != null) {
                    if (data.isMovie()) {
                        program.year
                    } else {
                        program.name
                    }
                } else if (recording != null && !data.isMovie()) {
                    recording.name
                } else {
                    ""
                }
                infoForRecording.title = if (program != null && !data.isMovie()) {
                    program.series_name
                } else if (recording != null && !data.isMovie()) {
                    recording.series_name
                } else {
                    ""
                }
                infoForRecording.airTimeText = if (program != null) {
                    TimeFormatter.formatTimeRange(
                            program.start_time * 1000, program.end_time * 1000)
                } else if (recording != null) {
                    TimeFormatter.formatTimeRange(
                            recording.start_time * 1000, recording.end_time * 1000)
                } else {
                    ""
                }
                infoForRecording
            }
            ContentData.Type.PAGE -> CardBindings.CardInfo(data.title, "", "", data.title)
            ContentData.Type.ZONE -> CardBindings.CardInfo(data.subtype)
            ContentData.Type.MASTHEAD,
            ContentData.Type.ACTION_BUTTON -> CardBindings.CardInfo()
            else -> CardBindings.CardInfo()
        }

        // Layout 6 always replaces the title with the episode-number template; other layouts use
        // data.title only when the type branch left the title empty.
        if (layoutType == 6) {
            // Use the title in the format "episode_num. title" for this layout
            cardInfo.title = MetadataTemplate.format(data, "{episode_num}. {title}")
        } else if (TextUtils.isEmpty(cardInfo.title)) {
            cardInfo.title = data.title
        }

        // Process the title and set it in the layout
        val language = ClientUtils.getLanguageCode(data)
        // The language code is appended with no separator, and this suffixed title also feeds the
        // placeholder fallback and the spoken description below.
        cardInfo.title = cardInfo.title + language
        cardView.setTitleText(cardInfo.title)

        // Populate content text
        cardView.setContentText(when {
            // Layout 2 blanks both the content text and the air-time text, whatever the CardInfo
            // holds.
            layoutType == 2 -> ""
            !cardInfo.contentText.isNullOrEmpty() -> cardInfo.contentText
            else -> ""
        })

        // Populate air time text
        cardView.setContentAirTimeText(when {
            layoutType == 2 -> ""
            !cardInfo.airTimeText.isNullOrEmpty() -> cardInfo.airTimeText
            else -> ""
        })

        // Populate placeholder info
        cardView.setImagePlaceHolderInfo(when {
            // Layout 6 uses the subtitle as placeholder info even when it is null or empty.
            layoutType == 6 -> data.subtitle
            !cardInfo.imagePlaceHolderInfo.isNullOrEmpty() -> cardInfo.imagePlaceHolderInfo
            else -> cardInfo.title
        })

        // With announcements on, the description joins the displayed title, a year or
        // season/episode text (left empty for layout 2) and the air-time text read back from the
        // card. Every "-" in that text is replaced by the localized "to" string, so a time range
        // is spoken as a range.
        if (AppManager.getMainController().voiceOver.isAnnounceEnabled) {
            var seasonEpisodeText = ""
            if (layoutType != 2) {
                if (data.isMovie()) {
                    // movies show the year
                    seasonEpisodeText = MetadataTemplate.format(data, "{year}")
                } else {
                    seasonEpisodeText = MetadataTemplate.format(
                            data, "{season_and_episode_accessibility} - {title}")
                }
            }
            val infoContent = cardView.contentAirTimeText.toString()
            val toString = (AppManager.component as ConnectComponentImpl)
                    .networkConfig.getResolvedString(R.string.accessibility_to)

            val cardDescription = StringUtils.buildDescription(
                    cardView.titleText, seasonEpisodeText, infoContent.replace("-", toString))
            cardView.contentDescription = cardDescription
        } else {
            // Without announcements, the description holds an identifier rather than readable
            // text: the group key, the recording's program id, or the content id.
            when (data.dataType) {
                ContentData.Type.CAROUSELS_ROW_CATEGORY -> cardView.contentDescription = data.groupKey
                // A RECORDING item without a recording gets no content description here when
                // accessibility is off.
                ContentData.Type.RECORDING -> cardView.contentDescription = data.recording?.program_id
                else -> cardView.contentDescription = data.contentId
            }
        }
        // The "{}" prefix is added only when both badges and announcements are on, after the
        // description has been built.
        if (showBadge && AppManager.getMainController().voiceOver.isAnnounceEnabled) {
            cardView.contentDescription = "{}" + cardView.contentDescription
        }

        // Card type 2 is the starting value; it is switched to 1 further down only when the
        // content has a reference type, images and a content id.
        cardView.setCardType(2)
        cardView.resetCard()
        val hideInfoAreaStaticly = data.dataType == ContentData.Type.CHANNEL
        // Layout 7 cards have no info area.
        cardView.setHasInfoArea(layoutType != 7)


        // Channel cards always start with the info area hidden. Other cards show it only if they
        // already have focus and hideInfoWhenUnselected, which compact layouts set, is off.
        if (hideInfoAreaStaticly || !cardView.hasFocus()) {
            cardView.hideInfoArea()
        } else {
            val infoArea = cardView.infoField
            if (infoArea != null && !cardView.hideInfoWhenUnselected) {
                infoArea.visibility = View.VISIBLE
            }
        }

        // Switch the card type when reference fields and images are all present
        if (!StringUtils.isEmptyString(data.refType)) {
            if (!StringUtils.isEmptyList(data.images) && !StringUtils.isEmptyString(data.contentId)) {
                cardView.setCardType(1)
            }
        }

        val imageView = cardView.mainImageView
        // The second argument is true only for layout 2, which is always bound through
        // CardBindings.bindCard below.
        val imageLoadListener = ImageLoadListener(cardView.imagePlaceHolderInfo, layoutType == 2)

        // try to retrieve the best image for the content data type
        var imageData : ImageData? = TimeFormatter.findBestImage(data)
        var seriesImageData: ImageData? = null

        // The series image is looked up only when the content has no image of its own, so at most
        // one member of the pair given to bindCard is non-null.
        if (imageData == null && data.seriesData != null) {
            // if there isn't a valid image, see if there is one for its series
            seriesImageData = TimeFormatter.findBestImage(ContentDataFactory.fromSeries(data.seriesData!!))
        }

        // Reset padding on image view
        imageView.setPadding(0, 0, 0, 0)
        val context = cardView.context
        val res = context.resources
        when {
            // Layout 5 loads a logo from the content's thumbnail: centered inside the view with
            // rounded corners on a tile background and sized to the logo dimensions.
            layoutType == 5 -> {
                val hierarchy : GenericDraweeHierarchy = imageView.hierarchy
                hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
                hierarchy.setPlaceholderImage(res.getDrawable(R.drawable.placeholder_landscape),
                        ScalingUtils.ScaleType.CENTER_CROP)
                hierarchy.roundingParams =
                        RoundingParams.fromCornersRadius(res.getDimension(R.dimen.tv_image_corner_radius).toInt().toFloat())
                hierarchy.setBackgroundImage(context.getDrawable(R.drawable.network_tile_background))

                cardView.setImageSize(res.getDimensionPixelSize(R.dimen.tv_logo_width),
                        res.getDimensionPixelSize(R.dimen.tv_logo_height))
                val imageRequest = FrescoImage.Builder(imageView)
                imageRequest.setIntegerDimensions(R.integer.epg_channel_logo_width, R.integer.epg_channel_logo_height)
                imageRequest.setContent(data, "thumbnail", true)
                imageRequest.aspect = FrescoImage.ImageAspect.LOGO
                imageRequest.listener = imageLoadListener
                imageRequest.apply()
            }
            // Layout 2 always goes through bindCard, even without any image. Layout 0 does so only
            // when the content or its series has an image; otherwise it falls through to the
            // generic path.
            layoutType == 2 -> CardBindings.bindCard(
                    cardView, imageView, data, imageLoadListener, Pair(imageData, seriesImageData))
            layoutType == 0 && (imageData != null || seriesImageData != null) ->
                CardBindings.bindCard(cardView, imageView, data, imageLoadListener, Pair(imageData, seriesImageData))
            else -> {
                // Generic path: size the card, set scaling and placeholders, then choose the image
                // source.
                val type : ContentData.Type? = data.dataType
                val isChannel = type === ContentData.Type.CHANNEL
                val isDVRRecording = type === ContentData.Type.INDIVIDUAL_RECORDING
                val hierarchy : GenericDraweeHierarchy = imageView.hierarchy
                // A DVR recording with series data takes its images from the series instead of the
                // episode.
                val imageDataBinder = if (isDVRRecording && data.seriesData != null) {
                    ContentDataFactory.fromSeries(data.seriesData!!)
                } else {
                    data
                }

                // The channel size wins over any layout type, and layouts not listed here use the
                // landscape size.
                val dimensionSizes = when {
                    isChannel -> Pair(R.dimen.tv_channel_tile_width, R.dimen.tv_channel_tile_height)
                    layoutType == 3 -> Pair(R.dimen.tv_tile_small_width, R.dimen.tv_tile_small_height)
                    layoutType == 7 -> Pair(R.dimen.tv_card_width, R.dimen.tv_card_height)
                    layoutType == 4 -> Pair(R.dimen.tv_external_avatar_width, R.dimen.tv_external_avatar_height)
                    else -> Pair(R.dimen.tv_landscape_width, R.dimen.tv_landscape_height)
                }

                cardView.setImageSize(res.getDimensionPixelSize(dimensionSizes.first), res.getDimensionPixelSize(dimensionSizes.second))

                // Channel images are centered inside the view; every other card is cropped to fill
                // it.
                if (isChannel) {
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                } else {
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                }
                // The landscape placeholder is set for every card here, and layout 4 then replaces
                // it with the default avatar.
                hierarchy.setPlaceholderImage(res.getDrawable(R.drawable.placeholder_landscape), ScalingUtils.ScaleType.CENTER_CROP)
                if (layoutType == 4) {
                    hierarchy.setPlaceholderImage(R.drawable.default_avatar)
                    // For layout 4 with announcements on, this replaces the spoken description
                    // built above with the content id.
                    if (AppManager.getMainController().voiceOver.isAnnounceEnabled) {
                        cardView.contentDescription = data.contentId
                    }
                }

                val imageRequest = FrescoImage.Builder(imageView)
                // These layouts and content types use the fallback image directly; all others
                // search the image preference list first.
                if (layoutType == 1 || layoutType == 6 ||
                        layoutType == 7 || layoutType == 9 ||
                        isChannel || isDVRRecording ) {

                    imageRequest.setFromImageData(TimeFormatter.findFallbackImage(imageDataBinder))
                } else {
                    var imageFromPreference: ImageData? = null
                    val imageNamePrefs = imageView.resources.getStringArray(R.array.shows_image_type_pref)
                    val imagesList = imageDataBinder.images
                    // Names are tried in array order and the first match wins; if none match, the
                    // request is built from the content itself.
                    for (imageName in imageNamePrefs) {
                        imageFromPreference = ImageUtils.findImageByName(imageName, imagesList)
                        if (imageFromPreference != null) {
                            break
                        }
                    }
                    if (imageFromPreference != null) {
                        imageRequest.setFromImageData(imageFromPreference)
                    } else {
                        imageRequest.setFromContent(imageDataBinder)
                    }

                }

                // Unlike the card size chosen above, layout 4 has no entry of its own here and
                // uses the default tile image size.
                val widthAndHeightPrefs = when {
                    isChannel -> Pair(R.integer.tv_channel_tile_image_width, R.integer.tv_channel_tile_image_height)
                    layoutType == 3 -> Pair(R.integer.tv_tile_small_image_width, R.integer.tv_tile_small_image_height)
                    layoutType == 7 -> Pair(R.integer.tv_card_horizontal_image_width, R.integer.tv_card_horizontal_image_height)
                    else -> Pair(R.integer.tv_tile_image_width, R.integer.tv_tile_image_height)
                }

                imageRequest.setIntegerDimensions(widthAndHeightPrefs.first, widthAndHeightPrefs.second)
                imageRequest.listener = imageLoadListener
                imageRequest.apply()
            }
        }
        // When a recording listener is configured, every bind sets up its key interceptor with a
        // state listener tied to this presenter, the item and the card.
        if (recordingListener != null) {
            recordingListener.setupKeyInterceptor(cardView, data, RecordingStateListener(this, data, cardView))
        }
    }

    /**
     * Nothing is released on unbind; the badge subscription is released in
     * onViewDetachedFromWindow instead.
     */
    final override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    final override fun onViewAttachedToWindow(viewHolder: ViewHolder) {
        val holder = viewHolder as ContentCardViewHolder
        // This depends on the content stored by onBindViewHolder, because subscribeBadgeUpdates
        // requires it to be non-null when badges are on.
        subscribeBadgeUpdates(holder.content, holder.view as DraweeCardView)
    }

    final override fun onViewDetachedFromWindow(viewHolder: ViewHolder) {
        Presenter.cancelAnimationsRecursive(viewHolder.view)
        val badgeView = (viewHolder.view as DraweeCardView).badgeView

        val badgeUpdateSubscription = badgeView.badgeUpdateSubscription
        if (badgeUpdateSubscription != null) {
            badgeUpdateSubscription.unsubscribe()
        }
        // Clearing the field means a later detach without a new attach finds null and does not
        // unsubscribe again.
        badgeView.badgeUpdateSubscription = null
    }

    /**
     * Subscribes the card's badge view to badge updates for the given content
     * when badges are shown.
     *
     * @param data    content bound to the card
     * @param cardView card whose badge view is subscribed
     */
    fun subscribeBadgeUpdates(data: ContentData?, cardView: DraweeCardView) {
            // With badges off nothing is subscribed, and the card's existing subscription field is
            // left as it is.
            if (showBadge) {
                // Subscribe to badge updates for the bound content
                cardView.badgeView.badgeUpdateSubscription = badgeUpdater.bindView(
                        cardView.badgeView, cardView.playbackStatusProgressBar, data!!, showPlaybackProgress, cardView)
            }
    }

    /**
     * Configures focus and the info area layout of the card.
     *
     * @param v DraweeCardView instance to be configured
     */
    internal open fun configureCardView(v: DraweeCardView) {
        v.isFocusable = true
        v.isFocusableInTouchMode = true

        // A compact layout hides both text views, shrinks the info area and marks it to stay
        // hidden while unselected. Otherwise the info area starts hidden and a FocusChangeListener
        // is attached to the card.
        if (compactLayout) {
            v.contentView.visibility = View.GONE
            v.contentAirTimeView.visibility = View.GONE
            val params = v.infoField.layoutParams
            params.height = v.resources.getDimensionPixelSize(R.dimen.tv_info_area_height_compact)
            v.infoField.layoutParams = params
            v.hideInfoWhenUnselected = true
        } else {
            v.hideInfoArea()
            v.setOnFocusChangeListener(FocusChangeListener(v, 4))
        }
    }

    /**
     * Holds a card view and the content bound to it.
     */
    inner class ContentCardViewHolder internal constructor(cardView: DraweeCardView)
        : Presenter.ViewHolder(cardView) {
        /**
         * Null until the first bind; it is read on attach to subscribe badge updates.
         */
        var content: ContentData? = null
    }

    companion object {

        const val DEFAULT_VIEW_TYPE = 0
    }
}
