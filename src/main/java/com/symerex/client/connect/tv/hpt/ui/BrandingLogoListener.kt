/*
 * Resizes the branding logo view once Fresco reports the final image. The width is the image's
 * pixel width capped at the ad_branding_logo_width dimension, and the height is always set to the
 * ad_branding_logo_height dimension, whatever the image's own height.
 */
package com.symerex.client.connect.tv.hpt.ui

import android.content.Context
import android.graphics.drawable.Animatable
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.fortcollins.tv.platform.R
import kotlin.math.min

class BrandingLogoListener(private val context: Context, private val imageView: SimpleDraweeView) : BaseControllerListener<ImageInfo>() {
    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        super.onFinalImageSet(id, imageInfo, animatable)
        // A null imageInfo leaves the layout params as onBindViewHolder set them.
        imageInfo?.let {
            val maxWidth = it.width
            val maxHeight = context.resources.getDimension(R.dimen.ad_branding_logo_height).toInt()
            val widthLimit = context.resources.getDimension(R.dimen.ad_branding_logo_width).toInt()
            // For example, with a width limit of 200 px a 300 px wide image gets width 200 and a
            // 150 px image gets 150. Assigning layoutParams again makes the view request a new
            // layout.
            imageView.layoutParams.let { lp ->
                lp.width = min(maxWidth, widthLimit)
                lp.height = maxHeight
                imageView.layoutParams = lp
            }
        }
    }
}
