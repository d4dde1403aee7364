/*
 * Binds full-bleed wallpaper tiles through bindFullBleed. It passes the featured URL from the
 * layout stage to FullBleedBinder, loads the item's wallpaper image into the holder, and then
 * attaches the click listener.
 */
package app.tv.rows

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import privifen.FullBleedModule.FullBleedViewHolder
import app.ui.content.FullBleedBinder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.EdgeFadePostprocessor
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageUtils
import app.layout.FilterStage

/**
 * Content bind for wallpaper tiles in TV
 *
 */
class FullBleedTileBinder : AbstractContentBinder() {

    /**
     * This postprocessor is shared by every binding done by this binder and is attached to the
     * image request only on tablets.
     */
    private val imageSizer: EdgeFadePostprocessor = EdgeFadePostprocessor(260)
    private val bindHelper: FullBleedBinder = FullBleedBinder(null)

    override fun bind(data: ContentData, holder: FullBleedViewHolder, activity: Activity, loggingDecorator: FilterStage) {
        throw NullPointerException()
    }

    fun bindFullBleed(data: ContentData, holder: FullBleedViewHolder, activity: Activity, loggingDecorator: FilterStage) {
        // The featured URL comes from the block that the layout stage resolves, so resolve() runs
        // before the shared binder.
        val featureUrl = loggingDecorator.resolve().featured
        FullBleedBinder.bind(holder, data, featureUrl)

        // update image
        val imageData = ImageUtils.getImageData(data, "wallpaper")
        val wallpaper = holder.wallpaper
        // The load needs both the wallpaper asset and the holder's wallpaper view; if either is
        // missing, a warning is logged instead, but the click listener is still bound.
        if (imageData != null && wallpaper != null) {
            val builder = FrescoImage.Builder(wallpaper).apply {
                    setFromImageData(imageData)
                    setImageType(1)
                    aspect = FrescoImage.ImageAspect.WALLPAPER
            }
            if (AppManager.isTablet()) {
                builder.postprocessor = imageSizer
            }
            // The tablet postprocessor has to be set before apply(), which starts the load with
            // the builder's current settings.
            builder.apply()
        } else {
            EventHub.getInstance().warn(FullBleedTileBinder::class.java.simpleName, "Full bleed Tile item doesn't have Wallpaper image asset!")
        }
        bindClickListener(activity, data, holder, loggingDecorator)
    }
}
