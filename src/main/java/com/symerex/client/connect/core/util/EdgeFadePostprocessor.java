/*
 * Fresco postprocessor that fades one edge of a decoded bitmap toward transparent. It paints a
 * linear white gradient over that edge with DST_IN blending, which scales each existing pixel's
 * alpha by the gradient's alpha. The side field picks the edge in two matching switches, first for
 * the shader and then for the rectangle drawn. The only constructor sets side to 0, so instances
 * fade the left edge across fadeSize pixels.
 */
package com.symerex.client.connect.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.facebook.imagepipeline.request.BasePostprocessor;

public final class EdgeFadePostprocessor extends BasePostprocessor {
    // 0 = left, 1 = top, 2 = right, anything else = bottom.
    public final int side;
    /**
     * Width or height, in pixels, of the faded band measured from the chosen edge.
     */
    public final int fadeSize;

    public EdgeFadePostprocessor(final int fadeSize) {
        this.side = 0;
        this.fadeSize = fadeSize;
    }

    @Override
    public String getName() {
        return EdgeFadePostprocessor.class.getSimpleName();
    }

    @Override
    public void process(final Bitmap bitmap) {
        // The canvas draws straight into the passed bitmap, so the fade is applied in place.
        final Canvas canvas = new Canvas(bitmap);
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        final Paint paint = new Paint();
        final Shader shader;
        switch (side) {
            case 0:
                // With CLAMP, pixels left of x=15 take the fully transparent start color; for
                // fadeSize 100 the alpha rises from 0 at x=15 to full at x=100, about half near
                // x=57.
                shader = new LinearGradient(
                        15, 0,
                        fadeSize, 0,
                        0x00FFFFFF, 0xFFFFFFFF,
                        Shader.TileMode.CLAMP);
                break;

            case 2:
                shader = new LinearGradient(
                        w - fadeSize, 0,
                        w, 0,
                        0xffffffff, 0x00ffffff,
                        Shader.TileMode.CLAMP);
                break;

            // The default label sits before case 1, but Java matches case labels by value, so side
            // 1 still reaches its own case.
            default:
                shader = new LinearGradient(
                        0, h - fadeSize,
                        0, h,
                        0xffffffff, 0x00ffffff,
                        Shader.TileMode.CLAMP);
                break;

            case 1:
                shader = new LinearGradient(
                        0, 0,
                        0, fadeSize,
                        0x00ffffff, 0xffffffff,
                        Shader.TileMode.CLAMP);
                break;
        }
        paint.setShader(shader);
        // DST_IN keeps the bitmap's colors and multiplies their alpha by the shader's, so the
        // white RGB is irrelevant and only its alpha matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Each rectangle covers just the band its gradient spans, leaving the rest of the bitmap
        // untouched.
        switch (side) {
            case 0:
                // Only left edge faded.
                canvas.drawRect(0, 0, fadeSize, h, paint);
                break;

            case 2:
                // Only right edge faded.
                canvas.drawRect(w - fadeSize, 0, w, h, paint);
                break;

            default:
                // Only bottom edge faded.
                canvas.drawRect(0, h - fadeSize, w, h, paint);
                break;

            case 1:
                // Only top edge faded.
                canvas.drawRect(0, 0, w, fadeSize, paint);
                break;
        }
    }
}
