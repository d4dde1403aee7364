/*
 * Builds and fills the post-roll screen shown after an episode ends. The companion inflates the
 * layout into a PostRollViewHolder, which looks up its child views once, and bind then fills
 * titles, background, countdown and buttons from a PostrollEpisodes model. Whether a next episode
 * exists decides the next title, wallpaper, countdown and play button. The listener classes in
 * this package get the holder, model and actions, so a click or a finished countdown both end in
 * PostRollActions.onPlayNext. CountdownTextFormatter renders each countdown value as a localized
 * label with the number styled.
 */
package com.symerex.client.connect.core.postroll

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.rest.data.ImageData
import app.connect.component.ConnectComponentImpl as AppDependencies
import app.support.utils.TimeFormatter
import app.ui.content.ClickActionListener
import app.localization.LocalizedStrings

public class PostRollPresenter {
    /** Data structure for holding references to Views in the post roll. */
    public data class PostRollViewHolder(
        public val root: ViewGroup
    ) {
        /**
         * Each lookup uses !!, so a layout missing any of these ids throws when the holder is
         * built.
         */
        public val backgroundImage: ImageView = root.findViewById<ImageView>(R.id.background_image)!!
        public val titleView: TextView = root.findViewById<TextView>(R.id.title)!!
        public val currentEpisodeTitle: TextView = root.findViewById<TextView>(R.id.current_episode_title)!!
        public val nextEpisodeTitle: TextView = root.findViewById<TextView>(R.id.next_episode_title)!!
        public val countdownView: CountdownView = root.findViewById<CountdownView>(R.id.countdown_timer)!!
        public val buttonsLayout: ViewGroup = root.findViewById<ViewGroup>(R.id.post_roll_buttons)!!

        public val playNextButton: Button = root.findViewById<Button>(R.id.play_next_button)!!
        public val deleteRecordingButton: Button = root.findViewById<Button>(R.id.delete_recording_button)!!
        public val viewAllEpisodesButton: Button = root.findViewById<Button>(R.id.view_all_episodes_button)!!
    }

    public companion object {
        /**
         * MetadataTemplate.format fills the braced placeholders from the episode's metadata.
         */
        private const val STATUS_FORMAT: String = "{season_and_episode} - {title}"

        /**
         * Initialize an instance of the post-roll screen.
         * @param inflater The LayoutInflater used for inflating screens.
         * @param container The parent container.
         **/
        @JvmStatic
        @SuppressLint("InflateParams")
        public fun inflate(inflater: LayoutInflater, container: ViewGroup): PostRollViewHolder {
            // attachToRoot is false, so the caller must add the returned root to the container
            // itself.
            val view = inflater.inflate(R.layout.postroll_screen, container, false) as ViewGroup
            return PostRollViewHolder(view)
        }
    }

    /** The ViewHolder for the current activity. */
    public var viewHolder: PostRollViewHolder? = null

    /**
     * Bind to the specified [PostrollEpisodes] with a recording state.
     * @param viewHolder The ViewHolder for the views to render.
     * @param model The model to display.
     */
    public fun bind(
        viewHolder: PostRollViewHolder,
        model: PostrollEpisodes,
        actions: PostRollActions,
        recordingButtonBinder: RecordingButtonBinder?
    ) {
        // Kept so the presenter stays linked to the last views it bound.
        this.viewHolder = viewHolder

        val currentEpisode: ContentData = model.currentEpisode
        val seriesContent: ContentData? = model.seriesContent

        // Prefers the series subtitle, then the episode's own subtitle, and falls back to an empty
        // title when both are null.
        val title: String = seriesContent?.getSubtitle() ?: currentEpisode.getSubtitle() ?: ""

        viewHolder.titleView.text = title

        // Fill in current and next episode descriptions
        val currentEpisodeTitle: String = MetadataTemplate.format(currentEpisode, STATUS_FORMAT)
        viewHolder.currentEpisodeTitle.text = currentEpisodeTitle

        val hasNextEpisode: Boolean = model.hasNextEpisode()
        val nextEpisode: ContentData? = model.nextEpisode

        if (hasNextEpisode) {
            val nextEpisodeTitle: String = MetadataTemplate.format(nextEpisode, STATUS_FORMAT)
            viewHolder.nextEpisodeTitle.text = nextEpisodeTitle
        } else {
            // Hidden with GONE so the layout collapses the space the title would take.
            viewHolder.nextEpisodeTitle.visibility = View.GONE
        }

        // The background image is only shown when not running on TV.
        val isMetroplex = AppManager.isTv()

        if (!isMetroplex) {
            val imageData: ImageData? =
                if (model.hasNextEpisode()) {
                    // The wallpaper comes from the upcoming episode when there is one, otherwise
                    // from the series; a null source leaves imageData null.
                    nextEpisode?.let { TimeFormatter.getWallpaperOrFallback(it) }
                } else {
                    seriesContent?.let { TimeFormatter.getWallpaperOrFallback(it) }
                }

            // With no image data, the background's visibility is left untouched.
            imageData?.also { data ->
                viewHolder.backgroundImage.visibility = View.VISIBLE

                FrescoImage.Builder(viewHolder.backgroundImage)
                    .also { it.setFromImageData(data) }
                    .setImageType(1)
                    .apply()
            }
        } else {
            viewHolder.backgroundImage.visibility = View.GONE
        }

        val config: AppDependencies = AppManager.appDependencies as AppDependencies
        val clientConfig = config.clientConfig

        // The countdown length comes from client configuration rather than the view's built-in
        // start of 15 seconds.
        val countdownStart: Int = clientConfig.getInt("post_roll_countdown_timer_secs")

        val countdownView: CountdownView = viewHolder.countdownView

        // Branches are checked in order, so the hidden flag only matters when a next episode
        // exists.
        when {
            !model.hasNextEpisode() -> {
                // No next episode implies no countdown.
                countdownView.visibility = View.GONE
            }
            model.countdownHidden -> {
                // A hidden countdown keeps its space but shows nothing.
                countdownView.visibility = View.INVISIBLE
            }
            else -> {
                val networkConfig: LocalizedStrings = config.networkConfig
                val color: Int = countdownView.resources.getColor(R.color.tv_white)
                // Set before setCountdownStart, because that call renders the text at once and
                // would otherwise fall back to plain digits.
                countdownView.textProvider = CountdownTextFormatter(color)

                countdownView.setCountdownStart(countdownStart)
                // The first tick comes one second later on the main thread, after the listener
                // below has been attached.
                countdownView.startCountdown()
                countdownView.listener = CountdownEventListener(countdownView, model, actions, networkConfig)
            }
        }

        // Assign post-roll button behaviors
        val playNextButton: Button = viewHolder.playNextButton

        // The play button gets a click listener only when there is an episode to play, which keeps
        // PlayNextClickListener's non-null assertion satisfied.
        if (model.hasNextEpisode()) {
            playNextButton.visibility = View.VISIBLE
            playNextButton.setOnClickListener(PlayNextClickListener(this, viewHolder, actions, model))
        } else {
            playNextButton.visibility = View.GONE
        }

        // Is the current episode an individual recording that is not hidden?
        val isIndividualRecording: Boolean =
            currentEpisode.dataType === ContentData.Type.INDIVIDUAL_RECORDING &&
                !currentEpisode.hidden

        // The delete button is shown only until the recording has been deleted.
        val deleteRecordingButton: Button = viewHolder.deleteRecordingButton

        // DeleteRecordingListener hides this button and sets model.recordingDeleted once the
        // binder reports viewAllRecordings, so binding the same model again keeps the button
        // hidden.
        if (isIndividualRecording && !model.recordingDeleted) {
            deleteRecordingButton.visibility = View.VISIBLE

            // With a null binder the button is still shown but gets no behaviour attached.
            recordingButtonBinder?.bindWithState(
                deleteRecordingButton,
                currentEpisode,
                2,
                DeleteRecordingListener(viewHolder, model),
                true,
                4
            )
        } else {
            // Episodes that are not visible individual recordings, or whose recording was deleted,
            // never show the button.
            deleteRecordingButton.visibility = View.GONE
        }

        // Attached on every bind, even when seriesContent is null.
        viewHolder.viewAllEpisodesButton
            .setOnClickListener(ClickActionListener(1, seriesContent, actions, model))
    }

    /** Formats the countdown with text styling. */
    public class CountdownTextFormatter(private val color: Int) : CountdownView.CountdownTextProvider {
        /**
         * Resolved once per formatter from the app dependencies, not on every tick.
         */
        private val dictionary: LocalizedStrings =
            (AppManager.appDependencies as AppDependencies).networkConfig

        /**
         * A new builder is made on each call, so spans never carry over between ticks.
         */
        override fun formatCountdown(seconds: Int): SpannableStringBuilder {
            val secondsString: String = seconds.toString()
            // Only exactly 1 takes the singular unit: 1 gives "1 sec", while 0 and 15 give "0
            // secs" and "15 secs".
            val countdownUnit: String = if (seconds == 1) {
                "$secondsString sec"
            } else {
                "$secondsString secs"
            }

            // The unit text is substituted for the {COUNTDOWN_TIME} placeholder in the localized
            // label, and the !! throws if no string comes back.
            val baseString: String = dictionary.getStringWithReplacements(
                R.string.post_roll_autoplay_countdown_label,
                ImmutableMap.ofOne("{COUNTDOWN_TIME}", countdownUnit)
            )!!

            // Finds the first occurrence of the digits, so it marks the countdown only if those
            // digits do not appear earlier in the label.
            val countdownIndex: Int = baseString.indexOf(secondsString)

            // The end index is exclusive: digits "12" found at index 8 give a span from 8 to 10.
            val countdownEnd: Int = countdownIndex + secondsString.length
            val displayString: SpannableStringBuilder = SpannableStringBuilder(baseString)

            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the digits outside the
            // bold span.
            displayString.setSpan(
                StyleSpan(Typeface.BOLD),
                countdownIndex,
                countdownEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Make it pop from the rest of the text
            displayString.setSpan(
                ForegroundColorSpan(color),
                countdownIndex,
                countdownEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The view sets this with BufferType.SPANNABLE so the spans are kept.
            return displayString
        }
    }
}
