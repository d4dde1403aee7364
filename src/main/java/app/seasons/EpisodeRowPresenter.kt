/*
 * Presents episode cards using the base content card presenter, configured with card options 6,
 * the episode card style, the recording entry point as recording listener, and badges shown. Each
 * bind runs the base binding first and then picks one of two layouts. Episodes that have a
 * subheading, images and a reference type get a small transparent tile. Any other episode keeps
 * the base look, and its card tag holds a formatted description. configureCardView copies the row
 * item event listener into every card it configures.
 */
package app.seasons

import android.graphics.Color
import androidx.leanback.widget.Presenter
import app.tv.browse2.ContentCardOptions
import app.tv.browse2.ContentCardPresenter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.tv.presenters.DraweeCardView
import seasons.RetryLoader
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.symerex.client.util.StringUtils

/**
 * Presents episode cards, with a record indicator using the [RecordButtonPresenter].
 *
 * @param tvRecordButtonPresenter the tv record button presenter
 */
public class EpisodeRowPresenter(tvRecordButtonPresenter: TVRecordingEntryPoint) : ContentCardPresenter(ContentCardOptions(6).apply {
    cardStyle = R.style.EpisodeImageCardView
    recordingListener = tvRecordButtonPresenter
    showBadge = true
}) {
    // This is read when each card is configured, so cards configured before it is assigned keep
    // the earlier value, possibly null.
    public var rowItemEventListener: RetryLoader? = null

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        super.onBindViewHolder(viewHolder, item)
        val res = viewHolder.view.resources

        val data = item as ContentData
        with (viewHolder.view as DraweeCardView) {
            val imageView = mainImageView
            val hierarchy = imageView.hierarchy
            val mWidth = res.getDimensionPixelSize(R.dimen.tv_tile_small_width)
            val mHeight = res.getDimensionPixelSize(R.dimen.tv_tile_small_height)

            // All three checks must pass. For example, an episode with a subheading and images but
            // no refType takes the description branch.
            if (StringUtils.hasText(data.subheading) && StringUtils.hasItems(data.getImages())
                && StringUtils.hasText(data.refType)
            ) {
                cardType = 1
                setBackgroundColor(Color.TRANSPARENT)
                setImageSize(mWidth, mHeight)
                hideInfoWhenUnselected = false
                // This reapplies the card's current selection state after the info visibility rule
                // changes, so the card updates without waiting for a focus change.
                setSelected(isSelected)
                imageView.setBackgroundColor(Color.TRANSPARENT)
                hierarchy.setPlaceholderImage(null)
            } else {
                // The description is produced by MetadataTemplate from the "{description}"
                // template and stored only as the view tag.
                tag = MetadataTemplate.format(data, "{description}")
            }
        }
    }

    public override fun configureCardView(view: DraweeCardView) {
        // The listener is assigned before the base configuration runs, so it is already on the
        // card during that step.
        view.rowItemEventListener = rowItemEventListener
        super.configureCardView(view)
    }
}
