/*
 * Lets a ListView act as a nested-scrolling child by routing every NestedScrollingChild call to
 * one NestedScrollingChildHelper bound to this view. The helper keeps the enabled flag and the
 * current parent, so all overrides share that state. Where a scroll type is passed it is 0, the
 * touch type ViewCompat defines.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * ListView that takes part in nested scrolling.
 */
public class CustomListView extends ListView implements NestedScrollingChild {

    /**
     * Field initializers run before each constructor body, so the helper already exists when the
     * constructors call setNestedScrollingEnabled.
     */
    public NestedScrollingChildHelper nestedScrollHelper = new NestedScrollingChildHelper(this);

    public CustomListView(Context context) {
        super(context);
        // Enabled by default, since the helper starts no nested scroll while the flag is off.
        setNestedScrollingEnabled(true);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(true);
    }

    @Override
    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // Returns true when the parent consumed the fling.
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // The parent fills consumed with the part of dx and dy it takes before this list scrolls.
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0);
    }

    @Override
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
            int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent(0);
    }

    @Override
    public final boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stop any nested scroll still running on the helper's view
        nestedScrollHelper.onDetachedFromWindow();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public final boolean startNestedScroll(int axes) {
        // Returns true when a parent accepted a nested scroll on the given axes, which
        // stopNestedScroll must later end.
        return nestedScrollHelper.startNestedScroll(axes, 0);
    }

    @Override
    public final void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll(0);
    }
}
