package androidx.media3.exoplayer

import android.content.Context
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.symerex.client.connect.tv.hpt.ui.AdCarouselAdapter

/**
 * Main-thread step after an image arrives; [selector] picks the step.
 */
class AdTitleImageRunnable(
    val imageInfo: ImageInfo?,
    val context: Context,
    val imageView: SimpleDraweeView,
    val holder: AdCarouselAdapter.AdViewHolder,
    val selector: Int
) : Runnable {
    override fun run() {
        when (selector) {
            // The ad title image arrived: it takes its own aspect ratio and replaces the text title.
            2 -> {
                val info = imageInfo
                if (info != null && info.height > 0) {
                    imageView.aspectRatio = info.width.toFloat() / info.height
                }
                holder.titleImage.visibility = View.VISIBLE
                holder.titleText.visibility = View.GONE
            }
            else -> throw IllegalStateException("g1_2 run $selector")
        }
    }
}
