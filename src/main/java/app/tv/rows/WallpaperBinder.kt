/*
 * Binds wallpaper cards. bind itself loads the image into the icon view with the card dimensions
 * and the wallpaper aspect, and loadPoster is left empty so the shared binding path does not load
 * it a second time.
 */
package app.tv.rows

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.badge.ui.BadgeItemView
import app.layout.FilterStage
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageLoadListener

/**
 * Content bind for Wallpaper in TV
 *
 */
class WallpaperBinder<T> : ContentBinder<T>() where T : RecyclerView.ViewHolder, T : BadgeItemView {

    override fun bind(data: ContentData, holder: T, activity: Activity, loggingDecorator: FilterStage) {
        // When there is no icon view, the image step is skipped, but the views and metadata are
        // still bound.
        holder.iconView?.let {
            FrescoImage.Builder(it).apply {
                    setFromContent(data)
                    setIntegerDimensions(R.integer.card_width, R.integer.card_height)
                    aspect = FrescoImage.ImageAspect.WALLPAPER
                    listener = ImageLoadListener(holder.getLabel(), false)
                    apply()
            }
        }

        bindViews(data, holder, activity, loggingDecorator)
        // The cast requires every holder used with this binder to also be a MetadataHolder; any
        // other holder throws ClassCastException here.
        MetadataBinder.bindMetadata(data, holder as MetadataBinder.MetadataHolder)
    }

    override fun loadPoster(view: ImageView?, data: ContentData) {
        // Don't load image twice
    }
}
