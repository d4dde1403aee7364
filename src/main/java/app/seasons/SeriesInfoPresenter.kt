/*
 * Presents a series row in a leanback list. createViewHolder builds a SeriesViewHolder.
 * bindDetails wires the series-info, manage-recording and play buttons, their focus and
 * accessibility text, and the OTT provider icons. bindPoster reports the series to EventHub and
 * analytics in playback mode, then UpcomingBinder fills the remaining views.
 * SeriesRecordingCallback, bound to the manage button, calls bindPoster and bindDetails again
 * after a successful recording, so both can run again on a holder that is already bound.
 */
package app.seasons

import com.adobe.mobile.Analytics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.RowPresenter
import app.images.RecordingViewHolder
import app.images.UpcomingBinder
import app.connect.component.ConnectComponentImpl
import app.series.info.EpisodeClickListener
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.ott.OttContentUtils
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.symerex.client.rest.data.MediaData
import listeners.RecordingItemClickListener
import app.flags.FeatureOverrides.LocationConfig

/**
 * The holder type parameter is SeriesViewHolder, so bindDetails and bindPoster receive it already
 * typed and need no casts.
 */
class SeriesInfoPresenter(
        activity: FragmentActivity,
        recordButtonPresenter: TVRecordingEntryPoint,
        itemActionListener: ItemActionListener,
        playbackEnabled: Boolean)
    : ContentRowPresenter<SeriesRecordingModel, SeriesInfoPresenter.SeriesViewHolder>(activity,
        recordButtonPresenter,
        R.layout.tv_series_inline_info_module,
        itemActionListener, playbackEnabled) {

    val detailsBinder: UpcomingBinder = UpcomingBinder()

    override fun createViewHolder(view: View): RowPresenter.ViewHolder {
        return SeriesViewHolder(view)
    }

    public override fun bindDetails(vh: SeriesViewHolder, rowModel: SeriesRecordingModel) {
        // Throws when the model has no content, although bindPoster accepts null content.
        val series = rowModel.content!!

        /* bind non-player UI */
        val localizedStrings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        // For example, with playbackEnabled false the info button shows the series-info string;
        // with true it shows the view-all-episodes string.
        val titleButtonStrings = if (playbackEnabled) R.string.view_all_episodes_button_title else R.string.series_info_button_title
        val seriesInfoButtonText = localizedStrings.getResolvedString(titleButtonStrings)
        val infoButton = vh.seriesInfoButton
        infoButton.text = seriesInfoButtonText

        infoButton.setOnClickListener(RecordingItemClickListener(2, this, series, rowModel))

        // The manage button is bound only when channels are available or some recording exists for
        // this series' group key. Otherwise neither the button binding nor the key interceptor is
        // set up here.
        if (rowModel.channelsAvailable || RecordingUtils.isSeriesRecordedAny(RecordingUtils, series.groupKey)) {
            /* bind manage button */
            val recordingContent = rowModel.content!!
            val manageCallback = SeriesRecordingCallback(this, vh, rowModel, recordingContent)

            val recordingViewMode = if (playbackEnabled) 1 else 2
            recordButtonPresenter.bind(vh.manageRecordButton, recordingContent, recordingViewMode, manageCallback)

            recordButtonPresenter.setupKeyInterceptor(vh.infoRowContainer, recordingContent, manageCallback)
        }

        val latestEpisode = rowModel.latestEpisode
        val itemView = vh.view
        val manageRecordButton = vh.manageRecordButton
        val playSeriesButton = vh.playSeriesButton

        // Play is offered only when all three checks pass. First, a latest episode must exist.
        // Second, its entry in rowModel.config must not be marked completed; a missing entry
        // counts as not completed. Third, PlaybackEligibility.canPlay must accept it.
        // checkLocationDetectionOverride runs just before canPlay, and only when the first two
        // checks pass.
        if (latestEpisode != null
                && !(latestEpisode != null && rowModel.config.findItem(latestEpisode.contentId)?.let { it.item.completed } == true)
                && rowModel.latestEpisode?.let { LocationConfig.checkLocationDetectionOverride(); PlaybackEligibility.canPlay(it) } == true
        ) {
            /* bind play button */
            playSeriesButton.visibility = View.VISIBLE
            playSeriesButton.setOnClickListener(EpisodeClickListener(3, this, rowModel))

        } else {
            /* view invisible */
            if (manageRecordButton.visibility == View.VISIBLE) {
                manageRecordButton.requestFocus()
            } else {
                infoButton.requestFocus()
            }
            playSeriesButton.clearAnimation()
            playSeriesButton.visibility = View.GONE

            /* set view as selected. */
            if (playbackEnabled) {
                itemView.requestFocus()
            }
        }

        // The three buttons reach wrapClickListeners only after all their click listeners are set.
        val views = arrayOf(playSeriesButton, infoButton, manageRecordButton)
        wrapClickListeners(*views)

        // Each description is the button's text at this point, two spaces, then the title, e.g.
        // "Info" and "Show" give "Info  Show".
        playSeriesButton.contentDescription = "${playSeriesButton.text}  ${series.title}"
        manageRecordButton.contentDescription = "${manageRecordButton.text}  ${series.title}"
        infoButton.contentDescription = "${infoButton.text}  ${series.title}"

        if (isSuperAggregationSupported() || ClientUtils.isHptEnabled) {
            val handler = (AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler
            var mediaList: List<MediaData> = ArrayList()
            val contentData = rowModel.content
            if (contentData != null) {
                // Keeps only media whose media_class equals the class the deeplink handler reports
                // for its providerId. If content, seriesData or media is null, mediaList stays the
                // empty list.
                contentData.seriesData?.media?.let { m ->
                    m.filter { data -> data.media_class == handler.getMediaClass(data.providerId) }
                            .toMutableList()
                }?.let { filter -> mediaList = filter }
            }
            val logoUrls: List<String> = OttContentUtils.getUriForLogo(mediaList)

            // With no logo URLs, both the icon strip and the available-on label are hidden.
            if (logoUrls.isEmpty()) {
                vh.ottProviderIcons.visibility = View.GONE
                vh.availableOnText.visibility = View.GONE
            } else {
                vh.ottProviderIcons.visibility = View.VISIBLE
                vh.availableOnText.visibility = View.VISIBLE
                bindOttProviderIcons(
                        rowModel,
                        mediaList,
                        vh.seriesInfoButton,
                        vh.ottProviderIcons,
                        itemView.context
                )
                // Reads the play button's visibility as set earlier in this method, so the label
                // matches whether play was offered.
                val isPlayButtonVisible: Boolean = vh.playSeriesButton.visibility == View.VISIBLE
                vh.availableOnText.text = getAvailableOnLabel(isPlayButtonVisible)
            }
        }
    }

    public override fun bindPoster(vh: SeriesViewHolder, rowModel: SeriesRecordingModel) {
        // Reporting runs only in playback mode; bindUpcoming runs in both modes.
        if (playbackEnabled) {
            val series = rowModel.content
            // The series is passed even when null; only the scheduled flag branches on null, and
            // it falls back to false.
            EventHub.getInstance().currentContent.updateContentData(series)

            if (series != null) {
                EventHub.getInstance().eventContext.setIsScheduledRecordingStatus(RecordingUtils.isContentScheduled(series))
            } else {
                EventHub.getInstance().eventContext.setIsScheduledRecordingStatus(false)
            }
            // A null series yields the state name "Series Inline Details: null".
            Analytics.trackState("Series Inline Details: " + series?.title, null)
        }

        // bind non-player UI
        detailsBinder.bindUpcoming(vh, rowModel)
    }

    /**
     * Looks up the series layout's views once with !!, so a missing id fails at construction. The
     * getters map the cast view to the description text, the poster view to the landscape image,
     * the description view to the crew text, the thumbnail to the poster image and the details
     * view to the general-info text.
     */
    class SeriesViewHolder(view: View) : RowPresenter.ViewHolder(view), RecordingViewHolder {
        val infoRowContainer: InfoRowContainerView = view.findViewById(R.id.info_row_container)!!
        val networkLogo: ImageView = view.findViewById(R.id.img_network_logo)!!
        @JvmField val titleView: TextView = view.findViewById(R.id.info_module_title)!!
        override fun getTitleView(): TextView = titleView
        val generalInfoView: TextView = view.findViewById(R.id.series_info_module_general_info)!!
        val descriptionArea: View = view.findViewById(R.id.info_module_description_area)!!
        val descriptionTextView: TextView = view.findViewById(R.id.info_module_description)!!
        val crewView: TextView = view.findViewById(R.id.info_module_crew)!!
        val landscapeImage: ImageView = view.findViewById(R.id.info_module_landscape_image)!!
        val posterImage: ImageView = view.findViewById(R.id.info_module_poster_image)!!
        val seriesInfoButton: AnimatedButton = view.findViewById(R.id.btn_series_info)!!
        val manageRecordButton: AnimatedButton = view.findViewById(R.id.btn_manage_record)!!
        val playSeriesButton: AnimatedButton = view.findViewById(R.id.btn_play_series)!!
        val ottProviderIcons: LinearLayout = view.findViewById(R.id.ottProviderIcon)!!
        val availableOnText: LocalizedTextView = view.findViewById(R.id.available_on_text_view)!!

        init {
            val resources = view.resources
            resources.getInteger(R.integer.tv_poster_image_width)
            resources.getInteger(R.integer.tv_poster_image_height)
        }

        override fun getCastView() = descriptionTextView
        override fun getPosterView() = landscapeImage
        /**
         * No badge view is looked up, so null is returned.
         */
        override fun getBadgeView(): TextView? = null
        override fun getDescriptionView() = crewView
        override fun getThumbnailView() = posterImage
        override fun getRootView() = descriptionArea
        override fun getLogoView() = networkLogo
        override fun getDetailsView() = generalInfoView
    }
}
