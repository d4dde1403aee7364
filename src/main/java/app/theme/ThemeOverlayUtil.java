/*
 * Wraps a context in the theme overlay named by materialThemeOverlay, resolved from the view's
 * attributes and default style. If no overlay is set, the context is returned as is. It is also
 * returned as is when the context is already a ContextThemeWrapper for that same overlay.
 * Otherwise the new wrapper receives the view's own theme on top, applied with force.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.fortcollins.tv.platform.R;

public final class ThemeOverlayUtil {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    public static Context wrapWithThemeOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        // Skipping a wrapper that already uses this overlay keeps repeated calls from stacking
        // wrappers around the context.
        boolean alreadyOverlaid = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == resourceId;
        if (resourceId == 0 || alreadyOverlaid) {
            return context;
        }
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, resourceId);
        // Re-apply the view's own theme attribute on top of the overlay
        TypedArray themeArray = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int themeId = themeArray.getResourceId(0, 0);
        int appThemeId = themeArray.getResourceId(1, 0);
        themeArray.recycle();
        // android:theme takes precedence. The app-namespace theme attribute is used only when
        // android:theme is absent.
        if (themeId == 0) {
            themeId = appThemeId;
        }
        if (themeId != 0) {
            themedContext.getTheme().applyStyle(themeId, true);
        }
        return themedContext;
    }
}
