package app.operator2

import android.widget.ImageView
import com.symerex.client.connect.core.assets.AssetLoader
import com.symerex.client.connect.core.log.EventHub

/**
 * Wraps an AssetLoader to set operator images on views.
 */
class OperatorImageLoader(val loader: AssetLoader) {
    /**
     * Loads the named image from the assets into the image view.
     */
    fun loadImage(imageView: ImageView, imageName: String) {
        val drawable = loader.loadImageAsDrawable(imageName)
        // A missing image is logged as success false and clears the view, because a null drawable
        // is still set.
        EventHub.getInstance().debug("Operator", "Loading image: $imageName success: ${drawable != null}")
        imageView.setImageDrawable(drawable)
    }
}
