/*
 * Turns an image whose orientation disagrees with the target size into a composite, as a Fresco
 * postprocessor. process picks the case: a portrait target with a landscape source, or the
 * reverse, gets an overlay copy stretched to the full short side and the long side divided by 2.5.
 * composeBackdrop centers that overlay over a faded, cropped, aspect-filled background built from
 * the same source. Any other pairing, including a square target, passes the source to the base
 * class unchanged. The cache key carries uri, width and height, so each target size is cached
 * separately.
 */
package com.symerex.client.connect.core.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.request.BasePostprocessor

/**
 * Fills the target size with a faded, aspect-filled copy of the image and draws a scaled copy on top
 * when the image orientation differs from the target orientation.
 */
internal class AspectFillPostprocessor(
    private val uri: Uri,
    private val width: Int,
    private val height: Int
) : BasePostprocessor() {

    private fun composeBackdrop(src: Bitmap, overlay: Bitmap, isPortrait: Boolean): Bitmap {
        val srcW = src.width.toFloat()
        val srcH = src.height.toFloat()
        val dstW = width.toFloat()
        val dstH = height.toFloat()

        // Taking the larger ratio makes the scaled source cover the whole target on both axes and
        // crops the overflow; for a 1920x1080 source and a 1080x1920 target it is max(0.5625,
        // 1.778) = 1.778, giving about 3413x1920.
        val resizeRatio = maxOf(dstW / srcW, dstH / srcH)

        val m = Matrix().apply {
            postScale(resizeRatio, resizeRatio)
        }

        val bg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val scaled = Bitmap.createBitmap(
            src,
            0,
            0,
            srcW.toInt(),
            srcH.toInt(),
            m,
            false
        )
        // The offsets use integer division and go negative when the scaled copy is larger, which
        // centers it and clips the edges; in the example x is about (1080 - 3413) / 2 = -1166.
        Canvas(bg).drawBitmap(
            scaled,
            ((width - scaled.width) / 2).toFloat(),
            ((height - scaled.height) / 2).toFloat(),
            null
        )

        val composed = Bitmap.createBitmap(bg.width, bg.height, bg.config!!)

        Canvas(composed).apply {
            // The fade comes from drawing bg with a Paint of alpha 50 out of 255 onto the new
            // bitmap, not from changing the pixels of bg.
            drawBitmap(bg, 0f, 0f, Paint().apply {
                bg.setHasAlpha(true)
                alpha = 50
            })

            if (isPortrait) {
                // The overlay is dstH / 2.5 tall, so this offset centers it vertically; for height
                // 1920 the overlay is 768 high and sits at y = 576.
                drawBitmap(overlay, 0f, ((dstH - (dstH / 2.5)) / 2).toFloat(), null)
            } else {
                // Same centering on the horizontal axis, for an overlay that is dstW / 2.5 wide.
                drawBitmap(overlay, ((dstW - (dstW / 2.5)) / 2).toFloat(), 0f, null)
            }
        }

        return composed
    }

    override fun getPostprocessorCacheKey(): CacheKey {
        // The key holds the uri and the target width and height, so each size gets its own
        // cached result.
        return SimpleCacheKey("uri=$uri;width=$width;height=$height")
    }

    override fun process(
        sourceBitmap: Bitmap,
        bitmapFactory: PlatformBitmapFactory
    ): CloseableReference<Bitmap> {
        sourceBitmap?.let { source ->
            if (width < height && source.width > source.height) {
                // createScaledBitmap stretches to exactly width by height / 2.5 without keeping
                // the source aspect ratio.
                val resizedOverlay = Bitmap.createScaledBitmap(source, width, (height / 2.5).toInt(), true)
                return super.process(composeBackdrop(source, resizedOverlay, true), bitmapFactory)
            }

            if (width > height && source.width < source.height) {
                val resizedOverlay = Bitmap.createScaledBitmap(source, (width / 2.5).toInt(), height, true)
                return super.process(composeBackdrop(source, resizedOverlay, false), bitmapFactory)
            }
        }

        return super.process(sourceBitmap, bitmapFactory)
    }

}
