/*
 * Grows a navigation rail's padding when window insets are applied and pushes the result back onto
 * the view. Top and bottom each grow only when the rail's own Boolean field allows it, or, when
 * that field is null, when ViewCompat.d_2.b returns true for the rail. Start padding always grows
 * by one horizontal inset chosen by layout direction. The listener returns the same insets object
 * it received.
 */
package ui.navigationrail;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigationrail.NavigationRailView;

import java.util.WeakHashMap;

import com.google.android.material.internal.ViewUtils;

public final class NavigationRailInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    public final NavigationRailView railView;

    public NavigationRailInsetsListener(NavigationRailView navigationRailView) {
        this.railView = navigationRailView;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat, ViewUtils.RelativePadding insetsPadding) {
        NavigationRailView navigationRailView = this.railView;
        // A non-null s decides the top case outright, and only a null s falls back to the
        // ViewCompat check. The field t plays the same role for the bottom below.
        Boolean topOverride = navigationRailView.s;
        boolean applyTop;
        if (topOverride != null) {
            applyTop = topOverride.booleanValue();
        } else {
            WeakHashMap<View, ViewPropertyAnimatorCompat> animatorMap = ViewCompat.a;
            applyTop = ViewCompat.d_2.b(navigationRailView);
        }
        if (applyTop) {
            // The insets are added to the padding already held in insetsPadding, not put in place
            // of it.
            insetsPadding.top += windowInsetsCompat.a(7).b;
        }
        Boolean bottomOverride = navigationRailView.t;
        boolean applyBottom;
        if (bottomOverride != null) {
            applyBottom = bottomOverride.booleanValue();
        } else {
            WeakHashMap<View, ViewPropertyAnimatorCompat> animatorMap = ViewCompat.a;
            applyBottom = ViewCompat.d_2.b(navigationRailView);
        }
        if (applyBottom) {
            insetsPadding.bottom += windowInsetsCompat.a(7).d;
        }
        WeakHashMap<View, ViewPropertyAnimatorCompat> animatorMap = ViewCompat.a;
        // A direction value of 1 makes start take d() instead of c(). With c() at 0, d() at 48 and
        // start at 16, a value of 1 gives a start of 64.
        boolean isRtl = ViewCompat.e_2.d(view) == 1;
        int leftInset = windowInsetsCompat.c();
        int rightInset = windowInsetsCompat.d();
        int start = insetsPadding.start;
        if (isRtl) {
            leftInset = rightInset;
        }
        insetsPadding.start = start + leftInset;
        // End is passed through unchanged, so only start, top and bottom can have grown.
        ViewCompat.e_2.k(view, insetsPadding.start, insetsPadding.top, insetsPadding.end, insetsPadding.bottom);
        return windowInsetsCompat;
    }
}
