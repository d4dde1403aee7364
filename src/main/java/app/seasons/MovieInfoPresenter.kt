/*
 * Presents a movie row in a leanback list. createViewHolder builds a MovieViewHolder for the
 * inline info layout. bindDetails and bindPoster cast the item to MovieInfoModel and pass it on to
 * bindMovieDetails and bindMovieLog. bindMovieDetails wires the buttons, focus links,
 * accessibility text and OTT provider icons. bindMovieLog reports the movie to EventHub and
 * analytics in playback mode, then hands the holder to detailsBinder. The playbackEnabled flag
 * picks the button labels and the record view mode.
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
import app.callback.PlaybackSource
import app.connect.component.ConnectComponentImpl
import app.images.CompactViewHolder
import app.images.ContentViewHolder
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.ott.getMediaForAsset
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.ott.OttContentUtils
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.AnimatedSimpleDraweeView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.hpt.ui.ActionClickListener
import com.symerex.client.connect.tv.playback.InlinePlayerController
import com.symerex.client.connect.tv.playback.PlaybackStateMachine
import com.symerex.client.connect.tv.presenters.details.InfoRowContainerView
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import details.ContentDetailsBinder

/**
 * Hands the movie inline layout and every constructor argument to ContentRowPresenter; the bind
 * methods below read recordButtonPresenter and playbackEnabled from there.
 */
class MovieInfoPresenter(
        activity: FragmentActivity,
        recordButtonPresenter: TVRecordingEntryPoint,
        itemActionListener: ItemActionListener,
        playbackEnabled: Boolean
) : ContentRowPresenter<PlaybackSource, ContentViewHolder>(
        activity,
        recordButtonPresenter,
        R.layout.tv_movie_inline_info_module,
        itemActionListener,
        playbackEnabled) {

    /**
     * One binder is shared by every row; bindMovieLog calls it again for each holder it binds.
     */
    val detailsBinder = ContentDetailsBinder(7)

    override fun createViewHolder(view: View): RowPresenter.ViewHolder {
        return MovieViewHolder(view)
    }

    /**
     * Casts without checks, so an item that is not a MovieInfoModel, or a holder not built by
     * createViewHolder, throws ClassCastException.
     */
    public override fun bindDetails(viewHolder: ContentViewHolder, item: PlaybackSource) {
        bindMovieDetails(item as MovieInfoModel, viewHolder as MovieViewHolder)
    }

    /**
     * Routes to bindMovieLog, which runs detailsBinder, so the text and image views are filled
     * here and not in bindDetails.
     */
    public override fun bindPoster(viewHolder: ContentViewHolder, item: PlaybackSource) {
        bindMovieLog(item as MovieInfoModel, viewHolder as MovieViewHolder)
    }

    fun bindMovieDetails(movieInfoModel: MovieInfoModel, vh: MovieViewHolder) {
        // Throws NullPointerException when the model has no movie, although bindMovieLog accepts a
        // null movie.
        val movie = movieInfoModel.movie!!
        val playButton = vh.playButton
        val ottPlayButton = vh.ottPlayButton
        val moreInfoButton = vh.moreInfoButton
        val recordButton = vh.recordingButton

        // TBA programs get only the play buttons and focus links. The more-info button is hidden,
        // and the record, accessibility and OTT steps are skipped, so the provider icons and their
        // label keep whatever visibility the recycled holder last had.
        if (movie.isTbaProgram) {
            bindPlayButtons(playButton, ottPlayButton, movieInfoModel)
            moreInfoButton.visibility = View.GONE
            setupButtons(vh)
        } else {
            bindPlayButtons(playButton, ottPlayButton, movieInfoModel)

            val localizedStrings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
            // For example, with playbackEnabled true the label is the full-details string,
            // otherwise the more-info string.
            moreInfoButton.text = localizedStrings.getResolvedString(if (playbackEnabled) R.string.full_details_button_title else R.string.more_info_button_title)
            moreInfoButton.setOnClickListener(ActionClickListener(1, this, movie, movieInfoModel))

            val recordingContent = movieInfoModel.movie!!
            // One callback serves both the record button binding and the key interceptor on the
            // info row container, so both report to the same holder and model.
            val callback = MovieRecordingCallback(this, vh, movieInfoModel, recordingContent)
            /* bind record button */
            val viewMode = if (playbackEnabled) 1 else 2
            recordButtonPresenter.bind(recordButton, recordingContent, viewMode, callback)
            recordButtonPresenter.setupKeyInterceptor(vh.infoRowContainer, recordingContent, callback)

            setupButtons(vh)

            val views = arrayOf(playButton, ottPlayButton, moreInfoButton, recordButton)
            // Receives the four buttons only after their click listeners have been assigned above.
            wrapClickListeners(*views)
            // Each description joins the button's current text, two spaces and the title, e.g.
            // text "Record" and title "Up" give "Record  Up". These lines therefore follow the
            // calls that bind the buttons.
            playButton.contentDescription = "${playButton.text}  ${movie.title}"
            recordButton.contentDescription = "${recordButton.text}  ${movie.title}"
            moreInfoButton.contentDescription = "${moreInfoButton.text}  ${movie.title}"

            // Without super aggregation or HPT, the icon strip and its label are left untouched.
            if (isSuperAggregationSupported() || ClientUtils.isHptEnabled) {
                val mediaList = getMediaForAsset(movieInfoModel.movie).toMutableList()
                val logoUrls: List<String> = OttContentUtils.getUriForLogo(mediaList)

                // With no logo URLs there is nothing to show, so both the icon strip and the
                // available-on label are hidden.
                if (logoUrls.isEmpty()) {
                    vh.ottProviderIcons.visibility = View.GONE
                    vh.availableOnText.visibility = View.GONE
                } else {
                    vh.ottProviderIcons.visibility = View.VISIBLE
                    vh.availableOnText.visibility = View.VISIBLE
                    bindOttProviderIcons(
                            movieInfoModel,
                            mediaList,
                            vh.moreInfoButton,
                            vh.ottProviderIcons,
                            vh.view.context
                    )
                    // Read only after bindPlayButtons and setupButtons have run, so the label
                    // follows the play button's visibility at this point.
                    val isPlayButtonVisible: Boolean = playButton.visibility == View.VISIBLE
                    vh.availableOnText.text = getAvailableOnLabel(isPlayButtonVisible)
                }
            }
        }
    }

    fun bindMovieLog(rowModel: MovieInfoModel, vh: MovieViewHolder) {
        // Event and analytics reporting happen only in playback mode; detailsBinder runs in both
        // modes.
        if (playbackEnabled) {
            val movie = rowModel.movie
            // Receives the movie even when it is null; only the scheduled-status call branches on
            // null, and it falls back to false.
            EventHub.getInstance().currentContent.updateContentData(movie)

            if (movie != null) {
                EventHub.getInstance().eventContext.setIsScheduledRecordingStatus(RecordingUtils.isContentScheduled(movie))
            } else {
                EventHub.getInstance().eventContext.setIsScheduledRecordingStatus(false)
            }
            // A null movie makes the state name end in "null", because Kotlin string concatenation
            // prints null that way.
            Analytics.trackState("Movie Inline Details: " + movie?.title, null)
        }
        // bind non-player UI
        detailsBinder.bind(vh, rowModel)
    }

    fun setupButtons(holder: MovieViewHolder) {
        linkFocusNeighbours(holder.playButton, holder.ottPlayButton, holder.recordingButton, holder.moreInfoButton, holder.ottProviderIcons)
    }

    /**
     * Looks up every child view once with !!, so a layout missing any of these ids fails when the
     * holder is built.
     */
    class MovieViewHolder(view: View) : RowPresenter.ViewHolder(view), CompactViewHolder, PlaybackStateMachine {
        val infoRowContainer: InfoRowContainerView = view.findViewById(R.id.info_row_container)!!
        val networkLogo: ImageView = view.findViewById(R.id.img_network_logo)!!
        @JvmField val titleView: TextView = view.findViewById(R.id.info_module_title)!!
        override fun getTitleView(): TextView = titleView
        val metadataView: TextView = view.findViewById(R.id.info_module_metadata)!!
        val descriptionArea: View = view.findViewById(R.id.info_module_description_area)!!
        val descriptionTextView: TextView = view.findViewById(R.id.info_module_description)!!
        val crewView: TextView = view.findViewById(R.id.info_module_crew)!!
        val landscapeImage: ImageView = view.findViewById(R.id.info_module_landscape_image)!!
        val posterImage: ImageView = view.findViewById(R.id.info_module_poster_image)!!
        val playButton: AnimatedButton = view.findViewById(R.id.info_module_btnplay)!!
        val ottPlayButton: AnimatedSimpleDraweeView = view.findViewById(R.id.info_module_ott_btnplay)!!
        val recordingButton: AnimatedButton = view.findViewById(R.id.info_module_btnrecording)!!
        val moreInfoButton: AnimatedButton = view.findViewById(R.id.info_module_btnmoreinfo)!!
        @JvmField val progressBar: ProgressBar = view.findViewById(R.id.tv_info_module_prgbar)!!
        override fun getProgressBar(): ProgressBar = progressBar
        val inlinePlayer: ViewGroup = view.findViewById(R.id.inline_player)!!
        override val imageContainer: ViewGroup = view.findViewById(R.id.image_container)!!
        override val playbackHolder = InlinePlayerController()
        val ottProviderIcons: LinearLayout = view.findViewById(R.id.ottProviderIcon)!!
        val availableOnText: LocalizedTextView = view.findViewById(R.id.available_on_text_view)!!

        init {
            val resources = view.resources
            resources.getInteger(R.integer.tv_poster_image_width)
            resources.getInteger(R.integer.tv_poster_image_height)
        }

        /**
         * The interface roles map to differently named views: the cast view is the description
         * text, the poster view the landscape image, the description view the crew text and the
         * thumbnail the poster image. getBadgeView returns null because no badge view is looked
         * up.
         */
        override fun getCastView() = descriptionTextView
        override fun getPosterView() = landscapeImage
        override fun getBadgeView(): TextView? = null
        override fun getDescriptionView() = crewView
        override fun getThumbnailView() = posterImage
        override fun getRootView() = descriptionArea
        override fun getLogoView() = networkLogo
        override fun getInfoView() = metadataView
        override fun getContainer(): ViewGroup = inlinePlayer
    }
}
