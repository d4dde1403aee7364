package ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;


import com.symerex.client.connect.core.util.AndroidUtils;

import java.util.Arrays;

public final class DrawableUtils {


    /**
     * Generates a new drawable that places {@code overlay} above {@code base} by using a
     * {@link LayerDrawable}. The overlay will be non-smart scaled to no more than the size of
     * {@code base}.
     *
     * @param base    the base (lower) drawable
     * @param overlay the overlay (upper) drawable
     * @return a drawable that overlays {@code overlay} over {@code base}.
     */
    public static Drawable overlay(Drawable base, Drawable overlay) {
        // With one side null the other is returned as is, without wrapping, so the result may be
        // the same instance passed in.
        if (base == null) {
            return overlay;
        } else if (overlay == null) {
            return base;
        }

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{base, overlay});
        int overlayWidth;
        int overlayHeight;
        // An intrinsic size of -1 means the overlay has no size of its own, so it takes the base's
        // full size.
        if (overlay.getIntrinsicWidth() == -1 || overlay.getIntrinsicHeight() == -1) {
            overlayWidth = base.getIntrinsicWidth();
            overlayHeight = base.getIntrinsicHeight();
        } else if (overlay.getIntrinsicWidth() > base.getIntrinsicWidth()
                || overlay.getIntrinsicHeight() > base.getIntrinsicHeight()) {
            // Need to restrict the overlay's size bounds
            float overlayAspectRatio = (float) overlay.getIntrinsicWidth() / overlay.getIntrinsicHeight();
            float baseAspectRatio = (float) base.getIntrinsicWidth() / base.getIntrinsicHeight();
            // Fit by the tighter side: a 400x100 overlay on a 200x200 base has ratio 4 >= 1, so it
            // becomes 200 wide and 200 / 4 = 50 high, keeping its shape.
            if (overlayAspectRatio >= baseAspectRatio) {
                overlayWidth = base.getIntrinsicWidth();
                overlayHeight = (int) (overlayWidth / overlayAspectRatio);
            } else {
                // A taller overlay is capped by height instead: 100x400 on 200x200 becomes 50x200.
                overlayHeight = base.getIntrinsicHeight();
                overlayWidth = (int) (overlayHeight * overlayAspectRatio);
            }
        } else {
            overlayWidth = overlay.getIntrinsicWidth();
            overlayHeight = overlay.getIntrinsicHeight();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndroidUtils.setLayerSize(layerDrawable, overlayWidth, overlayHeight);
            layerDrawable.setLayerGravity(1, android.view.Gravity.CENTER);
        } else {
            // Center the overlay by insetting it on older API levels
            int margin = (base.getIntrinsicWidth() - overlayWidth) / 2;
            int marginY = (base.getIntrinsicHeight() - overlayHeight) / 2;
            // Index 1 is the overlay, since the layer array puts the base at 0.
            layerDrawable.setLayerInset(1, margin, marginY, margin, marginY);
        }
        return layerDrawable;
    }

    /**
     * Returns null for a null drawable; otherwise the result may be a different, wrapped instance,
     * and callers must use the returned value.
     */
    public static Drawable applyTint(final Drawable drawable,
                                     final ColorStateList tint,
                                     final PorterDuff.Mode tintMode,
                                     final boolean mutate) {
        if (drawable == null) {
            return null;
        }
        Drawable tintDrawable;
        if (tint != null) {
            // The wrapped drawable is mutated so tinting it does not change other drawables
            // sharing the same constant state.
            tintDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
            androidx.core.graphics.drawable.DrawableCompat.setTintList(tintDrawable, tint);
            if (tintMode != null) {
                androidx.core.graphics.drawable.DrawableCompat.setTintMode(tintDrawable, tintMode);
            }
        } else {
            tintDrawable = drawable;
            // Without a tint, mutation happens only on request and the drawable itself is
            // returned.
            if (mutate) {
                tintDrawable.mutate();
            }
        }
        return tintDrawable;
    }

    /**
     * A 0 entry is treated as a free slot that receives the checked state. The input array is
     * never modified; a copy is returned whenever a change is needed.
     */
    public static int[] addCheckedState(final int[] set) {
        for (int i = 0; i < set.length; i++) {
            final int state = set[i];
            if (state == android.R.attr.state_checked) {
                // already have the checked state
                return set;
            } else if (state == 0) {
                // 0 state at index i, replace with checked state
                final int[] newSet = set.clone();
                newSet[i] = android.R.attr.state_checked;
                return newSet;
            }
        }

        // 0 state not found, we'll need to add the checked state
        final int[] newSet = Arrays.copyOf(set, set.length + 1);
        newSet[set.length] = android.R.attr.state_checked;
        return newSet;
    }

    /**
     * Color.TRANSPARENT clears any existing tint rather than applying a fully transparent one.
     */
    public static void setTint(Drawable drawable, int tintColor) {
        boolean shouldTint = tintColor != Color.TRANSPARENT;
        // Only API 21 uses a color filter; all other levels take the tint path.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if (shouldTint) {
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(null);
            }

        } else {
            if (shouldTint) {
                androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tintColor);
            } else {
                androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, null);
            }
        }
    }

}
