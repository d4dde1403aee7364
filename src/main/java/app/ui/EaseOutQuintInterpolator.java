/*
 * Eases out as 1 + (t - 1)^5: 0 maps to 0, 1 to 1 and 0.5 to 0.96875.
 */
package app.ui;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        f -= 1.0f;
        return (((((f * f) * f) * f) * f) + 1.0f);
    }
}
