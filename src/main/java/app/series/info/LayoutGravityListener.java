/*
 * Runs once after a layout pass: it measures the content info layout, subtracts the platform
 * status bar height when that dimension exists, and compares the rest with the display height to
 * decide whether to switch the layout's FrameLayout gravity to top.
 */
package app.series.info;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Waits for the layout to be complete, then pins the content info layout to the top when it is
 * taller than the screen
 */

public final class LayoutGravityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ContentInfoHolder holder;
    public final Context context;

    public LayoutGravityListener(ContentInfoHolder holder,
                                 Context context){
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first so the layout pass triggered by setLayoutParams below does not run this
        // again.
        holder.contentInfoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int contentInfoTotalHeight = holder.contentInfoLayout.getMeasuredHeight();
        int statusBarHeight = 0;

        // The lookup returns 0 when the platform has no such dimension, and the status bar height
        // then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Example: measured 2000 px, status bar 60 px, display 1920 px gives 1940, which is at
        // least 1920, so gravity becomes TOP.
        if ((contentInfoTotalHeight - statusBarHeight) >= context.getResources().getDisplayMetrics().heightPixels) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.contentInfoLayout.getLayoutParams();
            params.gravity = Gravity.TOP;
            holder.contentInfoLayout.setLayoutParams(params);
        }
    }
}
