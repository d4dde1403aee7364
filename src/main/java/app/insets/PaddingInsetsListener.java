/*
 * Adds the system window insets to a view's relative padding, mapping the left and right insets to
 * start and end by layout direction and adding the bottom inset to the bottom. The top padding
 * keeps its value. The same insets object is returned.
 */
package app.insets;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

public final class PaddingInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding insetsPadding) {
        int rightInset = insets.getSystemWindowInsetRight();
        int leftInset = insets.getSystemWindowInsetLeft();
        // In RTL the start padding takes the right inset and the end padding the left one
        insetsPadding.start = (ViewCompat.getLayoutDirection(view) == 1 ? rightInset : leftInset) + insetsPadding.start;
        int end = insetsPadding.end;
        // In LTR, leftInset is overwritten with the right inset, so the right inset is added to
        // end. In RTL (direction 1), the left inset is added.
        if (ViewCompat.getLayoutDirection(view) != 1) {
            leftInset = rightInset;
        }
        insetsPadding.end = end + leftInset;
        insetsPadding.bottom += insets.getSystemWindowInsetBottom();
        ViewCompat.setPaddingRelative(view, insetsPadding.start, insetsPadding.top, insetsPadding.end, insetsPadding.bottom);
        return insets;
    }
}
