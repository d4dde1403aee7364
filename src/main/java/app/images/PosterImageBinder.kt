package app.images

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.EdgeFadePostprocessor
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageUtils
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.util.StringUtils

/**
 * Binds image data to ImageView objects, including movie posters, landscape images, and wallpapers.
 *
 * Calculates the default width and height of the movie posters from the resources integers and
 * initializes an image transformation to fade the edges.
 */
class PosterImageBinder(
    context: Context,
) {
    /**
     * Sizes are read once from resources and reused for every image request.
     */
    val posterWidth = context.resources.getInteger(R.integer.poster_image_width)
    val posterHeight = context.resources.getInteger(R.integer.poster_image_height)
    /**
     * One edge-fade postprocessor instance is shared by wallpaper and landscape binds.
     */
    val imageTransform = EdgeFadePostprocessor(WALLPAPER_EDGE_FADE)

    /**
     * Fetches the Poster Image Data and binds it onto the ImageView.
     *
     * Tries to fetch the image data from the Poster Suffix, builds the image request and sets the
     * image into the ImageView. If the data is not found, the ImageView is unchanged.
     *
     * @param posterImageView The poster image view.
     */
    fun bindPoster(posterImageView: ImageView, contentData: ContentData?) {
        // ImageUtils.getImageData takes the nullable contentData and may return null; the view is
        // then left as it was, including its visibility.
        val imageData =
            ImageUtils.getImageData(contentData, "poster")
        if (imageData != null) {
            posterImageView.visibility = View.VISIBLE

            val image = FrescoImage.Builder(posterImageView).apply {
                setFromImageData(imageData)
                width = posterWidth
                height = posterHeight
            }

            // The request is only issued by apply; building alone loads nothing.
            image.apply()
        }
    }

    /**
     * Fetches the Wallpaper Image Data and binds it onto the ImageView.
     *
     * Tries to fetch the image data from the Wallpaper Suffix, builds the image request and sets the
     * image into the ImageView. If the data is not found, the ImageView is unchanged.
     *
     * @return True if image data was found.
     */
    fun bindWallpaper(posterImageView: ImageView, contentData: ContentData?): Boolean {
        val imageData =
            ImageUtils.getImageData(contentData, "wallpaper")
        if (imageData != null) {
            posterImageView.visibility = View.VISIBLE

            // Wallpapers use the poster size but add the edge fade that bindPoster leaves out.
            FrescoImage.Builder(posterImageView).apply {
                setFromImageData(imageData)
                width = posterWidth
                height = posterHeight
                postprocessor = imageTransform
                apply()
            }

            return true
        }
        return false
    }

    /**
     * Fetches the LandscapeImage and binds it onto the ImageView.
     *
     * Tries to fetch the image data, builds the image request and sets the
     * image into the ImageView. If the data is not found, the ImageView
     * is unchanged.
     *
     * @return True if image data was found.
     */
    fun bindImage(posterImageView: ImageView, contentData: ContentData): Boolean {
        // Only content with a non-empty subheading gets an image; otherwise the view is left
        // untouched and false is returned.
        if (StringUtils.hasText(contentData.subheading)) {
            posterImageView.visibility = View.VISIBLE

            FrescoImage.Builder(posterImageView).apply {
                setFromContent(contentData)
                width = posterWidth
                height = posterHeight
                postprocessor = imageTransform
                apply()
            }

            return true
        }
        return false
    }

    companion object {
        private const val WALLPAPER_EDGE_FADE: Int = 375

        /**
         * Determines if landscape image processing should be skipped based on the current state.
         *
         * If the App is not running on Mobile, a null InfoView is considered an error and reported to
         * Crashlytics.
         *
         * @return true if processing should be skipped
         */
        @Suppress("ReturnCount")
        @JvmStatic
        fun shouldSkipImage(imageView: ImageView?): Boolean {
            // skip on mobile devices
            if (AppManager.isMobile()) {
                // Mobile always skips, even with a valid view, and nothing is reported.
                return true
            }

            // report & skip if the InfoView is null
            if (imageView == null) {
                // A null view is reported but not thrown, so the caller can skip without crashing.
                Crashlytics.logException(
                    IllegalStateException("Landscape Image View fetched from InfoViewHolder is null!"),
                )
                return true
            }
            return false
        }
    }
}
