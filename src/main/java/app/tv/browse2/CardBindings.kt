/*
 * Helpers that fill a TV poster card. bindCard sizes the card, sets scaling and a placeholder,
 * then loads an image through FrescoImage or clears it. The text helpers choose a title and
 * subtitle from the content's genres.
 */
package app.tv.browse2

import android.net.Uri
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageLoadListener
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.tv.presenters.DraweeCardView
import com.symerex.client.rest.data.ImageData
import com.symerex.client.util.StringUtils

object CardBindings {
    fun bindCard(cardView: DraweeCardView, drawee: SimpleDraweeView, content: ContentData, listener: ImageLoadListener, images: Pair<ImageData?, ImageData?>) {
        val resources = cardView.context.resources
        val hierarchy = drawee.hierarchy
        val primaryImage = images.first
        val secondaryImage = images.second

        cardView.setImageSize(
            resources.getDimensionPixelSize(R.dimen.tv_poster_width),
            resources.getDimensionPixelSize(R.dimen.tv_poster_height)
        )

        // EPG listings are shown whole with CENTER_INSIDE; every other content type is cropped to
        // fill the poster.
        hierarchy.actualImageScaleType = when(content.dataType) {
            ContentData.Type.EPG_LISTING -> ScalingUtils.ScaleType.CENTER_INSIDE
            else -> ScalingUtils.ScaleType.CENTER_CROP
        }
        hierarchy.setPlaceholderImage(resources.getDrawable(R.drawable.placeholder_poster), ScalingUtils.ScaleType.CENTER_CROP)

        // An image is requested when either supplied image exists or the content has a subheading.
        // Otherwise the image is cleared and the placeholder info text is given three lines.
        if (primaryImage != null || secondaryImage != null || StringUtils.isNotEmpty(content.subheading)) {
            val fresco = FrescoImage.Builder(drawee).apply {
                setIntegerDimensions(R.integer.tv_poster_image_width, R.integer.tv_poster_image_height)
                this.listener = listener
            }
            when {
                // Priority is the primary image, then the secondary one, then an image taken from
                // the content itself, which is fitted rather than cropped.
                primaryImage != null -> fresco.setFromImageData(primaryImage)
                secondaryImage != null -> fresco.setFromImageData(secondaryImage)
                else -> {
                    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
                    fresco.setFromContent(content)
                }
            }

            fresco.apply()
        } else {
            drawee.setImageURI(null as Uri?)
            cardView.imagePlaceHolderInfo.setLines(3)
        }
    }

    fun getTitleText(data: ContentData) : String {
        val genres = data.genres
        // For sports, news or tv genres a non-empty series name wins, e.g. an episode titled Pilot
        // in series X shows X. Any other genre, or null genres, shows the title.
        return if (genres?.contains("sports") == true || genres?.contains("news") == true || genres?.contains("tv") == true) {
            if (StringUtils.isNotEmpty(data.seriesName)) {
                data.seriesName
            } else {
                data.title
            }

        } else {
            data.title
        }
    }

    fun getSubtitleText(contentData: ContentData): String {
        val genres = contentData.genres
        if (genres != null) {
            // Movies are checked first, so content tagged both movies and tv shows its year, or an
            // empty string when the year is missing.
            if (genres.contains("movies")) {
                return if (contentData.year.isNullOrEmpty()) "" else contentData.year
            } else if (genres.contains("sports") || genres.contains("news") || genres.contains("tv")) {
                return MetadataTemplate.format(contentData, "{season_and_episode} - {title}")
            }
        }
        return ""
    }

    data class CardInfo(var title: String? = "", var contentText: String? = "", var airTimeText: String? = "", val imagePlaceHolderInfo: String? = "")
}
