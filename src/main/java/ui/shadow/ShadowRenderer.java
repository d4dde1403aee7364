/*
 * Holds the paints and colors used to draw a shadow. setShadowColor derives three shades of one
 * color, each with a fixed alpha: 68 for the umbra, 20 for the penumbra and 0 for the ambient
 * color. The static color and position arrays are shared by every instance. The color arrays start
 * zero-filled.
 */
package ui.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowRenderer {
    public static final int[] threeStopColors = new int[3];
    public static final float[] threeStopPositions = {0.0f, 0.5f, 1.0f};
    public static final int[] fourStopColors = new int[4];
    /**
     * The first two positions are both 0.0, so the first two colors meet at the start with no
     * blend between them.
     */
    public static final float[] fourStopPositions = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Paint clearPaint;
    public final Paint cornerPaint;
    public final Paint edgePaint;
    public int ambientColor;
    public int penumbraColor;
    public final Paint shadowPaint;
    public final Path shadowPath = new Path();
    public int umbraColor;

    public ShadowRenderer() {
        Paint paint = new Paint();
        this.clearPaint = paint;
        this.shadowPaint = new Paint();
        // shadowPaint is assigned just above because setShadowColor writes the umbra color into
        // it.
        setShadowColor(Color.BLACK);
        paint.setColor(Color.TRANSPARENT);
        Paint paint3 = new Paint(Paint.DITHER_FLAG);
        this.cornerPaint = paint3;
        paint3.setStyle(Paint.Style.FILL);
        // The copy constructor gives edgePaint the dither flag and fill style already set on
        // cornerPaint.
        this.edgePaint = new Paint(paint3);
    }

    public final void setShadowColor(int i) {
        // Only the alpha channel is replaced, so for Color.BLACK the results are 0x44000000
        // (umbra), 0x14000000 (penumbra) and 0x00000000 (ambient).
        this.umbraColor = ColorUtils.setAlphaComponent(i, 68);
        this.penumbraColor = ColorUtils.setAlphaComponent(i, 20);
        this.ambientColor = ColorUtils.setAlphaComponent(i, 0);
        this.shadowPaint.setColor(this.umbraColor);
    }
}
