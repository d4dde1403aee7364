/*
 * A navigation bar item that supplies rail-specific margin and layout resources. When measured
 * without a height bound, it takes at least the height the spec carries.
 */
package ui.navigationrail;

import com.fortcollins.tv.platform.R;
import com.google.android.material.navigation.NavigationBarItemView;

public final class NavigationRailItemView extends NavigationBarItemView {
    @Override
    public final int getItemDefaultMarginResId() {
        return R.dimen.mtrl_navigation_rail_icon_margin;
    }

    @Override
    public final int getItemLayoutResId() {
        return R.layout.mtrl_navigation_rail_item;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mode 0 is MeasureSpec.UNSPECIFIED. In that case the height becomes the larger of the
        // measured height and the spec size, so 40 and 56 give 56, and the width and its state are
        // kept.
        if (MeasureSpec.getMode(heightMeasureSpec) == 0) {
            setMeasuredDimension(getMeasuredWidthAndState(), Math.max(getMeasuredHeight(), MeasureSpec.getSize(heightMeasureSpec)));
        }
    }

    protected NavigationRailItemView() {
        super(null);
    }
}
