/*
 * Image span that draws its drawable vertically centred in the line's top-to-bottom box. It keeps
 * the drawable through a weak reference, so repeated draws skip reloading until the garbage
 * collector clears it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public final class CenteredImageSpan extends ImageSpan {
    // -12 selects vertical centering instead of ImageSpan's own alignment
    public final int alignment = -12;
    public WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (this.alignment == -12) {
            WeakReference<Drawable> weakReference = this.cachedDrawable;
            Drawable drawable;
            if (weakReference != null) {
                drawable = weakReference.get();
            } else {
                drawable = null;
            }
            // Reload and recache when no reference exists yet or its referent has been collected.
            if (drawable == null) {
                drawable = getDrawable();
                this.cachedDrawable = new WeakReference<>(drawable);
            }
            // save and restore undo the translation, so text drawn after the span is not shifted.
            canvas.save();
            // Integer halves: top 0, bottom 41 and intrinsic height 20 give 20 - 10, a y offset of
            // 10.
            canvas.translate(x, (float) (((top + bottom) / 2) - (drawable.getIntrinsicHeight() / 2)));
            drawable.draw(canvas);
            canvas.restore();
            return;
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }
}
