/*
 * Handles Fresco load results for an ad's title image. On failure it hides the image view and
 * shows the ad's title as text, the same result onBindViewHolder gives an untracked ad. On success
 * it posts an AdTitleImageRunnable to the main thread, with the image info, context, view and
 * holder, so that any view changes run on the UI thread.
 */
package com.symerex.client.connect.tv.hpt.ui

import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.media3.exoplayer.AdTitleImageRunnable
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

class AdImageListener(private val context: Context, private val imageView: SimpleDraweeView, private val adViewHolder: AdCarouselAdapter.AdViewHolder, private val adItem: AdItem) : BaseControllerListener<ImageInfo>() {
    companion object {

        const val DEFAULT_INDEX = 0

    }
    /**
     * The fallback only toggles visibility and sets the text, so a failed load still leaves a
     * readable title.
     */
    override fun onFailure(id: String?, throwable: Throwable?) {
        super.onFailure(id, throwable)
        // Fallback to text on failure
        adViewHolder.titleImage.visibility = View.GONE
        adViewHolder.titleText.visibility = View.VISIBLE
        adViewHolder.titleText.text = adItem.title
    }

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        super.onFinalImageSet(id, imageInfo, animatable)
        // A new main-looper Handler is made for each callback; the runnable runs on a later pass
        // of the UI message loop, not inside this callback.
        Handler(Looper.getMainLooper()).post(
                AdTitleImageRunnable(
                        imageInfo,
                        context,
                        imageView,
                        adViewHolder,
                        2)
        )
    }
}
