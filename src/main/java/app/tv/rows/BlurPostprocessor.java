/*
 * Makes a blurred, faded copy of an image as a Fresco postprocessor and shows it in the given
 * ImageView. The bitmap Fresco passes in is only read: a downscaled copy is blurred with the
 * RenderScript intrinsic blur, and the result is posted to the main thread before it touches the
 * view.
 */
package app.tv.rows;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.BasePostprocessor;

import rx.functions.Actions;

public final class BlurPostprocessor extends BasePostprocessor {
    public final ImageView target;
    public final Context context;

    public BlurPostprocessor(ImageView image, Context context) {
        this.target = image;
        this.context = context;
    }

    @Override
    public final void process(Bitmap bmp) {
        // Without a target view there is nowhere to show the result, so no work is done.
        if (target == null) return;

        // Downscaling by 0.4 before blurring cuts the pixel count and widens the visible blur. For
        // example, 1000x500 becomes 400x200.
        float s = 0.4F;
        int w = Math.round(bmp.getWidth() * s);
        int h = Math.round(bmp.getHeight() * s);
        Bitmap inBmp = Bitmap.createScaledBitmap(bmp, w, h, false);
        // The output bitmap starts as a copy of the scaled input and serves as the buffer that
        // receives the blurred pixels.
        Bitmap outBmp = Bitmap.createBitmap(inBmp);

        RenderScript script = RenderScript.create(context);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
        Allocation inAlloc = Allocation.createFromBitmap(script, inBmp);
        Allocation outAlloc = Allocation.createFromBitmap(script, outBmp);
        blur.setRadius(7.5F);
        blur.setInput(inAlloc);
        blur.forEach(outAlloc);
        outAlloc.copyTo(outBmp);

        // The scaled input and the RenderScript context are released only after copyTo has moved
        // the result into outBmp.
        inBmp.recycle();
        script.destroy();

        // Views may only be changed on the main thread, so the blurred bitmap is handed over
        // through an Rx Single. Once there, it is shown at 60% opacity.
        rx.Single.just(outBmp).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public final void call(Object b) {
                target.setImageBitmap((Bitmap) b);
                target.setAlpha(0.6F);
            }
        }, Actions.errorNotImplemented());
    }
}
