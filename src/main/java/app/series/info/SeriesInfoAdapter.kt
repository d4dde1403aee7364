/*
 * Presents one SeriesRecordingModel as an info card. UpcomingBinder fills the text and images. A
 * "play most recent" button is shown only for an uncompleted, playable latest episode. The record
 * button is bound when the series has channels or is recorded on a channel, and "see more" gets a
 * content click listener. The view holder looks up every view once and exposes them through the
 * RecordingViewHolder getters, some under different names.
 */
package app.series.info

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.connect.component.ConnectComponentImpl
import app.flags.FeatureOverrides
import app.images.RecordingViewHolder
import app.images.UpcomingBinder
import app.layout.FilterStage
import app.localization.LocalizedStrings
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.mobile.recordings.RecordingPresenterFactory
import modules.ItemPresenter
import modules.ModuleCallback
import com.symerex.client.connect.mobile.playback.MobileZaldaFen

class SeriesInfoAdapter(
    recordingPresenterFactory: RecordingPresenterFactory
) : ItemPresenter<Any, RecyclerView.ViewHolder> {
    private val seriesInfoBinder = UpcomingBinder()
    /**
     * The factory is stored directly as the button binder, which compiles only because its type
     * implements RecordingButtonBinder.
     */
    private val recordingController: RecordingButtonBinder = recordingPresenterFactory
    /**
     * Reassigned on every bind from the activity passed in; the cast throws if that activity does
     * not implement ModuleCallback.
     */
    lateinit var activity: ModuleCallback

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val root: View = LayoutInflater.from(parent.context).inflate(R.layout.series_info, parent, false)
        return SeriesInfoViewHolder(root)
    }

    override fun bindViewHolder(content: Any, viewHolder: RecyclerView.ViewHolder, activity: Activity, filterStage: FilterStage?) {
        // Content must be a SeriesRecordingModel and the holder a SeriesInfoViewHolder; any other
        // type throws ClassCastException here.
        val series = content as SeriesRecordingModel
        val holder = viewHolder as SeriesInfoViewHolder
        this.activity = activity as ModuleCallback
        val pgmModel = series.content

        // Series, episode info
        seriesInfoBinder.bindUpcoming(holder, series)

        // Most Recent button
        val play = holder.playButton
        val latestEpisode = series.latestEpisode
        if (latestEpisode != null) {
            // A latest episode that has no entry in the series config, or whose completed flag is
            // null, counts as unplayed. For example, a missing config entry gives false, so the
            // button can still appear if playback is allowed.
            val played = latestEpisode?.let { series.config.findItem(it.contentId)?.item?.completed } ?: false
            if (!played) {
                val content = series.latestEpisode
                (AppManager.component as ConnectComponentImpl).epgDmaManager
                (AppManager.component as ConnectComponentImpl).locationProvider
                FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
                // Even an unplayed episode gets the button only when PlaybackEligibility allows
                // it.
                if (PlaybackEligibility.canPlay(content)) {
                    play.visibility = View.VISIBLE
                    // The click captures the episode from this bind and uses the clicked view's
                    // context as the Activity.
                    play.setOnClickListener { MobileZaldaFen.resolvePlayback(it.context as android.app.Activity, content, null, false) }
                } else {
                    play.visibility = View.GONE
                }
            } else {
                // Every branch sets visibility, so a recycled holder never keeps a play button
                // shown for another series.
                play.visibility = View.GONE
            }
        } else {
            play.visibility = View.GONE
        }

        // Record button
        if (series.channelsAvailable || RecordingUtils.isSeriesRecordedOnChannel(pgmModel.groupKey, null)) {
            recordingController.bindWithState(holder.recordButton, pgmModel, 1)
        }

        // longer description page
        val onClickListener = ContentClickListener(0, this, pgmModel)
        holder.seeMoreView.setOnClickListener(onClickListener)
    }

    override fun onViewAttached(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as SeriesInfoViewHolder)
    }

    override fun onViewDetached(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as SeriesInfoViewHolder)
    }

    /**
     * The adapter reports that it keeps no state to save.
     */
    override fun shouldSaveState(): Boolean {
        return false
    }

    override fun getSpanResId(): Int {
        throw NullPointerException()
    }

    /**
     * The views are found once per holder. Each findViewById is forced non-null, so a layout
     * missing any id throws while the holder is being created.
     */
    class SeriesInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecordingViewHolder {
        private val titleView: TextView
        val generalInfoView: TextView
        private val descriptionView: TextView
        val crewView: TextView
        val descriptionArea: View
        val seeMoreView: TextView
        val posterImage: ImageView
        val primaryImage: ImageView
        val recordButton: Button
        val playButton: Button
        val networkLogo: ImageView

        init {
            val strings: LocalizedStrings = (AppManager.component as ConnectComponentImpl).getNetworkConfig()
            networkLogo = itemView.findViewById(R.id.img_network_logo)!!
            titleView = itemView.findViewById(R.id.info_module_title)!!
            generalInfoView = itemView.findViewById(R.id.series_info_module_general_info)!!
            descriptionArea = itemView.findViewById(R.id.info_module_description_area)!!
            descriptionView = itemView.findViewById(R.id.info_module_description)!!
            crewView = itemView.findViewById(R.id.info_module_crew)!!
            primaryImage = itemView.findViewById(R.id.primary_detail_image)!!
            posterImage = itemView.findViewById(R.id.info_module_poster_image)!!
            seeMoreView = itemView.findViewById(R.id.info_module_see_more)!!
            recordButton = itemView.findViewById(R.id.btn_record)!!
            playButton = itemView.findViewById(R.id.btn_play)!!
            // The play button title is resolved from the localized strings once, at holder
            // creation, and is not reset on each bind.
            playButton.text = strings.getResolvedString(R.string.play_most_recent_button_title)
            TextView(itemView.context).layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            itemView.resources.apply {
                getInteger(R.integer.poster_image_width)
                getInteger(R.integer.poster_image_height)
            }
        }

        override fun getTitleView(): TextView {
            return titleView
        }

        override fun getDetailsView(): TextView {
            return generalInfoView
        }

        override fun getDescriptionView(): TextView {
            return descriptionView
        }

        override fun getCastView(): TextView {
            return crewView
        }

        override fun getRootView(): View {
            return descriptionArea
        }

        /**
         * The thumbnail getter returns the poster image, while getPosterView returns the primary
         * detail image.
         */
        override fun getThumbnailView(): ImageView {
            return posterImage
        }

        /**
         * The badge slot is the "see more" text view, the same view that receives the content
         * click listener.
         */
        override fun getBadgeView(): TextView {
            return seeMoreView
        }

        override fun getPosterView(): ImageView {
            return primaryImage
        }

        override fun getLogoView(): ImageView {
            return networkLogo
        }
    }
}
